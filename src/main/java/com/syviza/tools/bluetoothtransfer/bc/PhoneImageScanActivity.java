/*
 * Lists the device's images in a three-column grid, lets the user select them, and shares the
 * selection over Bluetooth, while also deciding whether to load ads. On create, a background task
 * scans MediaStore for image folders under primary storage and fills HomeActivity's shared image
 * list, then attaches the adapter on the UI thread. The selection lives in
 * HomeActivity.imageDataArrayList2. Select-all, the counter button and the share intent all read
 * that list, and showSelectButton mirrors its size on the floating counter. On each resume, a
 * chain of saved flags decides whether ads load or the ad area is hidden.
 */
package com.syviza.tools.bluetoothtransfer.bc;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andremion.counterfab.CounterFab;
import com.appizona.yehiahd.fastsave.FastSave;
import com.syviza.tools.bluetoothtransfer.bc.adapter.PhoneImagesAdapterOther;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class PhoneImageScanActivity extends AppCompatActivity {

    PhoneImagesAdapterOther phoneImagesAdapter;
    RecyclerView rv_images;
    ImageView img_selectall;
    /**
     * Set by createFolder from isRemovableSDCardAvailable, so it holds that method's result and
     * may be null.
     */
    public static String  Sdcard_aval;
    /**
     * The app folder and its image subfolder, created by createFolder; copyTask copies selected
     * files into mediaStorageDir_img.
     */
    File mediaStorageDir,mediaStorageDir_img;
    /**
     * Receives the absolute image paths returned by getFilePaths once the scan task runs.
     */
    ArrayList<String> stringArrayList = new ArrayList<>();
    Dialog dialog;
    /**
     * Assigned in onResume and passed to the consent process as the current activity.
     */
    public static Activity activity;
    /**
     * Running id given to each scanned ImageData; it is not reset inside getFilePaths, so ids grow
     * across calls on the same instance.
     */
    int count = 0;
    /**
     * Static so the static showSelectButton can update it without an activity reference.
     */
    static CounterFab counterFab;
    AdRequest banner_adRequest, interstitial_adRequest;
    RelativeLayout rel_ad_layout;
    InterstitialAd admob_interstitial;

    @SuppressLint("WrongThread")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound after setContentView, since findViewById searches the inflated
        // layout.
        setContentView(R.layout.activity_image_scan);

        rv_images = findViewById(R.id.rv_images);
        GridLayoutManager grid_layout_manager = new GridLayoutManager(PhoneImageScanActivity.this, 3);
        rv_images.setHasFixedSize(true);
        rv_images.setLayoutManager(grid_layout_manager);

        img_selectall = findViewById(R.id.img_selectall);
        // Runs before any copy, so the destination folders exist by the time copyTask writes into
        // them.
        createFolder();

        counterFab = findViewById(R.id.fab);
        counterFab.setCount(0);

        // Full-screen progress dialog with a transparent background; copyTask shows it before
        // copying and dismisses it afterwards.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_process);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Starts the image scan off the UI thread; the grid stays empty until its onPostExecute
        // sets the adapter.
        ShiftDataTask shiftDataTask = new ShiftDataTask();
        shiftDataTask.execute();

        // Asks for confirmation before handing the current selection to sendfile; Cancel only
        // closes the prompt and leaves the selection intact.
        counterFab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PhoneImageScanActivity.this);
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

        img_selectall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter exists once the scan has finished; until then the list is still being filled.
                if (phoneImagesAdapter == null) return;
                // The selection list is rebuilt from scratch in both branches, so repeated taps
                // never leave duplicates in it.
                HomeActivity.imageDataArrayList2.clear();
                // The view's tag holds the toggle state, "notselect" or "select"; the layout must
                // give it an initial tag, or getTag().toString() throws.
                if (img_selectall.getTag().toString().equalsIgnoreCase("notselect")) {
                    img_selectall.setTag("select");
                    img_selectall.setImageResource(R.drawable.fic_checkbox_select);
                    // Marks every scanned image as selected and copies each into the selection
                    // list; for example, 40 scanned images give a selection of 40.
                    for (int i = 0; i < HomeActivity.imageDataArrayList.size(); i++) {
                        HomeActivity.imageDataArrayList.get(i).setSelect(true);
                        HomeActivity.imageDataArrayList2.add(HomeActivity.imageDataArrayList.get(i));
                    }
                    phoneImagesAdapter.notifyDataSetChanged();

                    // The counter is refreshed on a delayed post rather than at once; it reads the
                    // selection list size when it runs.
                    new Handler().postDelayed(new Runnable() {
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
                    phoneImagesAdapter.notifyDataSetChanged();

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            showSelectButton();
                        }
                    }, 100);
                }
            }
        });

    }

    /**
     * Builds <Sdcard_aval>/<app_name>/<folder_img>. mkdir creates one level only, so the parent is
     * made before the child.
     */
    private void createFolder() {
        Sdcard_aval = isRemovableSDCardAvailable();
        mediaStorageDir = new File(Sdcard_aval + "/" + getString(R.string.app_name));
        if ( !mediaStorageDir.exists() ) {
            mediaStorageDir.mkdir();
        }
        mediaStorageDir_img = new File(mediaStorageDir + "/" + getString(R.string.folder_img));
        if (!mediaStorageDir_img.exists()) {
            mediaStorageDir_img.mkdir();
        }
    }

    /**
     * Returns the absolute path of the second entry of getExternalFilesDirs when there is one and
     * it is non-null; otherwise null, including below KitKat, where files stays null.
     */
    public String isRemovableSDCardAvailable() {
            String secondary_external_storage = System.getenv("SECONDARY_STORAGE");
            Map<Integer,String> map  = new HashMap<>();
            map.put(0,secondary_external_storage);
            map.put(1,System.getenv("EXTERNAL_STORAGE_DOCOMO"));
            map.put(2,System.getenv("EXTERNAL_SDCARD_STORAGE"));
            map.put(3,System.getenv("EXTERNAL_SD_STORAGE"));
            map.put(4,System.getenv("EXTERNAL_STORAGE"));

            File[] files = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                files = getExternalFilesDirs(null);//the first entry is the primary storage, any further ones are removable storage
            }

            String finalSdCardPath = null; //Uses to hold the value of valid sd-card path

            for (int i =0;i< map.size();i++) {
                if (files != null && files.length > 1) {

                    if (files[1] != null) {
                        finalSdCardPath = files[1].getAbsolutePath(); }
                    }

            }
            return finalSdCardPath;
        }

    /**
     * A missing source returns without copying. Otherwise the whole channel is transferred from
     * position 0, and FileOutputStream creates or truncates the destination, so an existing file
     * of the same name is overwritten.
     */
    private void copyFile(File sourceFile, File destFile) throws IOException {
        if (!sourceFile.exists()) {
            return;
        }
        final FileInputStream source = new FileInputStream(sourceFile);
        final FileChannel inChannel = source.getChannel();
        final FileChannel outChannel = new FileOutputStream(destFile).getChannel();
        if (outChannel != null && inChannel != null)
            outChannel.transferFrom(inChannel, 0, inChannel.size());


        if (inChannel != null)
            inChannel.close();
        if (outChannel != null)
            outChannel.close();
    }

    /**
     * Copies every selected image into the app's image folder under its original file name, with
     * the progress dialog shown around the work.
     */
    private class copyTask extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {

            runOnUiThread(new Runnable() {
                public void run() {
                    dialog.show();
                }
            });
            finish();

        }

        @Override
        protected String doInBackground(String... strings) {
            // Reads the shared selection list directly, so changes to the selection during the
            // copy affect which entries are visited.
            ArrayList<ImageData> imageData2 = HomeActivity.imageDataArrayList2;
            for (int i1 = 0; i1 < imageData2.size(); i1++) {
                String finalfileName = new File(imageData2.get(i1).getPath()).getName();
                try {

                        copyFile(new File(imageData2.get(i1).getPath()), new File(mediaStorageDir_img + "/" + finalfileName));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
         }

        protected void onProgressUpdate(Void... progress) {

        }

        protected void onPostExecute(String result) {
            runOnUiThread(new Runnable() {
                public void run() {
                    dialog.dismiss();

                }
            });

            finish();


        }
    }

    /**
     * Sends all selected files in one ACTION_SEND_MULTIPLE intent, aimed only at an activity from
     * the com.android.bluetooth package.
     */
    public void sendfile(){
        final Intent it = new Intent();
        it.setAction(Intent.ACTION_SEND_MULTIPLE);
        it.setType("*/*");

        ArrayList<Uri> files = new ArrayList<Uri>();
        ArrayList<ImageData> imageData2 = HomeActivity.imageDataArrayList2;

        // Each path becomes a content URI from the app's FileProvider, using the authority package
        // name plus ".provider". getUriForFile throws IllegalArgumentException for a file outside
        // the provider's configured paths.
        for (int i1 = 0; i1 < imageData2.size(); i1++) {
            String finalfileName = new File(imageData2.get(i1).getPath()).getName();
            File f = new File(imageData2.get(i1).getPath());
            Uri u = FileProvider.getUriForFile(this, getPackageName() + ".provider", f);
            files.add(u);
        }

        it.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        // Grants the receiving app read access to the content URIs in EXTRA_STREAM.
        it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        final PackageManager pm = getPackageManager();
        // Lists every activity able to handle the intent; if none match, nothing happens and no
        // message is shown.
        final List<ResolveInfo> matches = pm.queryIntentActivities(it, 0);

        if (matches.size() > 0) {
            String className = null;
            String packageName = null;

            boolean foundit =false;
            // Takes the first match from the Bluetooth package and records its activity class so
            // the intent can be made explicit.
            for (final ResolveInfo info : matches) {
                packageName = info.activityInfo.packageName;
                if (packageName.equals("com.android.bluetooth")) {
                    className = info.activityInfo.name;
                    foundit =true;
                    break;// found
                }
            }

            if(!foundit) {
                Toast.makeText(this, "Bluetooth havn't been found", Toast.LENGTH_LONG).show();
                return;
            }

            // Making the intent explicit skips the chooser and opens the Bluetooth share screen
            // directly.
            it.setClassName(packageName, className);
            startActivity(it);
        }
    }

    /**
     * Shows the counter only while something is selected: with 5 selected it is visible and reads
     * 5; with 0 it is hidden and its count is set to 0.
     */
    public static void showSelectButton(){
        Log.e("imgsize",""+HomeActivity.imageDataArrayList2.size());
        if (HomeActivity.imageDataArrayList2.size() > 0) {
            counterFab.setVisibility(View.VISIBLE);
            counterFab.setCount(HomeActivity.imageDataArrayList2.size());
        } else {
            counterFab.setVisibility(View.GONE);
            counterFab.setCount(HomeActivity.imageDataArrayList2.size());
        }
    }

    /**
     * Scans images in the background and publishes the shared list to the grid when done.
     */
    private class ShiftDataTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // Clearing on the UI thread before the scan starts stops entries from an earlier visit
            // being listed twice or staying selected.
            HomeActivity.imageDataArrayList.clear();
            HomeActivity.imageDataArrayList2.clear();
        }

        @Override
        protected String doInBackground(String... uri) {

            // getFilePaths fills HomeActivity.imageDataArrayList as a side effect; the returned
            // paths go to stringArrayList.
            stringArrayList = getFilePaths();
            return null;
        }

        protected void onProgressUpdate(Void... progress) {
            Toast.makeText(PhoneImageScanActivity.this, "progress..", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after the scan, so the adapter is created over the fully
            // filled shared list, and select-all becomes active from here on.
            phoneImagesAdapter = new PhoneImagesAdapterOther(PhoneImageScanActivity.this, HomeActivity.imageDataArrayList);
            rv_images.setAdapter(phoneImagesAdapter);
        }
    }

    /**
     * Collects the folders of all MediaStore images, then lists image files from those folders.
     * For example, /storage/emulated/0/DCIM/Camera/a.jpg contributes the folder
     * /storage/emulated/0/DCIM/Camera, and every matching file in that folder is added.
     */
    public ArrayList<String> getFilePaths() {
        Uri u = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.ImageColumns.DATA};
        Cursor c = null;
        // The TreeSet keeps each folder once, in sorted order, however many images MediaStore
        // reports inside it.
        SortedSet<String> dirList = new TreeSet<String>();
        ArrayList<String> paths = new ArrayList<String>();

        String[] directories = null;
        if (u != null) {
            // Asks only for the file-path column, so getString(0) below is that path.
            c = managedQuery(u, projection, null, null, null);
        }

        if ((c != null) && (c.moveToFirst())) {
            do {
                String tempPath = c.getString(0);
                String directoryPath = tempPath.substring(0, tempPath.lastIndexOf("/"));
                try {

                    // Only folders on the primary shared storage are kept; paths on other volumes
                    // are dropped.
                    if (directoryPath.contains("storage/emulated/0")) {
                        dirList.add(directoryPath);
                    }
                } catch (Exception e) {
                }
            }
            while (c.moveToNext());
            // directories is filled only when the cursor had rows; with no rows dirList stays
            // empty, so the loop below never reads it.
            directories = new String[dirList.size()];
            dirList.toArray(directories);
        }

        for (int i = 0; i < dirList.size(); i++) {
            File imageDir = new File(directories[i]);
            File[] imagelist = imageDir.listFiles();

            // listFiles returns null for an unreadable or vanished folder, which is skipped.
            if (imagelist == null) {
                continue;
            }
            for (File imagePath : imagelist) {
                try {

                    if (imagePath.isDirectory()) {
                        imagelist = imagePath.listFiles();

                    }
                    // The name test is a substring match on these extensions in either case, so a
                    // name containing ".jpg" anywhere qualifies.
                    if (imagePath.getName().contains(".jpg") || imagePath.getName().contains(".JPG")
                            || imagePath.getName().contains(".jpeg") || imagePath.getName().contains(".JPEG")
                            || imagePath.getName().contains(".png") || imagePath.getName().contains(".PNG")
                            || imagePath.getName().contains(".gif") || imagePath.getName().contains(".GIF")
                            || imagePath.getName().contains(".bmp") || imagePath.getName().contains(".BMP")
                    ) {

                        String path = imagePath.getAbsolutePath();
                        paths.add(path);
                        // Each match becomes an unselected ImageData with the next running id and
                        // is appended to the shared list that the adapter later shows.
                        ImageData imageData = new ImageData();
                        imageData.setId(count);
                        imageData.setPath(path);
                        imageData.setSelect(false);
                        HomeActivity.imageDataArrayList.add(imageData);
                        count++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }
        return paths;
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Recorded on every resume, before the consent check uses it.
            activity = PhoneImageScanActivity.this;
            runOnUiThread(new Runnable() {
                public void run() {
                    AdMobConsent();
                }
            });
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Ads load only when REMOVE_ADS is false, the device is online and
     * GOOGLE_PLAY_STORE_USERS_ONLY is true. EEA users also need ADS_CONSENT_SET; without it the
     * consent process runs instead. All other cases hide the ad area.
     */
    private void AdMobConsent() {
        if (FastSave.getInstance().getBoolean("REMOVE_ADS", false) == false) {
            if (eu_consent_Class.isOnline(this) == true) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false) == true) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false) == true) {
                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false) == true) {
                            LoadAd();
                        } else {
                            Hide_Ad_Layout();
                        }
                    } else {
                        eu_consent_Class.DoConsentProcess(this, activity);
                    }
                } else {
                    if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false) == true) {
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

    /**
     * Builds separate banner and interstitial requests. When SHOW_NON_PERSONALIZE_ADS is set, both
     * carry the AdMob "npa"="1" extra, which asks for non-personalized ads.
     */
    private void LoadAd() {
        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false) == true) {
                banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else {
                banner_adRequest = new AdRequest.Builder().build();
                interstitial_adRequest = new AdRequest.Builder().build();
            }
            AdView mAdView_Small = new AdView(PhoneImageScanActivity.this);
            mAdView_Small.setAdSize(getAdSize());
            mAdView_Small.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
            mAdView_Small.loadAd(banner_adRequest);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rel_ad_layout = findViewById(R.id.ad_layout);
            // Clearing the container first keeps only one banner when onResume loads ads again.
            rel_ad_layout.removeAllViews();
            rel_ad_layout.addView(mAdView_Small, layoutParams);

            admob_interstitial = new InterstitialAd(this);
            admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);
            admob_interstitial.loadAd(interstitial_adRequest);
            admob_interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }


                @Override
                public void onAdClosed() {
                    // Code to be executed when the interstitial ad is closed.
                    super.onAdClosed();
                    // Closing the interstitial also closes this screen.
                    BackScreen();
                }
            });
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner. For example, 1080 px at
     * density 2.75 gives 392 dp after truncation.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(PhoneImageScanActivity.this, adWidth);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        BackScreen();
    }


    /**
     * Shows the interstitial only if it finished loading; otherwise the screen closes straight
     * away, so the user is never left waiting for an ad.
     */
    private void ShowInterstitialAd() {
        //Admob Interstitial
        if (admob_interstitial != null) {
            if (admob_interstitial.isLoaded()) {
                admob_interstitial.show();
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }
    }

    /**
     * Finishes the activity, and overridePendingTransition(0, 0) afterwards suppresses the exit
     * animation.
     */
    private void BackScreen() {
            finish();
            overridePendingTransition(0, 0);
    }
}
