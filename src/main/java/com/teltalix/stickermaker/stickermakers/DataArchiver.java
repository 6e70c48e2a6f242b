/*
 * Saves the sticker book as a JSON array of pack objects in the app's private sticker_book.json,
 * reads it back, and turns a shared zip into a new pack. Import copies the image entries into a
 * folder named by a fresh UUID, then adds the pack to StickerBook's shared list and saves the
 * whole list.
 */
package com.teltalix.stickermaker.stickermakers;

import android.content.Context;
import android.net.Uri;

import com.teltalix.stickermaker.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DataArchiver
{
    private static final String STICKER_BOOK = "sticker_book.json";

    /**
     * Errors are printed rather than thrown, so a caller gets no sign that saving failed.
     */
    public static void writeStickerBookJSON(List<CreateStickerPack> packs, Context context)
    {
        try
        {
            JSONArray book = new JSONArray();
            for (CreateStickerPack pack : packs)
            {
                JSONArray stickers = new JSONArray();
                for (Uri sticker : pack.getStickers())
                {
                    stickers.put(sticker.toString());
                }
                // The whitelist flag is not saved, so a pack that is read back starts with it
                // false.
                book.put(new JSONObject().put("identifier", pack.identifier).put("name", pack.name)
                        .put("publisher", pack.publisher).put("stickers", stickers));
            }
            // MODE_PRIVATE truncates the old file, so the array written here replaces the whole
            // previous book.
            FileOutputStream out = context.openFileOutput(STICKER_BOOK, Context.MODE_PRIVATE);
            out.write(book.toString().getBytes("UTF-8"));
            out.close();
        } catch (JSONException | IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A missing file gives an empty list. A parse error keeps the packs read before the bad entry,
     * so a book whose third object lacks "name" yields two packs.
     */
    static List<CreateStickerPack> readStickerBookJSON(Context context)
    {
        List<CreateStickerPack> packs = new ArrayList<>();
        File file = new File(context.getFilesDir(), STICKER_BOOK);
        if (!file.exists())
        {
            return packs;
        }
        try
        {
            Scanner scanner = new Scanner(file, "UTF-8");
            // \A matches only at the start of the input, so next() returns the whole file as one
            // token.
            JSONArray book = new JSONArray(scanner.useDelimiter("\\A").next());
            scanner.close();
            for (int i = 0; i < book.length(); i++)
            {
                JSONObject json = book.getJSONObject(i);
                CreateStickerPack pack = new CreateStickerPack(json.getString("identifier"), json.getString("name"), json.getString("publisher"));
                JSONArray stickers = json.getJSONArray("stickers");
                for (int j = 0; j < stickers.length(); j++)
                {
                    pack.getStickers().add(Uri.parse(stickers.getString(j)));
                }
                packs.add(pack);
            }
        } catch (JSONException | IOException e)
        {
            e.printStackTrace();
        }
        return packs;
    }

    public static void importZipFileToStickerPack(Uri uri, Context context)
    {
        // The pack is named after the zip's file name, the last part of the shared path
        String name = new File(uri.getLastPathSegment()).getName().replaceFirst("(?i)\\.zip$", "");
        // A random UUID keeps identifiers distinct even when two zips share a name. The "(?i)"
        // above also turns "Birds.ZIP" into "Birds".
        CreateStickerPack pack = new CreateStickerPack(UUID.randomUUID().toString(), name, context.getString(R.string.app_name));
        File dir = new File(context.getFilesDir(), pack.identifier);
        dir.mkdirs();
        try
        {
            ZipInputStream zip = new ZipInputStream(context.getContentResolver().openInputStream(uri));
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; )
            {
                // Only the entry's base name is kept, so "set/a.png" is written as a.png directly
                // in the pack folder.
                File sticker = new File(dir, new File(entry.getName()).getName());
                // Only png, webp, jpg and jpeg entries, in any letter case, become stickers, in
                // zip order. Directories and other files are skipped.
                if (!entry.isDirectory() && sticker.getName().matches("(?i).+\\.(png|webp|jpe?g)"))
                {
                    FileOutputStream out = new FileOutputStream(sticker);
                    for (int n; (n = zip.read(buffer)) > 0; )
                    {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    pack.getStickers().add(Uri.fromFile(sticker));
                }
            }
            zip.close();
        } catch (IOException e)
        {
            e.printStackTrace();
            // On an I/O error the pack is never added and the book file stays as it was.
            return;
        }
        StickerBook.getAllStickerPacks().add(pack);
        // The whole shared list is written again, so the file holds the new pack next to the old
        // ones.
        writeStickerBookJSON(StickerBook.getAllStickerPacks(), context);
    }
}
