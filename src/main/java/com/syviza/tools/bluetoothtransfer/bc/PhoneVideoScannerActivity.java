/*
 * Lists video files found through the MediaStore in folders under primary shared storage, shows
 * them in a three-column grid, and sends the user's selection to the Bluetooth share activity. On
 * creation it prepares a folder pair on the second external files directory, then runs
 * GetVideosTask, whose background scan fills the static HomeActivity.imageDataArrayList that the
 * adapter displays. The selection is kept in HomeActivity.imageDataArrayList2, which select-all
 * rewrites and sendfile reads, and showSelectButton mirrors its size on the counter button. Each
 * resume re-runs the ad consent check, which either loads a banner or hides the ad area.
 */
package com.syviza.tools.bluetoothtransfer.bc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.andremion.counterfab.CounterFab;
import com.appizona.yehiahd.fastsave.FastSave;
import com.syviza.tools.bluetoothtransfer.bc.adapter.PhoneVideosAdapterOther;
import com.syviza.tools.bluetoothtransfer.bc.classes.ImageData;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class PhoneVideoScannerActivity extends AppCompatActivity {
    ImageView img_back;
    ImageView img_select_all;
    /**
     * Static so that the static showSelectButton can reach it; it always points at the button of
     * the most recently created instance of this activity.
     */
    static CounterFab counterFab;
    LottieAnimationView lottie_anim_view;
    TextView lbl_no_data;
    /**
     * Receives the path list returned by getFilePaths; the grid itself is built from
     * HomeActivity.imageDataArrayList, not from this list.
     */
    ArrayList<String> stringArrayList = new ArrayList<>();
    RecyclerView rv_videos;
    PhoneVideosAdapterOther phoneVideosAdapter;
    Animation push_animation;
    /**
     * Next id to give a found video; ids run 0, 1, 2 and on in scan order, and nothing shown here
     * resets it.
     */
    int count = 0;
    File mediaStorageDir;
    File mediaStorageDir_vid;
    /**
     * Path of the second external files directory, or null when there is none, as set by
     * createFolder.
     */
    public static String Sdcard_aval;
    Dialog dialog;
    AdRequest banner_adRequest;
    RelativeLayout rel_ad_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.overridePendingTransitionEnter(PhoneVideoScannerActivity.this);
        setContentView(R.layout.activity_video_scanner);
        push_animation = AnimationUtils.loadAnimation(PhoneVideoScannerActivity.this, R.anim.view_push);
        lottie_anim_view = findViewById(R.id.animation_view);
        lottie_anim_view.setVisibility(View.GONE);
        lbl_no_data = findViewById(R.id.lbl_no_videos);
        lbl_no_data.setVisibility(View.GONE);
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);
                onBackPressed();
            }
        });
        rv_videos = findViewById(R.id.rv_videoes);
        // Three videos per row.
        GridLayoutManager lLayout = new GridLayoutManager(PhoneVideoScannerActivity.this, 3);
        rv_videos.setHasFixedSize(true);
        rv_videos.setLayoutManager(lLayout);
        img_select_all = findViewById(R.id.img_selectall);
        // Stays hidden until the scan finds at least one video.
        img_select_all.setVisibility(View.GONE);
        createFolder();
        counterFab = findViewById(R.id.fab);
        counterFab.setCount(0);
        dialog = new Dialog(PhoneVideoScannerActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_process);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The scan starts before the click handlers are attached, but results reach the UI only in
        // onPostExecute, on the main thread.
        new GetVideosTask().execute();
        counterFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PhoneVideoScannerActivity.this);
                // Confirming calls sendfile, which shares whatever is in
                // HomeActivity.imageDataArrayList2 at that moment.
                builder.setMessage("Share Via Bluetooth")
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                sendfile();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });
                final AlertDialog alert = builder.create();
                alert.show();
            }
        });
        img_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection list is rebuilt from scratch on every click, so select-all never
                // leaves duplicate entries behind.
                HomeActivity.imageDataArrayList2.clear();
                // The view tag holds the toggle state: "notselect" means the next click selects
                // all, and any other value means it clears all.
                if (img_select_all.getTag().toString().equalsIgnoreCase("notselect")) {
                    img_select_all.setTag("select");
                    img_select_all.setImageResource(R.drawable.fic_checkbox_select);
                    for (int i = 0; i < HomeActivity.imageDataArrayList.size(); i++) {
                        HomeActivity.imageDataArrayList.get(i).setSelect(true);
                        // Adds the same ImageData objects held by the full list, so both lists
                        // share each item's select flag.
                        HomeActivity.imageDataArrayList2.add(HomeActivity.imageDataArrayList.get(i));
                    }
                    phoneVideosAdapter.notifyDataSetChanged();
                    // Waits one second before updating the counter button from the new selection
                    // size.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showSelectButton();
                        }
                    }, 1000);
                } else {
                    img_select_all.setTag("notselect");
                    img_select_all.setImageResource(R.drawable.fic_checkbox_notselect);
                    // The list was already cleared above; clearing it again keeps the deselect
                    // branch empty whatever ran in between.
                    HomeActivity.imageDataArrayList2.clear();
                    for (int i = 0; i < HomeActivity.imageDataArrayList.size(); i++) {
                        HomeActivity.imageDataArrayList.get(i).setSelect(false);
                    }
                    phoneVideosAdapter.notifyDataSetChanged();
                    // After deselecting, the counter refresh runs sooner, after 100 ms;
                    // showSelectButton then hides the button because the selection is empty.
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
     * Builds the app folder on the second external files directory and a video subfolder inside
     * it. When no such directory exists, Sdcard_aval is null and string concatenation makes the
     * path start with the text "null", so it becomes a relative path.
     */
    private void createFolder() {
        Sdcard_aval = isRemovableSDCardAvailable();
        String SdcardLocationVideo = Sdcard_aval + "/" + getString(R.string.app_name);
        mediaStorageDir = new File(SdcardLocationVideo);
        if (!mediaStorageDir.exists()) {
            // mkdir creates only the last path level, so this succeeds only if the parent
            // directory already exists.
            mediaStorageDir.mkdir();
        }
        // The subfolder path is built from the folder made just above, so the order of the two
        // mkdir calls matters.
        SdcardLocationVideo = mediaStorageDir + "/" + getString(R.string.folder_video);
        mediaStorageDir_vid = new File(SdcardLocationVideo);
        if (!mediaStorageDir_vid.exists()) {
            mediaStorageDir_vid.mkdir();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the ad state is re-checked each time the screen returns to the
        // foreground.
        AdMobConsent();
    }

    /**
     * Decision order: a removed-ads flag or no network hides the ad area; an EEA user without
     * stored consent goes through the consent flow; all other cases go on to AdsProcess.
     */
    private void AdMobConsent() {
        if (FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            HideViews();
        } else {
            if (eu_consent_Class.isOnline(this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        AdsProcess();
                    } else {
                        eu_consent_Class.DoConsentProcess(PhoneVideoScannerActivity.this, this);
                    }
                } else {
                    AdsProcess();
                }
            } else {
                HideViews();
            }
        }
    }

    private void AdsProcess() {
        // A banner loads only when this stored flag is true; otherwise the ad area is hidden even
        // after consent.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
            LoadAdMobBannerAd();
        } else {
            HideViews();
        }
    }

    private void LoadAdMobBannerAd() {
        Bundle extras = new Bundle();
        // The "npa" extra set to "1" asks AdMob for non-personalized ads; it is attached only when
        // the stored preference asks for them.
        extras.putString("npa", "1");
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            banner_adRequest = new AdRequest.Builder().build();
        }
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.VISIBLE);
        AdView ad_View = new AdView(this);
        ad_View.setAdSize(getAdSize());
        ad_View.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
        ad_View.loadAd(banner_adRequest);
        // Because this runs on each resume, removing earlier views first keeps only one banner in
        // the container.
        rel_ad_layout.removeAllViews();
        rel_ad_layout.addView(ad_View);
    }

    private AdSize getAdSize() {
        // Anchored adaptive banner sized to the screen width in dp for the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, getResources().getConfiguration().screenWidthDp);
    }

    private void HideViews() {
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void BackScreen() {
        // Set before finishing so that other screens reading this flag see it once this one
        // closes.
        eu_consent_Helper.is_show_open_ad = true;
        finish();
        // The exit transition is applied right after finish so it animates this screen's close.
        AppConstants.overridePendingTransitionExit(PhoneVideoScannerActivity.this);
    }

    /**
     * Scans for videos off the main thread; onPreExecute and onPostExecute run on the main thread
     * before and after the scan.
     */
    private class GetVideosTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            lottie_anim_view.setVisibility(View.VISIBLE);
            // Both shared lists are emptied before the scan, so results from an earlier visit
            // never mix with the new ones.
            HomeActivity.imageDataArrayList.clear();
            HomeActivity.imageDataArrayList2.clear();
        }

        @Override
        protected String doInBackground(String... params) {
            // getFilePaths fills HomeActivity.imageDataArrayList as a side effect, and
            // onPostExecute builds the adapter from that list.
            stringArrayList = getFilePaths();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            lottie_anim_view.setVisibility(View.GONE);
            // With no videos, the empty-state label shows and select-all stays hidden.
            if (HomeActivity.imageDataArrayList.size() > 0) {
                lbl_no_data.setVisibility(View.GONE);
                img_select_all.setVisibility(View.VISIBLE);
            } else {
                lbl_no_data.setVisibility(View.VISIBLE);
            }
            // The adapter is created even for an empty list, so the grid always has an adapter
            // once the scan ends.
            phoneVideosAdapter = new PhoneVideosAdapterOther(PhoneVideoScannerActivity.this, HomeActivity.imageDataArrayList);
            rv_videos.setAdapter(phoneVideosAdapter);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    @Override
    public void onBackPressed() {
        // The default handling already finishes the activity; BackScreen then sets the flag and
        // applies the exit transition.
        super.onBackPressed();
        BackScreen();
    }

    // Returns the path of the second external files dir (removable card), or null
    public String isRemovableSDCardAvailable() {
        // Reset on each pass of the loop below and set only from the second entry of
        // getExternalFilesDirs, so the environment values gathered here do not affect the result.
        String Sdcard_avalible = null;
        String secondaryStorage = System.getenv("SECONDARY_STORAGE");
        String docomoStorage = System.getenv("EXTERNAL_STORAGE_DOCOMO");
        String sdcardStorage = System.getenv("EXTERNAL_SDCARD_STORAGE");
        String sdStorage = System.getenv("EXTERNAL_SD_STORAGE");
        String externalStorage = System.getenv("EXTERNAL_STORAGE");
        File[] list = null;
        Map<Integer, String> sdCardPossibleLocation = new HashMap<>();
        sdCardPossibleLocation.put(0, secondaryStorage);
        sdCardPossibleLocation.put(1, docomoStorage);
        sdCardPossibleLocation.put(2, sdcardStorage);
        sdCardPossibleLocation.put(3, sdStorage);
        sdCardPossibleLocation.put(4, externalStorage);
        // getExternalFilesDirs exists from KitKat on; on older versions list stays null and the
        // method returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            list = getExternalFilesDirs(null);
        }
        for (int i = 0, l = sdCardPossibleLocation.size(); i < l; i++) {
            Sdcard_avalible = null;
            // Index 0 is the primary storage; a second non-null entry is taken as the removable
            // card. For example, with two entries the result is the second entry's absolute path.
            if (list != null && list.length > 1 && list[1] != null)
                Sdcard_avalible = list[1].getAbsolutePath();
        }
        return Sdcard_avalible;
    }

    public ArrayList<String> getFilePaths() {
        // Stays null only if an exception is thrown before the list is created; otherwise an empty
        // list means nothing was found.
        ArrayList<String> VideoPathsList = null;
        try {
            Uri u = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {MediaStore.Video.VideoColumns.DATA};
            Cursor c = null;
            // A sorted set keeps each folder once no matter how many videos the MediaStore lists
            // in it, and scans folders in path order.
            SortedSet<String> dirList = new TreeSet<>();
            String[] tempPathList = null;
            VideoPathsList = new ArrayList<>();
            if (u != null) {
                c = getContentResolver().query(u, projection, null, null, null);
            }
            // moveToFirst returns false for an empty result, in which case no folders are
            // collected and tempPathList stays null.
            if ((c != null) && (c.moveToFirst())) {
                do {
                    String tempPath = c.getString(0);
                    // Strips the file name. For example, /storage/emulated/0/DCIM/a.mp4 gives
                    // /storage/emulated/0/DCIM. A path with no slash makes substring throw, which
                    // the outer catch ends the scan on.
                    String directoryPath = tempPath.substring(0, tempPath.lastIndexOf("/"));
                    try {
                        // Only folders on primary shared storage are kept; paths on other volumes
                        // are skipped.
                        if (directoryPath.contains("storage/emulated/0")) {
                            dirList.add(directoryPath);
                        }
                    } catch (Exception e) {
                    }
                } while (c.moveToNext());
                tempPathList = new String[dirList.size()];
                dirList.toArray(tempPathList);
            }
            if (c != null)
                c.close();
            // A non-empty dirList implies the cursor branch above ran, so tempPathList is filled
            // and has one slot per folder.
            if (dirList.size() > 0) {
                HomeActivity.imageDataArrayList.clear();
                for (int i = 0; i < dirList.size(); i++) {
                    File imagePath = new File(tempPathList[i]);
                    // Only the folder's direct entries are checked; listFiles returns null for
                    // unreadable folders, which are skipped.
                    File[] f = imagePath.listFiles();
                    if (f != null) {
                        for (File file : f) {
                            try {
                                if (file.isDirectory()) {
                                    file.listFiles();
                                }
                                // Matching is a substring test on the name in all-lowercase or
                                // all-uppercase forms only, so a name such as clip.Mp4 is not
                                // matched while clip.mp4 is.
                                if (file.getName().contains(".mp4") || file.getName().contains(".MP4") || file.getName().contains(".mkv") || file.getName().contains(".MKV") || file.getName().contains(".m4v") || file.getName().contains(".M4V") || file.getName().contains(".avi") || file.getName().contains(".AVI") || file.getName().contains(".wmv") || file.getName().contains(".WMV") || file.getName().contains(".mov") || file.getName().contains(".MOV") || file.getName().contains(".flv") || file.getName().contains(".FLV")) {
                                    String path = file.getAbsolutePath();
                                    VideoPathsList.add(path);
                                    ImageData imageData = new ImageData();
                                    // The id comes from the shared counter, so ids follow the
                                    // sorted folder order, then the file order listFiles returns.
                                    imageData.setId(count);
                                    imageData.setPath(path);
                                    imageData.setSelect(false);
                                    HomeActivity.imageDataArrayList.add(imageData);
                                    count++;
                                }
                            } catch (Exception e) {
                                // A failure on one file skips only that file; the scan goes on
                                // with the rest.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure outside the per-file block ends the scan, and the paths gathered so far
            // are still returned.
            e.printStackTrace();
        }
        return VideoPathsList;
    }

    /**
     * Builds one multiple-send intent with a content URI for each selected video, then sends it
     * straight to the system Bluetooth share activity.
     */
    public void sendfile() {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND_MULTIPLE);
        // A wildcard type lets any handler of multiple sends match, so the Bluetooth one can be
        // picked out below.
        share.setType("*/*");
        ArrayList<Uri> files = new ArrayList<>();
        ArrayList<ImageData> selectedList = HomeActivity.imageDataArrayList2;
        for (int i = 0; i < selectedList.size(); i++) {
            File fileWithinMyDir = new File(selectedList.get(i).getPath());
            String val = fileWithinMyDir.getName();
            // URIs come from the FileProvider whose authority is the package name plus
            // ".provider"; getUriForFile throws if the path is outside that provider's configured
            // paths.
            files.add(FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(selectedList.get(i).getPath())));
        }
        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        // Lets the receiving app read the content URIs without storage permission of its own.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PackageManager pm = getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(share, 0);
        String packageName = null;
        String className = null;
        boolean found = false;
        // When no activity can take the intent at all, the method ends with no message.
        if (activities.size() > 0) {
            for (ResolveInfo info : activities) {
                packageName = info.activityInfo.packageName;
                // Takes the first resolver whose package is com.android.bluetooth and keeps its
                // activity class name.
                if (packageName.equals("com.android.bluetooth")) {
                    className = info.activityInfo.name;
                    found = true;
                    break;
                }
            }
            if (!found) {
                Toast.makeText(this, "Bluetooth havn't been found", Toast.LENGTH_LONG).show();
            } else {
                // An explicit component skips the chooser, so the intent goes only to the
                // Bluetooth activity.
                share.setClassName(packageName, className);
                startActivity(share);
            }
        }
    }

    /**
     * Static so that code without a reference to this activity can refresh the button; it uses the
     * static counterFab set in onCreate.
     */
    public static void showSelectButton() {
        // The button is shown only while something is selected; both branches still set the count
        // to the selection size.
        if (HomeActivity.imageDataArrayList2.size() > 0) {
            counterFab.setVisibility(View.VISIBLE);
            counterFab.setCount(HomeActivity.imageDataArrayList2.size());
        } else {
            counterFab.setVisibility(View.GONE);
            counterFab.setCount(HomeActivity.imageDataArrayList2.size());
        }
    }
}
