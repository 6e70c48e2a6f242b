/*
 * Drives CreateStickerActivity and its helper screens under Robolectric against a real
 * sticker_book.json in the app's files folder. Most cases seed the book through start, which
 * writes the given packs before building the activity. pack creates webp files whose two bytes are
 * the sticker index and 7. AsyncTask work runs inline and the main looper is idled, so lists are
 * bound before the assertions run. The cases cover the empty book, keeping packs across restarts,
 * the update prompt, whitelist status, creating and opening packs, adding to WhatsApp, importing a
 * zip and the content provider.
 */
package com.teltalix.stickermaker.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltalix.stickermaker.R;
import com.teltalix.stickermaker.stickermakers.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CreateStickerActivityTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the same file that DataArchiver writes; several cases read or delete it directly.
     */
    private final File book = new File(app.getFilesDir(), "sticker_book.json");

    @Before
    public void setUp()
    {
        // Uses the same native-library folder workaround as the launcher case, and it is needed
        // before any activity is built.
        app.getApplicationInfo().nativeLibraryDir = app.getDataDir().getPath();
        // Runs AsyncTask work on the calling thread, so its results exist once idle returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Builds a pack with identifier id-<name> and publisher Ann, writing each sticker as
     * <name><i>.webp. pack("Cats", 2) makes Cats0.webp with bytes 0,7 and Cats1.webp with bytes
     * 1,7.
     */
    private CreateStickerPack pack(String name, int stickers) throws Exception
    {
        CreateStickerPack pack = new CreateStickerPack("id-" + name, name, "Ann");
        for (int i = 0; i < stickers; i++)
        {
            File file = new File(app.getFilesDir(), name + i + ".webp");
            Files.write(file.toPath(), new byte[]{(byte) i, 7});
            pack.getStickers().add(Uri.fromFile(file));
        }
        return pack;
    }

    private CreateStickerActivity start(Intent intent, CreateStickerPack... saved)
    {
        // With no packs this writes an empty array, so every case starts from a known book.
        DataArchiver.writeStickerBookJSON(Arrays.asList(saved), app);
        CreateStickerActivity activity = Robolectric.buildActivity(CreateStickerActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView list(Activity activity)
    {
        return activity.findViewById(R.id.sticker_pack_list);
    }

    private static String text(Activity activity, int row, int id)
    {
        // The list's children are only the rows currently laid out, so row counts from the first
        // visible row.
        return ((TextView) list(activity).getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void emptyBookShowsMessage()
    {
        // An empty book shows the message view, hides the list heading and binds no rows.
        CreateStickerActivity activity = start(null);
        assertTrue(activity.findViewById(R.id.txt_message).isShown());
        assertFalse(activity.findViewById(R.id.text).isShown());
        assertEquals(0, list(activity).getChildCount());
    }

    @Test
    public void bookIsKeptAndListedOnNextStart() throws Exception
    {
        ActivityController<CreateStickerActivity> first = Robolectric.buildActivity(CreateStickerActivity.class).setup();
        StickerBook.getAllStickerPacks().add(pack("Cats", 2));
        // Cats is added only in memory and the list is cleared before the second start. For Cats
        // to reach the second screen, pausing must have saved it and startup must read it back.
        first.pause();
        StickerBook.getAllStickerPacks().clear();
        CreateStickerActivity activity = Robolectric.buildActivity(CreateStickerActivity.class).setup().get();
        idle();
        assertTrue(activity.findViewById(R.id.text).isShown());
        assertFalse(activity.findViewById(R.id.txt_message).isShown());
        assertEquals("Cats", text(activity, 0, R.id.sticker_pack_title));
        // Two previews show that the sticker URIs survived the round trip and that the row limit
        // is at least two.
        assertEquals(2, ((ViewGroup) list(activity).getChildAt(0).findViewById(R.id.sticker_packs_list_item_image_list)).getChildCount());
    }

    @Test
    public void updatePromptOpensStore()
    {
        // commit writes synchronously, so the values are stored before the activity starts.
        app.getSharedPreferences(CreateStickerActivity.mypreference, 0).edit().putString("update_type", "mustupdate")
                .putString("version", "1.4").putString("msg", "Please update").putString("package_name", "com.example.app").commit();
        CreateStickerActivity activity = start(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.app_name), shadowOf(dialog).getTitle());
        assertEquals("Please update", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button opens the store page for the stored package name.
        assertEquals("market://details?id=com.example.app", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void whitelistIsCheckedOnResume() throws Exception
    {
        // WhatsApp reports the pack id-Cats of this app as added
        RoboCursor added = new RoboCursor();
        added.setColumnNames(Arrays.asList("result"));
        added.setResults(new Object[][]{{1}});
        // The cursor is registered for the exact URI that CreateWhitelistCheck builds, with the
        // parameters in the same order, so only id-Cats is reported as added.
        shadowOf(app.getContentResolver()).setCursor(Uri.parse("content://com.whatsapp.provider.sticker_whitelist_check/is_whitelisted"
                + "?authority=" + StickerContentProvider.AUTHORITY + "&identifier=id-Cats"), added);
        CreateStickerActivity activity = start(null, pack("Cats", 0), pack("Dogs", 0));
        assertEquals("Added to WhatsApp", text(activity, 0, R.id.add_button_on_list));
        assertFalse(list(activity).getChildAt(0).findViewById(R.id.add_button_on_list).isEnabled());
        assertEquals("Add to WhatsApp", text(activity, 1, R.id.add_button_on_list));
    }

    @Test
    public void upClosesScreen()
    {
        CreateStickerActivity activity = start(null);
        // Home is the menu id of the Up arrow.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    /**
     * Opens the create screen from the list's new-pack button, fills in the name and publisher
     * Ann, and taps create. The returned activity shows whether the screen finished.
     */
    private NewStickerPackNameActivity openCreate(String name)
    {
        CreateStickerActivity activity = start(null);
        activity.findViewById(R.id.new_sticker_pack).performClick();
        idle();
        NewStickerPackNameActivity create = Robolectric.buildActivity(NewStickerPackNameActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) create.findViewById(R.id.pack_name)).setText(name);
        ((EditText) create.findViewById(R.id.pack_publisher)).setText("Ann");
        create.findViewById(R.id.create_pack).performClick();
        return create;
    }

    @Test
    public void createsPack() throws Exception
    {
        assertTrue(openCreate("Birds").isFinishing());
        assertEquals("Birds", StickerBook.getAllStickerPacks().get(0).getName());
        // Finding the name in the file proves the save ran, not only the in-memory add.
        assertTrue(new String(Files.readAllBytes(book.toPath())).contains("Birds"));
    }

    @Test
    public void emptyNameIsRefused()
    {
        // A single space trims to empty, so the screen stays open, a toast appears and nothing is
        // added.
        assertFalse(openCreate(" ").isFinishing());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertTrue(StickerBook.getAllStickerPacks().isEmpty());
    }

    @Test
    public void rowOpensDetails() throws Exception
    {
        CreateStickerActivity activity = start(null, pack("Cats", 2));
        // A row tap starts the details screen with the pack identifier in "sticker_pack". Building
        // that screen from the same intent shows the publisher and both stickers.
        list(activity).getChildAt(0).performClick();
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("id-Cats", intent.getStringExtra("sticker_pack"));
        CreateStickerPackDetailsActivity details = Robolectric.buildActivity(CreateStickerPackDetailsActivity.class, intent).setup().get();
        assertEquals("Ann", ((TextView) details.findViewById(R.id.pack_publisher)).getText().toString());
        assertEquals(2, ((ViewGroup) details.findViewById(R.id.sticker_grid)).getChildCount());
        shadowOf(details).clickMenuItem(android.R.id.home);
        assertTrue(details.isFinishing());
    }

    @Test
    public void addsPackToWhatsApp() throws Exception
    {
        CreateStickerActivity activity = start(null, pack("Cats", 3), pack("Dogs", 2));
        Button add = list(activity).getChildAt(0).findViewById(R.id.add_button_on_list);
        add.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", intent.getAction());
        assertEquals("id-Cats", intent.getStringExtra("sticker_pack_id"));
        assertEquals(StickerContentProvider.AUTHORITY, intent.getStringExtra("sticker_pack_authority"));
        // Deleting the book first shows that an OK result from WhatsApp causes the book to be
        // saved again.
        book.delete();
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(book.exists());

        // With activity checks on, no app resolves the WhatsApp intent, so the same tap now ends
        // in the error toast.
        shadowOf(app).checkActivities(true);
        add.performClick();
        assertEquals(app.getString(R.string.error_adding_sticker_pack), ShadowToast.getTextOfLatestToast());

        // The second row, Dogs with two stickers, gets an "Invalid Action" dialog rather than the
        // intent.
        list(activity).getChildAt(1).findViewById(R.id.add_button_on_list).performClick();
        assertEquals("Invalid Action", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void importsSharedZip() throws Exception
    {
        // The zip's file name gives the pack its name, Birds.
        File zip = new File(app.getCacheDir(), "Birds.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // notes.txt is not an image, so the pack should get two stickers, a.png then b.webp, in
        // zip order.
        for (String name : new String[]{"a.png", "notes.txt", "b.webp"})
        {
            out.putNextEntry(new ZipEntry(name));
            out.write(name.getBytes());
        }
        out.close();
        // The zip is shared through ACTION_SEND with EXTRA_STREAM, the same way another app would
        // share it.
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/zip").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(zip));
        CreateStickerActivity activity = start(send);
        assertEquals("Birds", text(activity, 0, R.id.sticker_pack_title));
        CreateStickerPack pack = StickerBook.getAllStickerPacks().get(0);
        assertEquals(2, pack.getStickers().size());
        // Each entry's content is its own name, so sticker 1 holding "b.webp" proves it was copied
        // byte for byte from the right entry.
        assertEquals("b.webp", new String(Files.readAllBytes(new File(pack.getStickers().get(1).getPath()).toPath())));
        assertTrue(new String(Files.readAllBytes(book.toPath())).contains("Birds"));
    }

    @Test
    public void providerServesPackToWhatsApp() throws Exception
    {
        // No activity is started; the provider is reached only through the resolver.
        DataArchiver.writeStickerBookJSON(Arrays.asList(pack("Cats", 3)), app);
        String base = "content://" + StickerContentProvider.AUTHORITY + "/";
        ContentResolver resolver = app.getContentResolver();
        Cursor metadata = resolver.query(Uri.parse(base + "metadata/id-Cats"), null, null, null, null);
        assertTrue(metadata.moveToFirst());
        assertEquals("Cats", metadata.getString(metadata.getColumnIndex("sticker_pack_name")));
        // The icon is the first sticker's file name, Cats0.webp.
        assertEquals("Cats0.webp", metadata.getString(metadata.getColumnIndex("sticker_pack_icon")));
        // Without an identifier, metadata lists every pack, and the book holds one pack.
        assertEquals(1, resolver.query(Uri.parse(base + "metadata"), null, null, null, null).getCount());
        Cursor stickers = resolver.query(Uri.parse(base + "stickers/id-Cats"), null, null, null, null);
        assertEquals(3, stickers.getCount());
        // Rows follow sticker order, so the last row is the third sticker, Cats2.webp.
        assertTrue(stickers.moveToLast());
        assertEquals("Cats2.webp", stickers.getString(stickers.getColumnIndex("sticker_file_name")));
        byte[] bytes = new byte[2];
        // The asset URI uses the file name that the stickers query returned, and the bytes read
        // are Cats2's: index 2, then 7.
        resolver.openInputStream(Uri.parse(base + "stickers_asset/id-Cats/Cats2.webp")).read(bytes);
        assertArrayEquals(new byte[]{2, 7}, bytes);
    }
}
