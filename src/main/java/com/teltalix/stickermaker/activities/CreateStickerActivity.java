/*
 * Lists the user's sticker packs from StickerBook in a vertical RecyclerView and lets the user
 * open a pack, start a new pack, or hand a pack to an external app through the ENABLE_STICKER_PACK
 * intent. Opening a pack or starting a new one first loads an interstitial ad and navigates only
 * once the ad closes or fails to load. On every resume a background task refreshes each pack's
 * whitelisted flag and then redraws the shared static adapter. The sticker book is written to JSON
 * on pause, on destroy and after the add-pack result. When stored preferences ask for an update, a
 * store dialog is shown in place of the list setup, which leaves createStickerPackList null.
 */
package com.teltalix.stickermaker.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.teltalix.stickermaker.R;
import com.teltalix.stickermaker.SharePreferenceUtil;
import com.teltalix.stickermaker.stickermakers.CreateStickerPack;
import com.teltalix.stickermaker.stickermakers.CreateStickerPackDetailsActivity;
import com.teltalix.stickermaker.stickermakers.CreateStickerPackListAdapter;
import com.teltalix.stickermaker.stickermakers.CreateWhitelistCheck;
import com.teltalix.stickermaker.stickermakers.DataArchiver;
import com.teltalix.stickermaker.stickermakers.ItemClickListener;
import com.teltalix.stickermaker.stickermakers.NewStickerPackNameActivity;
import com.teltalix.stickermaker.stickermakers.StickerBook;
import com.teltalix.stickermaker.utils.ConnectionDetector;
import com.teltalix.stickermaker.utils.Constants;
import com.teltalix.stickermaker.utils.MyApplication;
import com.teltalix.stickermaker.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements ItemClickListener so the adapter can report row taps to onClick(View, int), which is
 * registered in showStickerPackList.
 */
public class CreateStickerActivity extends AppCompatActivity implements ItemClickListener
{
    public static final String mypreference = "myprefadmob";
    /**
     * Static so the static WhiteListCheckAsyncTask can reach it without holding the activity; each
     * call to showStickerPackList replaces it.
     */
    public static CreateStickerPackListAdapter allStickerPacksListAdapter;
    /**
     * Set to the application context in onCreate and held statically.
     */
    public static Context context;
    ConnectionDetector connectionDetector;
    SharedPreferences sharedpreferences;
    boolean isActivityLeft;
    View rootView;
    LinearLayout ll_banner;
    /**
     * Row index saved by onClick because the ad callbacks that open the pack run later.
     */
    int pos;
    int BannerAdDisplay;
    int InterstialAdDisplay;
    int BannerAdFirst;
    int InterstialAdFirst;
    /**
     * 1 means open the existing pack at pos, 2 means create a new pack; replaceScreen branches on
     * it.
     */
    int whichActivitytoStart = 0;
    boolean flag = false;
    private InterstitialAd interstitialAd;
    private RecyclerView packRecyclerView;
    private LinearLayoutManager packLayoutManager;
    private TextView text;
    private TextView message;
    private FrameLayout new_sticker_pack;
    private ArrayList<CreateStickerPack> createStickerPackList;
    private WhiteListCheckAsyncTask whiteListCheckAsyncTask;
    /**
     * Passed to the adapter and called when a pack's add button is tapped.
     */
    private final CreateStickerPackListAdapter.OnAddButtonClickedListener onAddButtonClickedListener = new CreateStickerPackListAdapter.OnAddButtonClickedListener()
    {
        @Override
        public void onAddButtonClicked(CreateStickerPack pack)
        {
            // Three stickers is the threshold: a pack with 2 stickers gets the dialog below, a
            // pack with 3 or more is sent out with the intent.
            if (pack.getStickers().size() >= 3)
            {
                Intent intent = new Intent();
                intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
                intent.putExtra("sticker_pack_id", pack.getIdentifier());
                // Names the content provider authority that the receiving app is given for reading
                // this pack's data.
                intent.putExtra("sticker_pack_authority", "com.teltalix.stickermaker.stickermakers.stickercontentprovider");
                intent.putExtra("sticker_pack_name", pack.getName());

                try
                {
                    // Request code 200 is matched in onActivityResult, which then saves the
                    // sticker book or shows the validation error.
                    startActivityForResult(intent, 200);
                } catch (ActivityNotFoundException e)
                {
                    // Reached when no installed app handles the ENABLE_STICKER_PACK action.
                    Toast.makeText(CreateStickerActivity.this, R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
                }
            } else if (pack.getStickers().size() < 3)
            {
                AlertDialog d = new AlertDialog.Builder(CreateStickerActivity.this)
                        .setNegativeButton("Ok", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        })
                        .create();
                d.setTitle("Invalid Action");
                d.setMessage("In order to be applied to WhatsApp, the sticker pack must have at least 3 stickers. Please add more stickers first.");
                // Not cancelable, so only the Ok button closes the dialog.
                d.setCancelable(false);
                d.show();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_sticker);
        // StickerBook must be initialised before getAllStickerPacks is read below; Fresco and
        // SoLoader are set up for image loading.
        StickerBook.init(this);
        Fresco.initialize(this);
        context = getApplicationContext();
        SoLoader.init(this, false);
        sharedpreferences = getSharedPreferences(mypreference,
                Context.MODE_PRIVATE);
        isActivityLeft = false;
        connectionDetector = new ConnectionDetector(this);
        connectionDetector.isConnectingToInternet();
        // The four ad settings come from string resources through Integer.parseInt, so a resource
        // that is not numeric throws NumberFormatException during onCreate.
        BannerAdDisplay = Integer.parseInt(getResources().getString(R.string.BannerAdDisplay));
        InterstialAdDisplay = Integer.parseInt(getResources().getString(R.string.InterstialAdDisplay));
        BannerAdFirst = Integer.parseInt(getResources().getString(R.string.BannerAdFirst));
        InterstialAdFirst = Integer.parseInt(getResources().getString(R.string.InterstialAdFirst));
        // Html.fromHtml gives the title a white font colour; getSupportActionBar needs a theme
        // that provides an action bar.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#ffffff\">Add Sticker</font>"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ll_banner = findViewById(R.id.ll_banner);
        Utils.loadBannerAds(ll_banner, CreateStickerActivity.this);

        text = findViewById(R.id.text);
        message = findViewById(R.id.txt_message);
        // With no packs the empty-state message replaces the header text; onResume repeats this
        // check.
        if (StickerBook.getAllStickerPacks().size() <= 0)
        {
            message.setVisibility(View.VISIBLE);
            text.setVisibility(View.GONE);
        } else {
            message.setVisibility(View.GONE);
            text.setVisibility(View.VISIBLE);
        }

        String version = MyApplication.getStringPrefrnce(this, "version");
        // The update branch needs update_type to contain "update" and the stored version to match.
        // "update" shows a cancelable dialog and "mustupdate" shows a non-cancelable one. A value
        // such as "forceupdate" passes the contains test, shows nothing, and still skips the list
        // setup.
        if (MyApplication.getStringPrefrnce(this, "update_type").contains("update") && version.equals("1.4"))
        {
            if (MyApplication.getStringPrefrnce(this, "update_type").equals("update"))
            {
                show(this, true);
            } else if (MyApplication.getStringPrefrnce(this, "update_type").equals("mustupdate"))
            {
                show(this, false);
            }
        } else
            {
            // The list is built only in this branch, so createStickerPackList stays null whenever
            // the update branch runs.
            packRecyclerView = findViewById(R.id.sticker_pack_list);
            createStickerPackList = StickerBook.getAllStickerPacks();
            showStickerPackList(createStickerPackList);

            String action = getIntent().getAction();
            // A shared file arriving with ACTION_SEND and an EXTRA_STREAM uri is imported as a zip
            // into a sticker pack.
            if (Intent.ACTION_SEND.equals(action)) {
                Bundle extras = getIntent().getExtras();
                if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                    Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
                    if (uri != null)
                    {
                        DataArchiver.importZipFileToStickerPack(uri, this);
                    }
                }
            }
        }

        new_sticker_pack = findViewById(R.id.new_sticker_pack);
        new_sticker_pack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                whichActivitytoStart = 2;

                // A fresh InterstitialAd is created on each tap; the listener is attached after
                // loadAd, while the load is still running.
                LoadAd();
                interstitialAd.setAdListener(new AdListener()
                {
                    @Override
                    public void onAdLoaded()
                    {
                        if (interstitialAd.isLoaded())
                        {
                            interstitialAd.show();
                        }
                    }

                    @Override
                    public void onAdOpened()
                    {

                    }

                    // The new-pack screen opens after the ad is dismissed.
                    @Override
                    public void onAdClosed()
                    {
                        Intent intent = new Intent(CreateStickerActivity.this, NewStickerPackNameActivity.class);
                        startActivity(intent);
                    }

                    // A failed load also opens the new-pack screen, so the user reaches it even
                    // when no ad is available.
                    @Override
                    public void onAdFailedToLoad(int i)
                    {
                        Intent intent = new Intent(CreateStickerActivity.this, NewStickerPackNameActivity.class);
                        startActivity(intent);
                        super.onAdFailedToLoad(i);
                    }

                    @Override
                    public void onAdLeftApplication()
                    {

                    }

                    @Override
                    public void onAdClicked()
                    {

                    }
                });
            }
        });

    }

    /**
     * Builds a new interstitial whose ad unit id is read from shared preferences under
     * Constants.FULLSCREEN, then starts loading it.
     */
    private void LoadAd()
    {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(SharePreferenceUtil.getString(Constants.FULLSCREEN));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onClick(View view, int position)
    {
        pos = position;
        whichActivitytoStart = 1;

        LoadAd();
        // Same ad flow as the new-pack button, except that both close and failure open the details
        // of the tapped pack.
        interstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                if (interstitialAd.isLoaded())
                {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdOpened()
            {
            }

            @Override
            public void onAdClosed()
            {
                // pos is read when the ad closes and indexes createStickerPackList as it stands at
                // that moment.
                CreateStickerPack pack = createStickerPackList.get(pos);
                Intent intent = new Intent(CreateStickerActivity.this, CreateStickerPackDetailsActivity.class);
                intent.putExtra("show_up_button", true);
                // Only the pack identifier is passed; the details activity receives the id, not
                // the pack object.
                intent.putExtra("sticker_pack", pack.identifier);
                startActivity(intent);
            }

            @Override
            public void onAdFailedToLoad(int i)
            {
                CreateStickerPack pack = createStickerPackList.get(pos);
                Intent intent = new Intent(CreateStickerActivity.this, CreateStickerPackDetailsActivity.class);
                intent.putExtra("show_up_button", true);
                intent.putExtra("sticker_pack", pack.identifier);
                startActivity(intent);
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication()
            {

            }

            @Override
            public void onAdClicked()
            {

            }
        });
    }

    /**
     * Tries the market: scheme first and falls back to the web store URL when no app handles it.
     */
    private void openPlayStore(String packageName)
    {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("market://details?id=" + packageName));
        // NO_HISTORY keeps the store page off the back stack; NEW_DOCUMENT with MULTIPLE_TASK
        // opens it as a separate task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try
        {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e)
        {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The up arrow just finishes this activity.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Previews per row equal the first visible row's image width divided by the preview size,
     * clamped to 1..5. For example, 1000px / 180px gives 5, 100px gives 0 and is raised to 1, and
     * 2000px gives 11 and is capped at 5. Nothing changes when no holder is bound yet.
     */
    private void recalculateColumnCount()
    {
        final int previewSize = getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        CreateStickerPackListAdapter.ViewHolder firstVH = (CreateStickerPackListAdapter.ViewHolder) packRecyclerView.findViewHolderForAdapterPosition(packLayoutManager.findFirstVisibleItemPosition());
        if (firstVH != null)
        {
            final int max = Math.min(5, Math.max(firstVH.imageRowView.getMeasuredWidth() / previewSize, 1));
            allStickerPacksListAdapter.setMaxNumberOfStickersInARow(max);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code used in onAddButtonClicked.
        if (requestCode == 200)
        {
            // A cancelled result with data carries a validation_error extra, which is shown. Every
            // other result saves the sticker book.
            if (resultCode == RESULT_CANCELED && data != null)
            {
                Toast.makeText(this, data.getStringExtra("validation_error"), Toast.LENGTH_LONG).show();
            } else
                {
                DataArchiver.writeStickerBookJSON(StickerBook.getAllStickerPacks(), this);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        isActivityLeft = false;
        // Recomputed on every resume because packs may have been added or deleted in other
        // screens.
        if (StickerBook.getAllStickerPacks().size() <= 0)
        {
            message.setVisibility(View.VISIBLE);
            text.setVisibility(View.GONE);
        } else {
            message.setVisibility(View.GONE);
            text.setVisibility(View.VISIBLE);
        }
        // The list is not loaded while the update dialog is shown
        if (createStickerPackList != null)
        {
            whiteListCheckAsyncTask = new WhiteListCheckAsyncTask(this);
            whiteListCheckAsyncTask.execute(createStickerPackList);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        isActivityLeft = true;
        // Saves the sticker book again as the activity is destroyed.
        DataArchiver.writeStickerBookJSON(StickerBook.getAllStickerPacks(), this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        isActivityLeft = true;
        // Saves on every pause, then cancels the pending whitelist check; a cancelled AsyncTask
        // does not call onPostExecute.
        DataArchiver.writeStickerBookJSON(StickerBook.getAllStickerPacks(), this);
        if (whiteListCheckAsyncTask != null && !whiteListCheckAsyncTask.isCancelled())
        {
            whiteListCheckAsyncTask.cancel(true);
        }
    }

    /**
     * Update dialog: OK opens the store page for the package_name preference, dismisses the dialog
     * and pops the fragment back stack.
     */
    public void show(Context context, final boolean cancelable)
    {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(MyApplication.getStringPrefrnce(this, "msg"))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        openPlayStore(MyApplication.getStringPrefrnce(context, "package_name"));
                        dialog.dismiss();
                        getFragmentManager().popBackStack();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.setCancelable(cancelable);
        // Returns true, so every key is consumed. Back dismisses the dialog and, when not
        // cancelable, also pops the back stack.
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alert.dismiss();
                    if (!cancelable)
                        getFragmentManager().popBackStack();
                }
                return true;
            }
        });
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Attaches a vertical layout manager and a new adapter. The global layout listener reruns
     * recalculateColumnCount on each layout pass, so the previews per row follow width changes.
     */
    public void showStickerPackList(List<CreateStickerPack> createStickerPackList)
    {
        packLayoutManager = new LinearLayoutManager(this);
        packLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        packRecyclerView.setLayoutManager(packLayoutManager);
        packRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recalculateColumnCount();
            }
        });
        allStickerPacksListAdapter = new CreateStickerPackListAdapter(createStickerPackList, onAddButtonClickedListener);
        packRecyclerView.setAdapter(allStickerPacksListAdapter);
        allStickerPacksListAdapter.notifyDataSetChanged();
        // Registers this activity for row taps, which go to onClick(View, int).
        allStickerPacksListAdapter.setClickListener(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        isActivityLeft = true;
    }

    /**
     * Runs the same navigation as the ad callbacks, chosen by whichActivitytoStart; any value
     * other than 1 or 2 does nothing.
     */
    private void replaceScreen(int position)
    {
        if (whichActivitytoStart == 1)
        {
            CreateStickerPack pack = createStickerPackList.get(position);
            Intent intent = new Intent(this, CreateStickerPackDetailsActivity.class);
            intent.putExtra("show_up_button", true);
            intent.putExtra("sticker_pack", pack.identifier);
            startActivity(intent);
        } else if (whichActivitytoStart == 2)
        {
            Intent intent = new Intent(this, NewStickerPackNameActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Static and holding only a WeakReference, so a pending check does not keep a finished
     * activity reachable.
     */
    static class WhiteListCheckAsyncTask extends AsyncTask<List<CreateStickerPack>, Void, List<CreateStickerPack>>
    {
        private final WeakReference<CreateStickerActivity> stickerPackListActivityWeakReference;

        WhiteListCheckAsyncTask(CreateStickerActivity stickerPackListActivity)
        {
            this.stickerPackListActivityWeakReference = new WeakReference<>(stickerPackListActivity);
        }

        @SafeVarargs
        @Override
        protected final List<CreateStickerPack> doInBackground(List<CreateStickerPack>... lists)
        {
            // Only the first list argument is used. The packs are updated in place, and they are
            // the same objects the adapter displays.
            List<CreateStickerPack> stickerPackList = lists[0];
            final CreateStickerActivity stickerPackListActivity = stickerPackListActivityWeakReference.get();
            // When the activity has already been collected, the list is returned without checking
            // anything.
            if (stickerPackListActivity == null)
            {
                return stickerPackList;
            }
            for (CreateStickerPack stickerPack : stickerPackList)
            {
                // Each pack's whitelisted flag is looked up by its identifier on the background
                // thread.
                stickerPack.setIsWhitelisted(CreateWhitelistCheck.isWhitelisted(stickerPackListActivity, stickerPack.identifier));
            }
            return stickerPackList;
        }

        @Override
        protected void onPostExecute(List<CreateStickerPack> stickerPackList)
        {
            final CreateStickerActivity stickerPackListActivity = stickerPackListActivityWeakReference.get();
            if (stickerPackListActivity != null)
            {
                // Redraws the shared adapter so the rows show the updated whitelist flags, but
                // only while the activity is still reachable.
                allStickerPacksListAdapter.notifyDataSetChanged();
            }
        }
    }
}
