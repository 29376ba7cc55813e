/*
 * Lists document files found one folder below the top level of external storage, shows them in a
 * three-column grid, and sends the chosen ones to the system Bluetooth share screen. onCreate sets
 * up the views and starts GetDocumentsTask, which clears and refills the static
 * HomeActivity.imageDataArrayList on a background thread and then binds the adapter to it.
 * Selection is held in the static HomeActivity.imageDataArrayList2, and showSelectButton turns its
 * size into the count on the floating button. onResume runs the ad flow each time, choosing from
 * flags kept in FastSave whether a banner is loaded or its container is hidden.
 */
package com.syviza.tools.bluetoothtransfer.bc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.Window;
import android.view.WindowManager;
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
import com.syviza.tools.bluetoothtransfer.bc.adapter.PhoneDocumentAdapterOther;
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

public class PhoneDocumentScannerActivity extends AppCompatActivity {

    AdRequest banner_adRequest;
    Animation push_animation;
    TextView lbl_no_data;
    RecyclerView rv_docs;
    /**
     * Static so that the static showSelectButton can reach it; it holds the view of the most
     * recently created instance of this screen.
     */
    static CounterFab counterFab;
    File mediaStorageDir, mediaStorageDir_doc;
    /**
     * Root chosen by isRemovableSDCardAvailable; it is null when no second external files
     * directory exists.
     */
    public static String Sdcard_aval;
    /**
     * Receives the path list returned by getFilePaths; the grid itself is fed from
     * HomeActivity.imageDataArrayList, not from this list.
     */
    ArrayList<String> stringArrayList = new ArrayList<>();
    ImageView img_back, img_select_all;
    PhoneDocumentAdapterOther phoneDocumentAdapter;
    /**
     * Running id given to each matched file, counting up from 0 in scan order; it is not reset
     * inside getFilePaths.
     */
    int count = 0;
    LottieAnimationView lottie_anim_view;
    RelativeLayout rel_ad_layout;
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.overridePendingTransitionEnter(this);
        setContentView(R.layout.activity_document_scanner);
        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);

        lottie_anim_view = findViewById(R.id.animation_view);
        lottie_anim_view.setVisibility(View.GONE);

        lbl_no_data = findViewById(R.id.lbl_no_documents);
        lbl_no_data.setVisibility(View.GONE);

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                onBackPressed();
            }
        });

        rv_docs = findViewById(R.id.rv_docs);
        // Three columns, so twelve documents fill four rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        rv_docs.setHasFixedSize(true);
        rv_docs.setLayoutManager(gridLayoutManager);

        img_select_all = findViewById(R.id.img_selectall);
        img_select_all.setVisibility(View.GONE);

        // Runs before the scan starts; only the app's own folders are made here, and the scan does
        // not read them specially.
        createFolder();

        counterFab =  findViewById(R.id.fab);
        counterFab.clearFocus();

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable( Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_process);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable( Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // The scan is started once per creation, so documents added while the screen is open
        // appear only after it is recreated.
        new GetDocumentsTask().execute();

        counterFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog cannot be dismissed by tapping outside it, so sending starts only
                // through Ok.
                AlertDialog.Builder builder = new AlertDialog.Builder(PhoneDocumentScannerActivity.this);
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
                // The selection is emptied first in both branches, so select-all rebuilds it from
                // the full list and never adds duplicates.
                HomeActivity.imageDataArrayList2.clear();
                // The tag flips between "notselect" and "select" on each tap, so the icon and the
                // selection stay in step.
                if(img_select_all.getTag().toString().equalsIgnoreCase("notselect"))
                {
                    img_select_all.setTag("select");
                    img_select_all.setImageResource(R.drawable.fic_checkbox_select);
                    // Each item is flagged and also copied into the selection list, so the count
                    // becomes the full list size, e.g. 7 documents give a count of 7.
                    for (int i = 0; i < HomeActivity.imageDataArrayList.size(); i++) {
                        HomeActivity.imageDataArrayList.get(i).setSelect(true);
                        HomeActivity.imageDataArrayList2.add(HomeActivity.imageDataArrayList.get(i));
                    }
                    phoneDocumentAdapter.notifyDataSetChanged();

                    // Updates the button after a one-second delay, once the adapter has redrawn
                    // the checked items.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showSelectButton();
                        }
                    }, 1000);
                }
                else
                {
                    img_select_all.setTag("notselect");
                    img_select_all.setImageResource(R.drawable.fic_checkbox_notselect);
                    HomeActivity.imageDataArrayList2.clear();

                    for (int i = 0; i < HomeActivity.imageDataArrayList.size(); i++) {
                        HomeActivity.imageDataArrayList.get(i).setSelect(false);
                    }

                    phoneDocumentAdapter.notifyDataSetChanged();

                    // Deselecting leaves the selection empty, so showSelectButton hides the button
                    // after 100 ms.
                    Handler handler = new Handler();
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

    @Override
    protected void onResume() {
        super.onResume();
        // Run on every resume rather than once, so a change in the stored ad or consent flags
        // takes effect when the user comes back to this screen.
        AdMobConsent();
    }

    /**
     * The UI steps run on the main thread on either side of the scan, which runs on a background
     * thread and fills the shared list that onPostExecute binds.
     */
    private class GetDocumentsTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            lottie_anim_view.setVisibility(View.VISIBLE);
            // Both shared lists are cleared before scanning, so a selection left from an earlier
            // screen cannot point at items that are no longer listed.
            HomeActivity.imageDataArrayList.clear();
            HomeActivity.imageDataArrayList2.clear();
        }

        @Override
        protected String doInBackground(String... strings) {
            // getFilePaths adds ImageData items to HomeActivity.imageDataArrayList as it goes; the
            // returned strings are only stored.
            stringArrayList = getFilePaths();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            lottie_anim_view.setVisibility(View.GONE);
            // Select-all is shown only when at least one document was found; with none, the
            // empty-state label shows and select-all stays hidden.
            if (HomeActivity.imageDataArrayList.size() > 0) {
                lbl_no_data.setVisibility(View.GONE);
                img_select_all.setVisibility(View.VISIBLE);
            } else {
                lbl_no_data.setVisibility(View.VISIBLE);
            }
            // A new adapter wraps the shared list itself, so later changes to its items show after
            // notifyDataSetChanged.
            phoneDocumentAdapter = new PhoneDocumentAdapterOther(PhoneDocumentScannerActivity.this, HomeActivity.imageDataArrayList);
            rv_docs.setAdapter(phoneDocumentAdapter);
        }
    }

    /**
     * Order matters: mkdir makes only one level, so the app folder must exist before the docs
     * folder can be created inside it.
     */
    private void createFolder() {
        Sdcard_aval = isRemovableSDCardAvailable();
        // When Sdcard_aval is null, string concatenation puts the text "null" at the start of the
        // path.
        mediaStorageDir = new File(Sdcard_aval + "/" + getString(R.string.app_name));
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdir();
        }

        mediaStorageDir_doc = new File(mediaStorageDir + "/" + getString(R.string.folder_docs));
        if (!mediaStorageDir_doc.exists()) {
            mediaStorageDir_doc.mkdir();
        }
    }

    @Override
    public void onBackPressed() {
        // The system back handling runs first, and BackScreen then sets the open-ad flag and
        // applies the exit transition.
        super.onBackPressed();
        BackScreen();
    }

    private void BackScreen()
    {
        // Raises a shared flag read by eu_consent_Helper before this screen finishes.
        eu_consent_Helper.is_show_open_ad = true;
        finish();
        AppConstants.overridePendingTransitionExit(this);
    }

    /**
     * Both branches set the count, so a hidden button also shows 0 when it is next made visible.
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

    // Scans the top-level folders of external storage for document files
    public ArrayList<String> getFilePaths() {
        // The images query serves only as a gate: with a null cursor, dirList stays empty and
        // nothing is scanned.
        Uri allImagesuri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        String[] projection = {MediaStore.MediaColumns.DATA};
        // TreeSet sorts paths by string order, so folders are scanned alphabetically and matched
        // items get ids in that order.
        SortedSet<String> dirList = new TreeSet<String>();
        ArrayList<String> paths = new ArrayList<String>();

        String[] directories = null;
        if (allImagesuri != null) {
            cursor = getContentResolver().query(allImagesuri, projection, null, null, null);
        }
        File rootDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        // The storage root is listed even when the images query returns no rows, so documents are
        // found on a phone without pictures. Each row lists the same root again, and the TreeSet
        // keeps each path once in sorted order.
        if (cursor != null) {
            do {
                File listFile[] = rootDir.listFiles();
                if (listFile != null) {
                    for (File file : listFile) {
                        dirList.add(file.getPath());
                    }
                }
            } while (cursor.moveToNext());
            // Copied to an array so the loop below can walk the sorted folders by index.
            directories = new String[dirList.size()];
            dirList.toArray(directories);
            cursor.close();
        }

        // Only entries one level under the storage root are searched; files lying directly in the
        // root are plain files, listFiles returns null for them, and they are skipped.
        if (dirList.size() > 0) {
            HomeActivity.imageDataArrayList.clear();
            for (int i = 0; i < dirList.size(); i++) {
                File imageDir = new File(directories[i]);
                File[] imageList = imageDir.listFiles();

                // Plain files and unreadable folders give null here and are passed over.
                if (imageList == null) {
                    continue;
                }
                for (File imagePath : imageList) {
                    try {
                        if (imagePath.isDirectory()) {
                            imagePath.listFiles();
                        }

                        // Matching uses contains, not endsWith, and only all-lowercase or
                        // all-uppercase forms: "a.docx" also matches ".doc", "x.pdf.bak" matches,
                        // "Report.Pdf" does not, and a folder whose name contains one of these
                        // forms is added too.
                        if (imagePath.getName().contains(".pdf")
                                || imagePath.getName().contains(".PDF")
                                || imagePath.getName().contains(".doc")
                                || imagePath.getName().contains(".DOC")
                                || imagePath.getName().contains(".docx")
                                || imagePath.getName().contains(".DOCX")
                                || imagePath.getName().contains(".xlsx")
                                || imagePath.getName().contains(".XLSX")
                                || imagePath.getName().contains(".ppt")
                                || imagePath.getName().contains(".PPT")
                                || imagePath.getName().contains(".xls")
                                || imagePath.getName().contains(".XLS")
                                || imagePath.getName().contains(".epub")
                                || imagePath.getName().contains(".EPUB")
                                || imagePath.getName().contains(".txt")
                                || imagePath.getName().contains(".TXT")
                                || imagePath.getName().contains(".vcf")
                                || imagePath.getName().contains(".VCF")
                        ) {

                            String path = imagePath.getAbsolutePath();
                            paths.add(path);
                            ImageData data = new ImageData();
                            // With folders scanned in sorted order, a folder holding "a.pdf" and
                            // "b.txt" gives ids 0 and 1 if no earlier folder matched.
                            data.setId(count);
                            data.setPath(path);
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
        return paths;
    }

    /**
     * The result depends only on getExternalFilesDirs: it is the path of its second entry, or null
     * when there is no such entry or it is null.
     */
    public String isRemovableSDCardAvailable() {

        final String FIRST_SD_CARD_DIRECTORY = "SECONDARY_STORAGE", SECOND_SD_CARD_DOCOMO = "EXTERNAL_STORAGE_DOCOMO", SECOND_SD_CARD_SIDE = "EXTERNAL_SDCARD_STORAGE"
                , SECOND_SD_CARD_SONY = "EXTERNAL_SD_STORAGE", SECOND_SD_CARD_SAMSUNG = "EXTERNAL_STORAGE";

        String first_external = System.getenv(FIRST_SD_CARD_DIRECTORY);
        String docomo = System.getenv(SECOND_SD_CARD_DOCOMO);
        String side = System.getenv(SECOND_SD_CARD_SIDE);
        String sony = System.getenv(SECOND_SD_CARD_SONY);
        String samsung = System.getenv(SECOND_SD_CARD_SAMSUNG);
        String SD_CARD = null;

        Map<Integer, String> external_sdcard = new HashMap<Integer, String>();
        external_sdcard.put(0, first_external);
        external_sdcard.put(1, docomo);
        external_sdcard.put(2, side);
        external_sdcard.put(3, sony);
        external_sdcard.put(4, samsung);

        File[] dirs;

        // getExternalFilesDirs needs KitKat, so on older releases the method returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dirs = getExternalFilesDirs(null);
        } else {
            dirs = null;
        }

        int size = external_sdcard.size();
        // Each of the five passes assigns the same value, so the answer matches a single pass.
        for (int i = 0; i < size; i++) {
            // The second external files dir, when present, lies on the removable card
            if ((dirs != null) && (dirs.length > 1) && (dirs[1] != null))
                SD_CARD = dirs[1].getAbsolutePath();
            else
                SD_CARD = null;
        }
        return SD_CARD;
    }

    /**
     * With REMOVE_ADS set or no connection, the banner area is hidden. An EEA user without a
     * stored consent choice goes to the consent flow; anyone else goes on to AdsProcess.
     */
    private void AdMobConsent()
    {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false))
        {
            Boolean isOnline = eu_consent_Class.isOnline(this);
            if (isOnline)
            {
                if(FastSave.getInstance().getBoolean("EEA_USER", false))
                {
                    if(FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false))
                    {
                        AdsProcess();
                    }
                    else
                    {
                        // No banner is loaded on this path; loading waits for a later resume once
                        // ADS_CONSENT_SET has been stored.
                        eu_consent_Class.DoConsentProcess(PhoneDocumentScannerActivity.this, PhoneDocumentScannerActivity.this);
                    }
                }
                else
                {
                    AdsProcess();
                }
            }
            else
            {
                HideViews();
            }
        }
        else
        {
            HideViews();
        }
    }

    private void AdsProcess()
    {
        // A banner loads only when this stored flag is true; its default of false hides the ad
        // area.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false))
        {
            LoadAdMobBannerAd();
        }
        else
        {
            HideViews();
        }
    }

    ////////////****************************************************************** ADS Process Start *************************************************************************************************
    private void HideViews()
    {
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAdMobBannerAd() {
        Bundle extras = new Bundle();
        // "npa" set to "1" is the AdMob extra for non-personalised ads; it is attached only when
        // SHOW_NON_PERSONALIZE_ADS is set.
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

        // A new AdView is made on every call, which comes from each resume.
        AdView adView = new AdView(this);
        adView.setAdSize(getAdSize());
        adView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
        adView.loadAd(banner_adRequest);
        // Removing old views first keeps repeated resumes from stacking banners in the container.
        rel_ad_layout.removeAllViews();
        rel_ad_layout.addView(adView);
    }

    /**
     * Asks for an anchored adaptive banner as wide as the screen in dp, e.g. 360 dp on a 360 dp
     * screen, with the height chosen by the ads library.
     */
    private AdSize getAdSize() {
        Configuration configuration = getResources().getConfiguration();
        int screenWidthDp = configuration.screenWidthDp;
        int adWidth = screenWidthDp;

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    ////////////********************************************************************** AdMob Banner Ad End *************************************************

    /**
     * Sends the selected files through the system Bluetooth app.
     */
    public void sendfile() {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        // The wildcard type lets PDFs, text files and other kinds go in one intent.
        intent.setType("*/*");

        ArrayList<Uri> imageUris = new ArrayList<Uri>();

        boolean found = false;
        List<ImageData> listOfImages = HomeActivity.imageDataArrayList2;

        // Reads the shared selection; the button that leads here is visible only when it holds at
        // least one item.
        for (int i = 0; i < listOfImages.size(); i++) {
            String fileName = new File(listOfImages.get(i).getPath()).getName();
            // The authority must match the FileProvider declared for this package, and
            // getUriForFile throws IllegalArgumentException for a path outside the provider's
            // configured roots.
            imageUris.add(FileProvider.getUriForFile(this, getPackageName() + ".provider", (new File(listOfImages.get(i).getPath()))));
        }

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        // Without this grant the receiving app could not open the content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Target the Bluetooth share activity directly
        List<ResolveInfo> resInfoList = this.getPackageManager().queryIntentActivities(intent, 0);
        // When no activity accepts the intent, the method returns with no message.
        if (resInfoList.size() > 0) {
            String packageName = null;
            String className = null;
            for (ResolveInfo resInfo : resInfoList) {
                packageName = resInfo.activityInfo.packageName;
                // The first activity from the Bluetooth package is chosen, and the loop stops
                // there so packageName and className refer to that match.
                if (packageName.equals("com.android.bluetooth")) {
                    className = resInfo.activityInfo.name;
                    found = true;
                    break;// found
                }
            }
            if (!found) {
                Toast.makeText(this, "Bluetooth havn't been found",
                        Toast.LENGTH_LONG).show();
            } else {
                // Naming the class sends the intent straight to Bluetooth with no chooser shown.
                intent.setClassName(packageName, className);
                startActivity(intent);
            }
        }
    }
}
