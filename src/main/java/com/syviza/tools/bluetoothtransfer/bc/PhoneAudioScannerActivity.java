/*
 * Scans shared storage for audio files on a background task, shows them in a selectable grid, and
 * hands the chosen ones to the Bluetooth app. The lists live in static fields of HomeActivity, so
 * the scan task, the select-all button, the counter button and the send step all share that state.
 * onPreExecute empties both lists, doInBackground fills the full list, and onPostExecute builds
 * the adapter over it. Banner ads are decided again on each onResume from stored flags and the
 * consent state.
 */
package com.syviza.tools.bluetoothtransfer.bc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
import com.syviza.tools.bluetoothtransfer.bc.adapter.PhoneAudiosAdapterOther;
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

/**
 * Lists audio files found one folder below the external storage root in a three-column grid and
 * sends the chosen ones to the Bluetooth share screen. HomeActivity.imageDataArrayList holds every
 * file found; HomeActivity.imageDataArrayList2 holds the selected ones.
 */
public class PhoneAudioScannerActivity extends AppCompatActivity {
    /**
     * Fires a push animation and then runs the same path as the system back key.
     */
    ImageView img_back;
    LottieAnimationView lottie_anim_view;
    RecyclerView rv_audios;
    TextView lbl_no_data;
    Animation push_animation;
    PhoneAudiosAdapterOther phoneAudiosAdapterOther;
    /**
     * Holds the paths from the most recent scan, written by GetAudiosTask on its background
     * thread.
     */
    ArrayList<String> stringArrayList = new ArrayList<>();
    /**
     * App folder at the root of the removable volume, made by createFolder; mediaStorageDir_aud is
     * its audio subfolder.
     */
    File mediaStorageDir;
    File mediaStorageDir_aud;
    ImageView img_select_all;
    /**
     * Static so that the static showSelectButton can reach it; it points at the button of the
     * instance whose onCreate ran most recently.
     */
    static CounterFab counterFab;
    Dialog dialog;
    /**
     * Root path from isRemovableSDCardAvailable, set in createFolder and public for use from other
     * classes.
     */
    public static String Sdcard_aval;

    @SuppressLint("NonConstantResourceId")
    private void HideViews(){
        // Collapses the ad container so the layout takes no space for a banner.
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private AdSize getAdSize() {
        Configuration configuration = getResources().getConfiguration();
        int screenWidthDp = configuration.screenWidthDp;
        // Anchored adaptive banner fitted to the current screen width in dp, in the current
        // orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, screenWidthDp);
    }

    @SuppressLint("NonConstantResourceId")
    private void LoadAdMobBannerAd(){

        // The "npa" = "1" extra is AdMob's request for non-personalized ads; it is attached only
        // when the stored flag asks for it.
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)){
            banner_adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            banner_adRequest = new AdRequest.Builder()
                    .build();
        }

        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.VISIBLE);
        // A new AdView is built on every call, and removeAllViews below keeps repeated onResume
        // calls from stacking banners in the container.
        AdView adView = new AdView(this);

        adView.setAdSize(getAdSize());
        adView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);

        adView.loadAd(banner_adRequest);
        rel_ad_layout.removeAllViews();
        rel_ad_layout.addView(adView);
    }

    /**
     * With ads allowed, a banner is shown only when GOOGLE_PLAY_STORE_USERS_ONLY is true;
     * otherwise the ad area is hidden.
     */
    private void AdsProcess(){
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)){
            LoadAdMobBannerAd();
        } else {
            HideViews();
        }
    }

    /**
     * Decision order: stored REMOVE_ADS hides ads; no network hides ads; an EEA user without
     * ADS_CONSENT_SET starts the consent flow; every other case goes to AdsProcess.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (eu_consent_Class.isOnline(this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        AdsProcess();
                    } else {
                        eu_consent_Class.DoConsentProcess(this, PhoneAudioScannerActivity.this);
                    }
                } else {
                    AdsProcess();
                }
            } else {
                HideViews();
            }
        } else {
            HideViews();
        }
    }


    @Override
    public void onBackPressed() {
        // The superclass finishes the activity first, then BackScreen sets the open-ad flag and
        // plays the exit transition.
        super.onBackPressed();
        BackScreen();
    }

    private void BackScreen(){
        // Raises a shared flag in eu_consent_Helper before leaving; this screen does not read it.
        eu_consent_Helper.is_show_open_ad = true;

        finish();
        AppConstants.overridePendingTransitionExit(PhoneAudioScannerActivity.this);
    }

    @SuppressLint({"NonConstantResourceId", "UnsafeIntentLaunch"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied right after super.onCreate so the enter transition belongs to this activity's
        // start.
        AppConstants.overridePendingTransitionEnter(PhoneAudioScannerActivity.this);
        setContentView(R.layout.activity_audio_scanner);
        push_animation = AnimationUtils.loadAnimation(this,R.anim.view_push);

        lottie_anim_view = findViewById(R.id.animation_view);
        // The loading animation and the empty-state label start hidden; GetAudiosTask shows and
        // hides them around the scan.
        lottie_anim_view.setVisibility(View.GONE);
        lbl_no_data = findViewById(R.id.lbl_no_audios);
        lbl_no_data.setVisibility(View.GONE);

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                onBackPressed();
            }
        });

        rv_audios = findViewById(R.id.rv_audios);
        GridLayoutManager layoutManager = new GridLayoutManager(PhoneAudioScannerActivity.this, 3);
        // Fixed size lets the grid skip re-measuring itself when the adapter contents change.
        rv_audios.setHasFixedSize(true);
        rv_audios.setLayoutManager(layoutManager);

        img_select_all = findViewById(R.id.img_selectall);
        // Select-all stays hidden until a scan finds at least one file, which also means the
        // adapter exists before this button can be pressed.
        img_select_all.setVisibility(View.GONE);
        // Runs on the main thread before the scan, creating the app and audio folders on the
        // removable volume.
        createFolder();

        counterFab = findViewById(R.id.fab);

        // Untitled, full-screen dialog with a transparent background that uses the dialog_process
        // layout.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_process);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        GetAudiosTask getAudiosTask = new GetAudiosTask();
        // The scan runs off the main thread; the grid has no adapter until onPostExecute.
        getAudiosTask.execute();

        counterFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for confirmation first; the dialog cannot be dismissed by tapping outside,
                // so only Ok or Cancel closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(PhoneAudioScannerActivity.this);
                builder.setMessage("Share Via Bluetooth")
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                sendfile();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();

            }
        });

        img_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection list is rebuilt from scratch on each press, so no entry is left in
                // it twice.
                HomeActivity.imageDataArrayList2.clear();
                // The tag holds the toggle state, "notselect" or "select", and the comparison
                // ignores case.
                if (img_select_all.getTag().toString().equalsIgnoreCase("notselect")) {
                    img_select_all.setTag("select");
                    img_select_all.setImageResource(R.drawable.fic_checkbox_select);
                    // Marks every scanned item and copies each one into the selection list, so
                    // both lists end up the same size, for example 12 and 12.
                    for (int i = 0; i < HomeActivity.imageDataArrayList.size(); i++){
                        HomeActivity.imageDataArrayList.get(i).setSelect(true);
                        HomeActivity.imageDataArrayList2.add(HomeActivity.imageDataArrayList.get(i));
                    }
                    phoneAudiosAdapterOther.notifyDataSetChanged();

                    // The counter button is updated one second after the grid refresh.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showSelectButton();
                        }
                    }, 1000);
                } else {

                    img_select_all.setTag("notselect");
                    img_select_all.setImageResource(R.drawable.fic_checkbox_notselect);
                    // Deselect empties the selection list and clears each item's flag, then
                    // updates the counter 100 ms later, which hides it.
                    HomeActivity.imageDataArrayList2.clear();
                    for (int i = 0; i < HomeActivity.imageDataArrayList.size(); i++){
                        HomeActivity.imageDataArrayList.get(i).setSelect(false);
                    }
                    phoneAudiosAdapterOther.notifyDataSetChanged();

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

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a change in consent or ad flags takes effect when the user
        // returns to this screen.
        AdMobConsent();
    }

    private void createFolder() {
        Sdcard_aval = PhoneAudioScannerActivity.this.isRemovableSDCardAvailable();
        // The path is built by string concatenation on the value returned by
        // isRemovableSDCardAvailable.
        mediaStorageDir = new File(Sdcard_aval + "/" + getString(R.string.app_name));
        if (!mediaStorageDir.exists()) {
            // mkdir creates one level only and its result is ignored, so the folder appears only
            // if its parent already exists.
            mediaStorageDir.mkdir();
        }

        // Made after the app folder because mkdir needs that parent to exist.
        mediaStorageDir_aud = new File(mediaStorageDir + "/" + getString(R.string.folder_audio));
        if (!mediaStorageDir_aud.exists()) {
            mediaStorageDir_aud.mkdir();
        }
    }

    /**
     * Instance counter for item ids; it is not reset between scans, so ids keep rising for the
     * life of this activity.
     */
    int count = 0;
    /**
     * The MediaStore cursor only gates the walk: its rows are never read. When it has at least one
     * row, the root's top-level entries are gathered, and each one is listed a single level deep.
     * Fills HomeActivity.imageDataArrayList as a side effect and returns the matching paths.
     * Errors are printed and swallowed, so the result may be partial or empty.
     */
    public ArrayList<String> getFilePaths() {

        // Local list that shadows the field of the same name; GetAudiosTask copies it into the
        // field.
        ArrayList<String> stringArrayList = new ArrayList<String>();
        try {

            Uri u = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {MediaStore.Audio.Media.DATA};
            // A TreeSet keeps the paths sorted and unique, so listing the root again for each
            // cursor row adds nothing new.
            SortedSet<String> dirList = new TreeSet<String>();
            stringArrayList = new ArrayList<>();
            Cursor c = null;

            // EXTERNAL_CONTENT_URI is a constant, so the query always runs here.
            if(u != null)
                c = getContentResolver().query(u, projection, null, null, null);

            // Walks the primary shared storage root, not the removable path from
            // isRemovableSDCardAvailable.
            File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath());

            File[] list;
            if (c != null && c.moveToFirst()) {
                do {
                    // listFiles returns null when the root cannot be read; the length access then
                    // throws and lands in the outer catch, which leaves an empty result.
                    list = f.listFiles();
                    for (int i = 0; i < list.length; i++) {
                        dirList.add(list[i].getPath());
                    }
                } while (c.moveToNext());

                String[] stringArray = new String[dirList.size()];
                dirList.toArray(stringArray);

            }
            if (c != null)
                c.close();

            // With no top-level entries the shared list is left as it is; the task's onPreExecute
            // has already cleared it.
            if (dirList.size() > 0) {
                HomeActivity.imageDataArrayList.clear();

                for (int i = 0; i < dirList.size(); i++) {
                    // Uses the set's sorted order, so index i picks the i-th path alphabetically,
                    // for example /storage/emulated/0/Alarms before /storage/emulated/0/Music.
                    File itemDir = new File(dirList.toArray()[i].toString());
                    // listFiles gives null for plain files and unreadable folders, so top-level
                    // files are never matched; only entries one level down are.
                    File[] itemList = itemDir.listFiles();

                    if(itemList != null) {
                        for (File item : itemList) {
                            // Each entry has its own try, so a failure skips that entry alone and
                            // the scan goes on.
                            try {
                                if (item.isDirectory())
                                    item.listFiles();

                                // The test is a substring match on the name in all-lower or
                                // all-upper case only: "a.mp3" and "B.WAV" match, "c.Mp3" does
                                // not, and "x.mp3.bak" does.
                                if (item.getName().contains(".mp3") ||
                                        item.getName().contains(".MP3") ||
                                        item.getName().contains(".wav") ||
                                        item.getName().contains(".WAV") ||
                                        item.getName().contains(".aac") ||
                                        item.getName().contains(".AAC") ||
                                        item.getName().contains(".m4a") ||
                                        item.getName().contains(".M4A") ||
                                        item.getName().contains(".opus") ||
                                        item.getName().contains(".OPUS") ||
                                        item.getName().contains(".webm") ||
                                        item.getName().contains(".WEBM")) {

                                    String mDirPath = item.getAbsolutePath();

                                    stringArrayList.add(mDirPath);

                                    ImageData data = new ImageData();
                                    // The id comes from the running counter, so the first match of
                                    // the first scan gets 0, the next gets 1, and so on.
                                    data.setId(count);
                                    data.setPath(mDirPath);
                                    data.setSelect(false);
                                    HomeActivity.imageDataArrayList.add(data);
                                    count++;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringArrayList;
    }

    /**
     * The result depends only on getExternalFilesDirs: the absolute path at index 1 (the second
     * storage volume's app folder) when that entry exists and is non-null, otherwise null. With
     * [primary, card] it returns the card's app folder path; with one volume, or below KitKat, it
     * returns null. The environment values are stored in the map and only its size of five is
     * used, as the loop count.
     */
    public String isRemovableSDCardAvailable() {
        String sdCardPath = null;
        String removableStoragePath = null;
        String secondaryStorage = System.getenv("SECONDARY_STORAGE");
        String docomoStorage = System.getenv("EXTERNAL_STORAGE_DOCOMO");
        String sdcardStorage = System.getenv("EXTERNAL_SDCARD_STORAGE");
        String sdStorage = System.getenv("EXTERNAL_SD_STORAGE");
        String externalStorage = System.getenv("EXTERNAL_STORAGE");

        Map<Integer, String> sdCardStorage = new HashMap<>();
        sdCardStorage.put(0, secondaryStorage);
        sdCardStorage.put(1, docomoStorage);
        sdCardStorage.put(2, sdcardStorage);
        sdCardStorage.put(3, sdStorage);
        sdCardStorage.put(4, externalStorage);

        File[] getExternalFilesDirs = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getExternalFilesDirs = PhoneAudioScannerActivity.this.getExternalFilesDirs(null);
        }

        for (int i = 0; i < sdCardStorage.size(); i++) {

            if (getExternalFilesDirs != null && getExternalFilesDirs.length > 1) {
                if (getExternalFilesDirs[1] != null) {
                    removableStoragePath = getExternalFilesDirs[1].getAbsolutePath();
                    sdCardPath = removableStoragePath;
                }
            }
        }
        return sdCardPath;
    }

    /**
     * Shows the counter button with the number of selected files, or hides it when nothing is
     * selected; the count is written in both cases.
     */
    public static void showSelectButton() {
        if (HomeActivity.imageDataArrayList2.size() > 0) {
            PhoneAudioScannerActivity.counterFab.setVisibility(View.VISIBLE);
            PhoneAudioScannerActivity.counterFab.setCount(HomeActivity.imageDataArrayList2.size());
        } else {
            PhoneAudioScannerActivity.counterFab.setVisibility(View.GONE);
            PhoneAudioScannerActivity.counterFab.setCount(HomeActivity.imageDataArrayList2.size());
        }
    }

    /**
     * Sends every selected path as a content Uri of the app's FileProvider, readable by the
     * receiver, in one ACTION_SEND_MULTIPLE intent. It is aimed explicitly at the first resolving
     * activity from com.android.bluetooth. A toast appears if none is found, and nothing happens
     * when no activity resolves at all.
     */
    public void sendfile()
    {
        // The wildcard type lets mixed audio formats travel in one send intent.
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND_MULTIPLE);
        i.setType("*/*");
        ArrayList<Uri> files = new ArrayList<Uri>();
        ArrayList<ImageData> selectedList = HomeActivity.imageDataArrayList2;
        int i2;

        String path;
        String file;

        for ( i2 = 0; i2 < selectedList.size(); ++i2)
        {
            path = selectedList.get(i2).getPath();
            file = (new File(path)).getName();
            // Each file becomes a content Uri under the authority of the package name plus
            // ".provider"; getUriForFile throws if a path lies outside the roots that provider is
            // set up for.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(selectedList.get(i2).getPath()));
            files.add(uri);
        }
        i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        // Lets the receiving app read those content Uris without storage permission of its own.
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PackageManager pm = getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(i, 0);

        if(list.size()>0) {
            String packageName = null;
            String className = null;
            boolean found = false;
            // The loop breaks on the first Bluetooth match, so packageName and className describe
            // that entry when found is true.
            for (ResolveInfo info : list) {
                packageName = info.activityInfo.packageName;
                if (packageName.equals("com.android.bluetooth")) {
                    className = info.activityInfo.name;
                    found = true;
                    break;
                }
            }
            if (!found) {
                Toast.makeText(this, "Bluetooth havn't been found",
                        Toast.LENGTH_LONG).show();
                return;
            }
            // Targeting the class directly skips the system chooser and opens the Bluetooth sender
            // at once.
            i.setClassName(packageName, className);
            startActivity(i);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class GetAudiosTask extends AsyncTask<String, Void, String> {
        /**
         * Runs on a worker thread and fills both the shared list and the stringArrayList field;
         * the return value is unused.
         */
        protected String doInBackground(String... urls) {

            stringArrayList = getFilePaths();

            return null;
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String message) {
            lottie_anim_view.setVisibility(View.GONE);
            // The select-all button is shown only when the scan found something; otherwise the
            // empty-state label appears.
            if (HomeActivity.imageDataArrayList.size() > 0) {
                lbl_no_data.setVisibility(View.GONE);
                img_select_all.setVisibility(View.VISIBLE);
            } else {
                lbl_no_data.setVisibility(View.VISIBLE);
            }
            // The adapter is built over the shared list itself, so later setSelect changes show
            // after notifyDataSetChanged.
            phoneAudiosAdapterOther = new PhoneAudiosAdapterOther(PhoneAudioScannerActivity.this, HomeActivity.imageDataArrayList);
            rv_audios.setAdapter(phoneAudiosAdapterOther);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground; clearing both lists here drops any
            // selection left over from an earlier visit.
            lottie_anim_view.setVisibility(View.VISIBLE);
            HomeActivity.imageDataArrayList.clear();
            HomeActivity.imageDataArrayList2.clear();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Request built by LoadAdMobBannerAd, with or without the non-personalized extra.
     */
    AdRequest banner_adRequest;
    /**
     * Container that either holds the banner or is collapsed when no ad is shown.
     */
    RelativeLayout rel_ad_layout;
}
