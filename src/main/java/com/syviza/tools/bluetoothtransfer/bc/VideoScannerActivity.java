/*
 * Scans media folders that lie outside the primary storage on a background AsyncTask. It fills the
 * static lists in HomeActivity and binds them to a three-column grid, using whatever adapter the
 * overridable Adapter() returns. Subclasses swap the layout ids, target folder, MediaStore URI,
 * extensions and adapter through the package-private hooks, so onCreate, scanning and copying are
 * shared. Selection lives in HomeActivity.imageDataArrayList2. The select-all toggle rebuilds it,
 * and the static showSelectButton, which the adapters call after each tap, updates the counting
 * fab from it. Confirming the fab's dialog runs copyTask, which copies each selected file into
 * dir_files and closes the screen, while onResume loads or hides ads from saved flags.
 */
package com.syviza.tools.bluetoothtransfer.bc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.andremion.counterfab.CounterFab;
import com.appizona.yehiahd.fastsave.FastSave;
import com.syviza.tools.bluetoothtransfer.bc.adapter.VideosAdapterOther;
import com.syviza.tools.bluetoothtransfer.bc.classes.ImageData;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Lists the videos in the media folders outside the phone's primary storage, lets the user select
 * them, and copies the selection into the app's video folder. HomeActivity.imageDataArrayList holds
 * every video found; HomeActivity.imageDataArrayList2 the selected ones. AudioScannerActivity does
 * the same for audio files.
 */
public class VideoScannerActivity extends AppCompatActivity {
    /**
     * Built by Adapter() in ShiftDataTask.onPostExecute, so it is null while the scan runs.
     */
    RecyclerView.Adapter<?> adapter;
    /**
     * Static because the static showSelectButton reads it; it holds the fab of the latest instance.
     */
    static CounterFab counterFab;
    RecyclerView rv_files;
    LottieAnimationView lottie_anim_view;
    TextView lbl_no_data;
    ImageView img_back;
    ImageView img_selectall;
    Animation push_animation;
    /**
     * Both are set by createFolder. copyTask writes every copied file into dir_files.
     */
    File dir_app, dir_files;
    /**
     * True only when external storage reported MEDIA_MOUNTED at the time createFolder ran.
     */
    boolean isPresent;
    Dialog dialog;
    AdRequest interstitial_adRequest, banner_adRequest;
    InterstitialAd admob_interstitial;
    RelativeLayout rel_ad_layout;
    /**
     * Running id for scanned items. It starts at 0 for each instance and rises by one per matched
     * file, so ids follow the scan order.
     */
    int count = 0;
    /**
     * Set to the resumed instance in onResume and handed to the consent process.
     */
    public static Activity activity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout() resolves through the subclass override, so the audio screen inflates its own
        // layout here. Every findViewById below depends on that layout.
        setContentView(Layout());

        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);
        lottie_anim_view = findViewById(R.id.animation_view);
        lottie_anim_view.setVisibility(View.GONE);
        lbl_no_data = findViewById(NoDataLabel());
        lbl_no_data.setVisibility(View.GONE);
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);
                onBackPressed();
            }
        });

        rv_files = findViewById(FileList());
        // Three columns per row, for example 7 files fill rows of 3, 3 and 1.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        rv_files.setHasFixedSize(true);
        rv_files.setLayoutManager(gridLayoutManager);
        img_selectall = findViewById(R.id.img_selectall);
        // Shown once the scan has found files, so it is never clicked before the adapter exists.
        img_selectall.setVisibility(View.GONE);

        // Runs before any copy can start, so dir_files is set by the time copyTask reads it.
        createFolder();

        // Stored in the static field, so later showSelectButton calls update this screen's fab.
        counterFab = findViewById(R.id.fab);
        counterFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(VideoScannerActivity.this);
                dialogBuilder.setMessage("Share Via Bluetooth").setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The copy runs off the main thread. Its full-screen dialog stays
                                // up until every selected file is tried, and then the activity
                                // finishes.
                                new copyTask().execute();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = dialogBuilder.create();
                alert.show();
            }
        });

        // Untitled, transparent, full-screen dialog with the dialog_process layout. copyTask shows
        // it while files copy and dismisses it afterwards.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_process);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // The scan starts at once. The grid stays without an adapter until onPostExecute attaches
        // one.
        new ShiftDataTask().execute();

        img_selectall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection list is rebuilt from scratch in both branches, so toggling twice
                // never leaves duplicates.
                HomeActivity.imageDataArrayList2.clear();
                // The tag holds the toggle state, "notselect" or "select".
                if (img_selectall.getTag().toString().equalsIgnoreCase("notselect")) {
                    img_selectall.setTag("select");
                    img_selectall.setImageResource(R.drawable.fic_checkbox_select);
                    // Example: with 5 found files, selecting all sets 5 flags true and puts the
                    // same 5 objects into imageDataArrayList2, so the fab then shows 5.
                    for (int i = 0; i < HomeActivity.imageDataArrayList.size(); i++) {
                        HomeActivity.imageDataArrayList.get(i).setSelect(true);
                        HomeActivity.imageDataArrayList2.add(HomeActivity.imageDataArrayList.get(i));
                    }
                    adapter.notifyDataSetChanged();

                    // The fab update is posted to run 1000 ms later on this thread's looper. The
                    // deselect branch below waits 100 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showSelectButton();
                        }
                    }, 1000);
                } else {
                    img_selectall.setTag("notselect");
                    img_selectall.setImageResource(R.drawable.fic_checkbox_notselect);
                    HomeActivity.imageDataArrayList2.clear();
                    for (int i = 0; i < HomeActivity.imageDataArrayList.size(); i++) {
                        HomeActivity.imageDataArrayList.get(i).setSelect(false);
                    }
                    adapter.notifyDataSetChanged();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showSelectButton();
                        }
                    }, 100);
                }
            }
        });
    }

    /**
     * Creates <external>/<app_name>/<Folder()> when external storage is mounted; otherwise
     * falls back to getDir.
     */
    private void createFolder() {
        // Only MEDIA_MOUNTED counts. Read-only, removed or unmounted storage takes the getDir
        // branch.
        isPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isPresent) {
            // For a Folder() string named Videos, dir_files would be <external
            // root>/<app_name>/Videos. mkdirs creates any missing parents on the way.
            dir_app = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
            if (!dir_app.exists())
                dir_app.mkdirs();

            dir_files = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/" + getString(Folder()));
            if (!dir_files.exists())
                dir_files.mkdirs();

        } else {
            // In this branch the two folders are separate private app dirs created by getDir, side
            // by side rather than nested.
            dir_app = getDir(getString(R.string.app_name), MODE_PRIVATE);
            dir_files = getDir(getString(Folder()), MODE_PRIVATE);
        }
    }

    /**
     * A missing source is skipped; an existing destination is overwritten.
     */
    private void copyFile(File sourceFile, File destFile) throws IOException {
        if (!sourceFile.exists()) {
            return;
        }
        // The source channel is opened before the try, so the finally closes it even when opening
        // the destination throws.
        FileChannel source = new FileInputStream(sourceFile).getChannel();
        FileChannel destination = null;
        try {
            destination = new FileOutputStream(destFile).getChannel();
            // Copies from position 0 up to the source size at this moment. FileOutputStream
            // truncates the destination on open, which is why an existing file is replaced rather
            // than appended to.
            destination.transferFrom(source, 0, source.size());
        } finally {
            source.close();
            if (destination != null)
                destination.close();
        }
    }

    /**
     * Called by VideosAdapterOther and AudiosAdapterOther after each tap: shows the fab with the selection count, or hides
     * it when nothing is selected.
     */
    public static void showSelectButton() {
        // Reads the static counterFab, so an onCreate must have assigned it before any call.
        Log.e("imgsize", HomeActivity.imageDataArrayList2.size() + "");
        // The count is set in both branches so a hidden fab still holds the current size. For
        // example, 3 selected shows the fab with 3, and 0 hides it with 0.
        if (HomeActivity.imageDataArrayList2.size() > 0) {
            counterFab.setVisibility(View.VISIBLE);
            counterFab.setCount(HomeActivity.imageDataArrayList2.size());
        } else {
            counterFab.setVisibility(View.GONE);
            counterFab.setCount(HomeActivity.imageDataArrayList2.size());
        }
    }

    /**
     * Takes the folder of every file of this kind MediaStore knows, leaves out those under the
     * primary storage (storage/emulated/0), and lists each remaining folder one level deep for files
     * of this kind. Each match is appended to HomeActivity.imageDataArrayList, unselected.
     */
    void scanFiles() {
        // MediaUri() picks the video or audio MediaStore table. Only the DATA column, the file
        // path, is queried.
        Uri u = MediaUri();
        String[] projection = {MediaStore.MediaColumns.DATA};

        // The TreeSet drops duplicate folders, so a folder holding 50 media files is listed once,
        // and folders are walked in sorted order.
        SortedSet<String> dirList = new TreeSet<>();

        // managedQuery hands the cursor to the activity to manage, so it is not closed here.
        Cursor c = managedQuery(u, projection, null, null, null);
        if (c != null && c.moveToFirst()) {
            // As in the sibling scanners, the old fixed SD card path is scanned too.
            dirList.add("storage/sdcard1");
            do {
                String tempDir = c.getString(0);
                // Cuts off the file name: "/storage/ABCD/Movies/a.mp4" becomes
                // "/storage/ABCD/Movies".
                tempDir = tempDir.substring(0, tempDir.lastIndexOf("/"));
                // Any folder whose path contains storage/emulated/0 anywhere is skipped, including
                // every subfolder of it.
                if (!tempDir.contains("storage/emulated/0"))
                    dirList.add(tempDir);
            } while (c.moveToNext());
        }

        for (String dir : dirList) {
            // listFiles returns null for a missing or unreadable folder, which is skipped. Only
            // direct children are checked; subfolders are not entered.
            File[] fileList = new File(dir).listFiles();
            if (fileList == null)
                continue;
            for (File filePath : fileList) {
                String name = filePath.getName();
                // Substring match, all-lower or all-upper, as in the phone scanners.
                for (String extension : Extensions()) {
                    // Example: "clip.MP4" matches via ".MP4", "clip.Mp4" matches neither form, and
                    // "a.mp4.txt" matches because only containment is tested.
                    if (!name.contains(extension) && !name.contains(extension.toUpperCase()))
                        continue;

                    String path = filePath.getAbsolutePath();

                    ImageData imageData = new ImageData();
                    imageData.setId(count);
                    imageData.setPath(path);
                    imageData.setSelect(false);
                    HomeActivity.imageDataArrayList.add(imageData);
                    count++;
                    // Stops at the first matching extension, so a name matching two is added once.
                    break;
                }
            }
        }
    }

    // The video screen's settings; AudioScannerActivity gives the audio ones.
    int Layout() {
        return R.layout.activity_video_scanner;
    }

    int NoDataLabel() {
        return R.id.lbl_no_videos;
    }

    int FileList() {
        return R.id.rv_videoes;
    }

    int Folder() {
        return R.string.folder_video;
    }

    Uri MediaUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    String[] Extensions() {
        return new String[] {".mp4", ".mkv", ".m4v", ".avi", ".wmv", ".mov", ".flv"};
    }

    /**
     * Each call builds a new adapter over the shared list of found files.
     */
    RecyclerView.Adapter<?> Adapter() {
        return new VideosAdapterOther(this, HomeActivity.imageDataArrayList);
    }

    @Override
    public void onResume() {
        try {
            // Any exception from resuming or scheduling the ad step is caught and discarded.
            super.onResume();
            activity = this;
            // Called on the main thread, runOnUiThread runs AdMobConsent immediately rather than
            // posting it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdMobConsent();
                }
            });
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Ads load only when REMOVE_ADS is false, the device is online and GOOGLE_PLAY_STORE_USERS_ONLY
     * is true; EEA users without ADS_CONSENT_SET get the consent process instead.
     */
    private void AdMobConsent() {
        // Each flag defaults to false when unset. A device with no saved flags that is online
        // therefore takes the non-EEA branch and ends in Hide_Ad_Layout, as does an offline one.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (eu_consent_Class.isOnline(this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                            LoadAd();
                        } else {
                            Hide_Ad_Layout();
                        }
                    } else {
                        // On this path neither LoadAd nor Hide_Ad_Layout runs, so the ad area is
                        // left as the layout defines it.
                        eu_consent_Class.DoConsentProcess(this, activity);
                    }
                } else {
                    if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                        LoadAd();
                    } else {
                        Hide_Ad_Layout();
                    }
                }
            } else {
                Hide_Ad_Layout();
            }
        } else {
            Hide_Ad_Layout();
        }
    }

    private void Hide_Ad_Layout() {
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAd() {
        try {
            Bundle extras = new Bundle();
            // "npa"="1" asks for non-personalized ads; attached only when SHOW_NON_PERSONALIZE_ADS is set.
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                // Both requests carry the same npa extras bundle when the flag is set.
                banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else {
                banner_adRequest = new AdRequest.Builder().build();
                interstitial_adRequest = new AdRequest.Builder().build();
            }
            // A new AdView is made on each resume. removeAllViews below drops the banner from an
            // earlier resume before this one is added.
            AdView mAdView = new AdView(this);
            mAdView.setAdSize(getAdSize());
            mAdView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
            mAdView.loadAd(banner_adRequest);
            RelativeLayout.LayoutParams adParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            rel_ad_layout = findViewById(R.id.ad_layout);
            rel_ad_layout.removeAllViews();
            rel_ad_layout.addView(mAdView, adParams);

            admob_interstitial = new InterstitialAd(this);
            admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);
            admob_interstitial.loadAd(interstitial_adRequest);
            admob_interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Closing the interstitial finishes the screen with no transition, through the
                    // same BackScreen as the back button.
                    BackScreen();
                }

                @Override
                public void onAdFailedToLoad(int i) {

                }
            });

        } catch (Exception e) {
            // A failure while building or loading is printed and leaves the ad layout as it was.
            e.printStackTrace();
        }
    }

    /**
     * Anchored adaptive banner sized to the screen width in dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        // Example: 1080 px wide at density 2.75 gives 392.7, cast down to 392 dp.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * onPreExecute and onPostExecute run on the main thread around the background scanFiles. The
     * clear must come first because scanFiles only appends.
     */
    private class ShiftDataTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            lottie_anim_view.setVisibility(View.VISIBLE);
            Toast.makeText(VideoScannerActivity.this, "Started..", Toast.LENGTH_SHORT).show();
            // Both shared lists are emptied before the scan fills them, so a rescan lists each file once.
            HomeActivity.imageDataArrayList.clear();
            HomeActivity.imageDataArrayList2.clear();
        }

        @Override
        protected String doInBackground(String... strings) {
            scanFiles();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            lottie_anim_view.setVisibility(View.GONE);
            // The adapter is attached even when nothing was found; the no-data label then shows
            // over an empty grid.
            if (HomeActivity.imageDataArrayList.size() > 0) {
                lbl_no_data.setVisibility(View.GONE);
                img_selectall.setVisibility(View.VISIBLE);
            } else {
                lbl_no_data.setVisibility(View.VISIBLE);
            }
            adapter = Adapter();
            rv_files.setAdapter(adapter);
        }
    }

    private class copyTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // One flat folder keeping the file names: of two selected files with the same name,
            // the one copied last stays.
            ArrayList<ImageData> itemList = HomeActivity.imageDataArrayList2;
            for (int i = 0; i < itemList.size(); i++) {
                // The name comes from the source path, so "/x/y/a.mp4" is copied to
                // <dir_files>/a.mp4.
                String fileName = new File(itemList.get(i).getPath()).getName();
                try {
                    copyFile(new File(itemList.get(i).getPath()), new File(dir_files + "/" + fileName));
                } catch (IOException e) {
                    // A file that fails to copy is printed and skipped, and the loop goes on with
                    // the rest.
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            dialog.dismiss();
            // The screen closes after the loop whether or not each file was copied.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Both shared lists are emptied on leaving, so no items carry past this screen.
        super.onBackPressed();
        HomeActivity.imageDataArrayList2.clear();
        HomeActivity.imageDataArrayList.clear();
        BackScreen();
    }

    private void BackScreen() {
        finish();
        // Zero resources turn off the window transition for this finish.
        overridePendingTransition(0, 0);
    }
}
