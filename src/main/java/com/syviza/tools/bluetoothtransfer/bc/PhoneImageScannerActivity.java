/*
 * Finds image files on shared storage, shows them in a grid and sends a chosen set to the
 * Bluetooth share activity. A background task asks MediaStore for every image path and keeps each
 * distinct parent folder under storage/emulated/0. It then lists the files in those folders by
 * name extension and fills the shared list that the grid adapter is built on once loading ends.
 * Selection state is kept in that shared list and its companion, and the counter button reads the
 * companion's size. Each resume decides from stored flags whether to show a banner ad or hide its
 * container.
 */
package com.syviza.tools.bluetoothtransfer.bc;

import android.annotation.SuppressLint;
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
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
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
import com.syviza.tools.bluetoothtransfer.bc.adapter.PhoneImagesAdapterOther;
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
 * Lists images found through MediaStore in a three-column grid, lets the user select them, and
 * sends the selection to the system Bluetooth share activity. All found images live in
 * HomeActivity.imageDataArrayList and the selected ones in HomeActivity.imageDataArrayList2.
 */
public class PhoneImageScannerActivity extends AppCompatActivity {
    /**
     * Receives the path list returned by getFilePaths when the background task finishes.
     */
    ArrayList<String> stringArrayList = new ArrayList<>();
    RecyclerView rv_images;
    ImageView img_back, img_select_all;
    Animation push_animation;
    LottieAnimationView lottie_anim_view;
    TextView lbl_no_data;
    PhoneImagesAdapterOther phoneImagesAdapter;
    /**
     * Next id handed to a found image; it is never reset, so ids keep rising across every file
     * added by this activity instance.
     */
    int count = 0;
    File mediaStorageDir;
    /**
     * Storage root chosen by isRemovableSDCardAvailable; createFolder builds the app folders
     * beneath it.
     */
    public static String Sdcard_aval;
    File mediaStorageDir_img;
    /**
     * Static so the static showSelectButton can update the counter without an activity reference.
     */
    static CounterFab counterFab;
    Dialog dialog;

    RelativeLayout rel_ad_layout;
    AdRequest banner_adRequest;


    /**
     * The base call is made first, and BackScreen then finishes and plays the exit transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BackScreen();
    }

    /**
     * Order matters: the grid, views and counter must exist before GetImagesTask runs, because its
     * callbacks touch the animation, the empty label, the select-all icon and the RecyclerView.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.overridePendingTransitionEnter(PhoneImageScannerActivity.this);
        setContentView(R.layout.activity_image_scanner);

        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);

        lottie_anim_view = findViewById(R.id.animation_view);
        lottie_anim_view.setVisibility(View.GONE);

        lbl_no_data = findViewById(R.id.lbl_no_images);
        lbl_no_data.setVisibility(View.GONE);

        img_back = findViewById(R.id.img_back);


        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                onBackPressed();
            }
        });

        rv_images = findViewById(R.id.rv_images);
        // Three columns per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        rv_images.setHasFixedSize(true);
        rv_images.setLayoutManager(gridLayoutManager);

        img_select_all = findViewById(R.id.img_selectall);
        img_select_all.setVisibility(View.GONE);


        createFolder();

        counterFab = findViewById(R.id.fab);
        counterFab.setCount(0);

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_process);
        dialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow()
                .setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // Loading runs off the main thread; the adapter is attached only in onPostExecute, so the
        // grid stays empty until then.
        GetImagesTask getImagesTask = new GetImagesTask();
        getImagesTask.execute();


        // Sharing waits for confirmation; cancelling only closes the alert and leaves the
        // selection unchanged.
        counterFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PhoneImageScannerActivity.this);
                builder.setMessage("Share Via Bluetooth")
                        .setCancelable(false)
                        .setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        sendfile();
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });


        // The select-all icon's tag holds its state: "notselect" means the next tap selects
        // everything, any other tag means it clears everything.
        img_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.imageDataArrayList2.clear();
                // Example: with 12 images and tag "notselect", every item is marked selected, all
                // 12 are copied into the selection list, and the counter later shows 12.
                if (img_select_all.getTag().toString().equalsIgnoreCase("notselect")) {
                    img_select_all.setTag("select");
                    img_select_all.setImageResource(R.drawable.fic_checkbox_select);
                    for (int i = 0; i < HomeActivity.imageDataArrayList.size(); i++) {
                        HomeActivity.imageDataArrayList.get(i).setSelect(true);
                        HomeActivity.imageDataArrayList2.add(HomeActivity.imageDataArrayList.get(i));
                    }
                    phoneImagesAdapter.notifyDataSetChanged();
                    // The counter is refreshed after a delay rather than at once; it reads only
                    // the selection list size at the moment it runs.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showSelectButton();
                        }
                    }, 1000);
                } else {
                    img_select_all.setTag("notselect");
                    img_select_all.setImageResource(R.drawable.fic_checkbox_notselect);
                    // Clearing the selection list and unmarking every item keeps the two lists
                    // consistent, so the counter falls to 0 and is hidden.
                    HomeActivity.imageDataArrayList2.clear();
                    for (int i = 0; i < HomeActivity.imageDataArrayList.size(); i++) {
                        HomeActivity.imageDataArrayList.get(i).setSelect(false);
                    }
                    phoneImagesAdapter.notifyDataSetChanged();
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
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
     * Shows the counter with the selection count when anything is selected and hides it otherwise;
     * the count is still written when hidden, so it reads 0.
     */
    public static void showSelectButton() {
        if (HomeActivity.imageDataArrayList2.size() > 0) {
            counterFab.setVisibility(View.VISIBLE);
            counterFab.setCount(HomeActivity.imageDataArrayList2.size());
        } else {
            counterFab.setVisibility(View.GONE);
            counterFab.setCount(HomeActivity.imageDataArrayList2.size());
        }
    }

    /**
     * Clears both shared lists on the main thread, fills the image list in the background, then
     * builds the adapter on the main thread.
     */
    private class GetImagesTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            lottie_anim_view.setVisibility(View.VISIBLE);
            // Both lists are emptied before scanning so that a reload does not append to results
            // or selections from an earlier run.
            HomeActivity.imageDataArrayList.clear();
            HomeActivity.imageDataArrayList2.clear();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Fills HomeActivity.imageDataArrayList from the background thread. The adapter is
            // attached to that list only afterwards, in onPostExecute.
            stringArrayList = getFilePaths();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            lottie_anim_view.setVisibility(View.GONE);
            // With no images the empty label appears and the select-all icon stays hidden, as set
            // in onCreate; an adapter is attached either way.
            if (HomeActivity.imageDataArrayList.size() > 0) {
                lbl_no_data.setVisibility(View.GONE);
                img_select_all.setVisibility(View.VISIBLE);
            } else {
                lbl_no_data.setVisibility(View.VISIBLE);
            }
            // The adapter is given the shared list itself, so later setSelect calls and
            // notifyDataSetChanged in the select-all handler act on the rows shown.
            phoneImagesAdapter = new PhoneImagesAdapterOther(PhoneImageScannerActivity.this, HomeActivity.imageDataArrayList);
            rv_images.setAdapter(phoneImagesAdapter);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            Toast.makeText(PhoneImageScannerActivity.this, "progress..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the absolute paths of all matching files, in the same order as they are added to the
     * shared image list; exceptions are logged and the paths found so far are returned.
     */
    public ArrayList<String> getFilePaths() {

        Uri u = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ArrayList<String> paths = null;
        Cursor c = null;
        try {
            String[] projection = {MediaStore.Images.ImageColumns.DATA};
            SortedSet<String> dirList = new TreeSet<String>();
            paths = new ArrayList<String>();

            String[] directories = null;
            if (u != null) {
                // Only the file path column is requested; rows are read through column index 0.
                c = getContentResolver().query(u, projection, null, null, null);
            }

            if ((c != null) && (c.moveToFirst())) {
                do {
                    String temp = c.getString(0);
                    // Keeps the folder part of the path, e.g.
                    // "/storage/emulated/0/DCIM/Camera/a.jpg" gives
                    // "/storage/emulated/0/DCIM/Camera".
                    String tempdir = temp.substring(0, temp.lastIndexOf("/"));
                    try {
                        // Only folders on the primary emulated storage are kept; the TreeSet drops
                        // duplicate folders, so a folder with many images is listed once, and
                        // orders the rest alphabetically.
                        if (tempdir.contains("storage/emulated/0")) {
                            dirList.add(tempdir);
                        }
                    } catch (Exception e) {
                    }

                }
                while (c.moveToNext());
                // The array is filled only when the cursor had rows, and is read below only when
                // dirList is non-empty, which implies that this branch ran.
                directories = new String[dirList.size()];
                dirList.toArray(directories);
            }
            // The image list is rebuilt here only when at least one folder was found; otherwise it
            // keeps what onPreExecute left, an empty list.
            if (dirList.size() > 0) {
                HomeActivity.imageDataArrayList.clear();
                for (int i = 0; i < dirList.size(); i++) {
                    File imagePath = new File(directories[i]);
                    File[] files = imagePath.listFiles();
                    if (files != null) {
                        // Only the direct children of each folder are checked, and every file
                        // there is tested, not only those MediaStore reported.
                        for (int j = 0; j < files.length; j++) {
                            try {
                                File singleFile = files[j];
                                if (singleFile.isDirectory()) {
                                    singleFile.listFiles();
                                }
                                // The test looks for the extension anywhere in the name, in lower
                                // or upper case only, so "a.jpg" and "B.PNG" match but "c.Jpg"
                                // does not.
                                if (singleFile.getName().contains(".jpg") || singleFile.getName().contains(".JPG") || singleFile.getName().contains(".jpeg") || singleFile.getName().contains(".JPEG") || singleFile.getName().contains(".png") || singleFile.getName().contains(".PNG") || singleFile.getName().contains(".gif") || singleFile.getName().contains(".GIF") || singleFile.getName().contains(".bmp") || singleFile.getName().contains(".BMP")) {
                                    String path = singleFile.getAbsolutePath();
                                    paths.add(path);
                                    ImageData imageData = new ImageData();
                                    // Each image starts unselected, with an id from the running
                                    // counter.
                                    imageData.setId(count);
                                    imageData.setPath(path);
                                    imageData.setSelect(false);
                                    HomeActivity.imageDataArrayList.add(imageData);
                                    count++;
                                }
                            } catch (Exception e) {
                                // A failure on one file skips only that file; the scan goes on
                                // with the next.
                                e.printStackTrace();
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed whether the scan finished or threw.
            if (c != null)
                c.close();
        }
        return paths;
    }



    /**
     * The ad decision is made again on every resume, so a stored flag changed elsewhere takes
     * effect when the screen is shown again.
     */
    protected void onResume() {
        super.onResume();

        AdMobConsent();

    }

    /**
     * Hides the banner when ads are removed or the device is offline; otherwise users flagged as
     * EEA need stored consent before ads load, and other users go straight to loading.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (eu_consent_Class.isOnline(PhoneImageScannerActivity.this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false))
                    {
                        // Load Ads.
                        AdsProcess();
                    }
                    else
                    {
                        // The ad container is left as it is while the consent flow runs.
                        eu_consent_Class.DoConsentProcess(PhoneImageScannerActivity.this, PhoneImageScannerActivity.this);
                    }
                } else {
                    // Load ADS..
                    AdsProcess();
                }
            } else {
                HideViews();
            }
        } else {
            HideViews();
        }
    }

    /**
     * A banner is loaded only when the GOOGLE_PLAY_STORE_USERS_ONLY flag is set; otherwise the
     * container is hidden.
     */
    private void AdsProcess() {
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
            LoadAdMobBannerAd();
        } else {
            HideViews();

        }
    }


    private AdSize getAdSize() {
        // Adaptive banner sized to the current screen width in dp.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,
                getResources().getConfiguration().screenWidthDp);
    }

    /**
     * Builds the request, creates a new adaptive banner and puts it into the ad container.
     */
    private void LoadAdMobBannerAd() {
        Bundle extras = new Bundle();
        // The "npa" extra is attached only when non-personalized ads are requested; otherwise a
        // plain request is built.
        extras.putString("npa", "1");

        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            banner_adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            banner_adRequest = new AdRequest.Builder().build();
        }

        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.VISIBLE);

        AdView adView = new AdView(PhoneImageScannerActivity.this);
        adView.setAdSize(getAdSize());
        adView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
        adView.loadAd(banner_adRequest);
        // Earlier banners are removed first, so repeated resumes leave one banner in the container
        // rather than a stack.
        rel_ad_layout.removeAllViews();
        rel_ad_layout.addView(adView);
    }
    /**
     * Looks the container up again because it may run before LoadAdMobBannerAd has ever set the
     * field.
     */
    private void HideViews() {
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    /**
     * Sets the shared open-ad flag before finishing, then applies the exit transition for this
     * activity.
     */
    private void BackScreen() {
        eu_consent_Helper.is_show_open_ad = true;
        finish();
        AppConstants.overridePendingTransitionExit(PhoneImageScannerActivity.this);
    }



    /**
     * Builds one ACTION_SEND_MULTIPLE intent with a FileProvider content URI for every selected
     * image and aims it directly at the com.android.bluetooth activity. With no selection, the
     * stream list is empty. If no activity resolves at all, nothing happens and no message appears.
     */
    public void sendfile() {

        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        ArrayList<Uri> files = new ArrayList<Uri>();
        ArrayList<ImageData> checkList = HomeActivity.imageDataArrayList2;

        for (int i = 0; i < checkList.size(); i++) {
            String path = checkList.get(i).getPath();
            File file = new File(path);
            String s = file.getName();
            // The authority is the package name plus ".provider"; FileProvider throws
            // IllegalArgumentException for a file outside the paths that provider is configured to
            // share.
            Uri myUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(checkList.get(i).getPath()));
            files.add(myUri);
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        // Lets the receiving activity read the content URIs without holding storage permission
        // itself.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Check if there is an application on the system that is able to perform the sharing.
        PackageManager manager = getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
        boolean found = false;
        String className = null;
        String pkgName = null;
        // Check to see if we found the Bluetooth application
        if (infos.size() > 0) {
            // The first activity from the com.android.bluetooth package is used; others that
            // accept the intent are skipped.
            for (ResolveInfo info : infos) {
                // Get the destination application
                pkgName = info.activityInfo.packageName;
                // Look for the Bluetooth application
                if (pkgName.equals("com.android.bluetooth")) {
                    // Save name
                    className = info.activityInfo.name;
                    // Found !
                    found = true;
                    break;

                }
            }

            if (!found) {
                // tell user bluetooth not found
                Toast toast = Toast.makeText(this, "Bluetooth havn't been found", Toast.LENGTH_LONG);
                toast.show();
            } else {
                // set our intent to launch Bluetooth
                intent.setClassName(pkgName, className);
                startActivity(intent);
            }
        }
        }

    /**
     * Creates the app folder and then the image folder inside it; mkdir makes one level only, so
     * the parent must be created first.
     */
    private void createFolder() {
        Sdcard_aval = isRemovableSDCardAvailable();
        mediaStorageDir = new File(Sdcard_aval + "/"
                + getString(R.string.app_name));

        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdir();
        }

        // The image folder path is built from the app folder, so it depends on the step above
        // having run.
        mediaStorageDir_img = new File(mediaStorageDir + "/" + getString(R.string.folder_img));
        if (!mediaStorageDir_img.exists()) {
            mediaStorageDir_img.mkdir();
        }

    }

    /**
     * Returns the absolute path of the second app-specific external files directory, typically on
     * removable storage, when the device reports one; otherwise null.
     */
    @SuppressLint("NewApi")
    public String isRemovableSDCardAvailable() {
        String secondaryStorage = System.getenv("SECONDARY_STORAGE");
        String docomo = System.getenv("EXTERNAL_STORAGE_DOCOMO");
        String externalsdcard = System.getenv("EXTERNAL_SDCARD_STORAGE");
        String externalsdstorage = System.getenv("EXTERNAL_SD_STORAGE");
        //Default External Storage
        String defaultStorage = System.getenv("EXTERNAL_STORAGE");
        String find_Storage_Directory = null;

        Map<Integer, String> sdCardPossibleLocation = new HashMap<Integer, String>();
        sdCardPossibleLocation.put(0, secondaryStorage);
        sdCardPossibleLocation.put(1, docomo);
        sdCardPossibleLocation.put(2, externalsdcard);
        sdCardPossibleLocation.put(3, externalsdstorage);
        sdCardPossibleLocation.put(4, defaultStorage);

        File[] extenal_StrorageDir = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Index 0 of this array is primary storage; any further entries are secondary storage
            // volumes.
            extenal_StrorageDir = getExternalFilesDirs(null);
        }
        for (Map.Entry<Integer, String> entry : sdCardPossibleLocation.entrySet()) {
            find_Storage_Directory = null;
            // The same candidate is computed on every pass, so a non-null result returns on the
            // first pass and a null one falls through the whole loop to return null.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && extenal_StrorageDir != null && extenal_StrorageDir.length > 1 && extenal_StrorageDir[1] != null) {
                find_Storage_Directory = extenal_StrorageDir[1].getAbsolutePath();
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                if (find_Storage_Directory != null) {
                    return find_Storage_Directory;
                }
            }
            if (find_Storage_Directory != null) {
                return find_Storage_Directory;
            }
        }
        return find_Storage_Directory;
    }
}
