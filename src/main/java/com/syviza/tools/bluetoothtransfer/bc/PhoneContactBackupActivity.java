/*
 * Backs up the phone's contacts as vCard text and lists the backup file names for restore.
 * onCreate calls createFolder to resolve the contact folder, lists the names already there, and
 * wires the backup button. A click on that button shows a progress layout, waits three seconds on
 * the main thread, runs contactBackup, and rebuilds the list. contactBackup opens the shared
 * mFileOutputStream, then getVcardString walks the contacts cursor and has writeVcard append each
 * vCard to that stream before closing it, and copyFile then copies the finished file into the
 * listed folder. Each resume runs the consent check that loads a banner and an interstitial;
 * closing the interstitial finishes the screen.
 */
package com.syviza.tools.bluetoothtransfer.bc;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.syviza.tools.bluetoothtransfer.bc.adapter.PhoneContactAdapter;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes all phone contacts into a timestamped .vcf file under primary external storage, copies it
 * to the contact folder on the volume chosen by isRemovableSDCardAvailable (primary external
 * storage without a card), and lists the file names found there.
 */
public class PhoneContactBackupActivity extends AppCompatActivity {
    /**
     * mediaStorageDir and mediaStorageDir2 are the app folder on primary storage and its sdbackup
     * subfolder, where each .vcf is first written. mediaStorageDir1 and mediaStorageDir_cont are
     * the app and contact folders on the chosen volume, and the list shows the contents of
     * mediaStorageDir_cont.
     */
    File mediaStorageDir, mediaStorageDir1, mediaStorageDir_cont, dest_back, source_back, mediaStorageDir2;
    RecyclerView list_restore;
    Cursor cursor;
    /**
     * Names of the files in mediaStorageDir_cont, in the order listFiles returned them. Java does
     * not guarantee any order.
     */
    ArrayList<String> contact_array;
    ImageView btn_addbackup;
    /**
     * Shared by three methods: contactBackup opens it, writeVcard writes to it, and getVcardString
     * closes it.
     */
    FileOutputStream mFileOutputStream=null;
    PhoneContactAdapter phoneContactAdapter;
    /**
     * Collects the text of every vCard read while this activity lives, across all backups made in
     * that time.
     */
    ArrayList<String> contactList;
    String vfile;
    RelativeLayout rel_anim;
    public static String Sdcard_aval;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_scanner);

        contact_array=new ArrayList<String>();
        contactList = new ArrayList<String>();

        list_restore = findViewById(R.id.rv_contacts_backup);
        list_restore.hasFixedSize();
        list_restore.setLayoutManager(new LinearLayoutManager(this));

        // Must run before the listFiles calls on mediaStorageDir_cont below and in the click
        // handler, which would otherwise dereference a null field.
        createFolder();
        mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name));

        rel_anim=findViewById(R.id.rel_anim);

        btn_addbackup= findViewById(R.id.img_backup);
        btn_addbackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rel_anim.setVisibility(View.VISIBLE);
                Handler handler = new Handler();
                // The Handler is bound to the main thread, so after the 3000 ms delay the backup
                // and the copy run on the main thread. The progress layout therefore stays up for
                // at least three seconds.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The list is rebuilt from the directory after each backup, so the old
                        // names are dropped first to avoid duplicates.
                        contact_array.clear();
                        contactBackup();
                        File[] AllFiles = mediaStorageDir_cont.listFiles();
                        if (AllFiles != null) {
                            for(int i = 0; i< AllFiles.length; i++){
                                String file_Name = AllFiles[i].getName();
                                contact_array.add(file_Name);
                            }
                        }
                        {
                            phoneContactAdapter=new PhoneContactAdapter(PhoneContactBackupActivity.this,contact_array);
                            list_restore.setAdapter(phoneContactAdapter);
                        }
                        rel_anim.setVisibility(View.GONE);
                    }
                },3000);
            }
        });

        File[] AllFiles = mediaStorageDir_cont.listFiles();
        // If the folder is empty or cannot be listed, only a toast appears and no adapter is
        // attached.
        if (AllFiles != null && AllFiles.length > 0) {
            for (int i = 0; i < AllFiles.length; i++) {

                String file_Name = AllFiles[i].getName();
                contact_array.add(file_Name);
            }
            {
                phoneContactAdapter = new PhoneContactAdapter(PhoneContactBackupActivity.this, contact_array);
                list_restore.setAdapter(phoneContactAdapter);
            }
        }
        else {
            Toast.makeText(this, "No Backup Available", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns quietly when the source is missing. FileOutputStream truncates destFile first, and
     * transferFrom copies source.size() bytes starting at position 0. The progress layout is
     * hidden only when the copy reaches its end.
     */
    private void copyFile(File sourceFile, File destFile) throws IOException {
        if (!sourceFile.exists()) {
            return;
        }
        FileChannel source = new FileInputStream(sourceFile).getChannel();
        FileChannel destination = new FileOutputStream(destFile).getChannel();
        if (destination != null && source != null) {
            destination.transferFrom(source, 0, source.size());
        }
        if (source != null) {
            source.close();
        }
        if (destination != null) {
            destination.close();
        }
        rel_anim.setVisibility(View.GONE);
    }

    /**
     * Builds "<volume>/<app name>/<contact folder>", creating the parent before the child because
     * mkdir makes only one level. Without a card the volume is primary external storage.
     */
    private void createFolder() {
        Sdcard_aval=isRemovableSDCardAvailable();
        // Without a second storage volume, the folders go under primary external storage.
        mediaStorageDir1 = new File((Sdcard_aval != null ? Sdcard_aval : Environment.getExternalStorageDirectory().toString()) + "/" + getString(R.string.app_name));
        if(!mediaStorageDir1.exists()){
            mediaStorageDir1.mkdir();
        }
        mediaStorageDir_cont = new File(mediaStorageDir1 + "/" + getString(R.string.folder_contact));
        if(!mediaStorageDir_cont.exists()){
            mediaStorageDir_cont.mkdir();
        }
    }

    /**
     * Every pass of the loop makes the same check. The result is the second entry of
     * getExternalFilesDirs when there are at least two non-null entries, and null otherwise.
     */
    public String isRemovableSDCardAvailable() {
        final String SECONDARY_STORAGE = System.getenv("SECONDARY_STORAGE");
        final String EXTERNAL_STORAGE_DOCOMO = System.getenv("EXTERNAL_STORAGE_DOCOMO");
        final String EXTERNAL_SDCARD_STORAGE = System.getenv("EXTERNAL_SDCARD_STORAGE");
        final String EXTERNAL_SD_STORAGE = System.getenv("EXTERNAL_SD_STORAGE");
        final String EXTERNAL_STORAGE = System.getenv("EXTERNAL_STORAGE");

        Map<Integer, String> possibleSdCard = new HashMap<Integer, String>();
        possibleSdCard.put(0, SECONDARY_STORAGE);
        possibleSdCard.put(1, EXTERNAL_STORAGE_DOCOMO);
        possibleSdCard.put(2, EXTERNAL_SDCARD_STORAGE);
        possibleSdCard.put(3, EXTERNAL_SD_STORAGE);
        possibleSdCard.put(4, EXTERNAL_STORAGE);

        File[] storageDirs = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            storageDirs = getExternalFilesDirs(null);
        }

        String path = null;
        for (int j = 0; j < possibleSdCard.size(); j++) {
            if (storageDirs != null) {
                if (storageDirs.length > 1) {
                    if (storageDirs[1] != null) {
                        path = storageDirs[1].getAbsolutePath();
                    }
                }
            }
        }
        return path;
    }

    /**
     * Creates "<primary external>/<app name>/sdbackup", opens a fresh .vcf there named from the
     * current time, fills it and copies it to the listed contact folder. Backups in the same second
     * get the same name and the later one replaces the earlier.
     */
    private void contactBackup() {
        // The working copy always goes on primary external storage, whichever volume createFolder
        // chose.
        mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name));
        if(!mediaStorageDir.exists()){
            mediaStorageDir.mkdir();
        }
        mediaStorageDir2= new File(mediaStorageDir + "/sdbackup");
        if(!mediaStorageDir2.exists()){
            mediaStorageDir2.mkdir();
        }
        if (!mediaStorageDir2.exists()) {
            mediaStorageDir2.mkdir();
        }

        Date currDate = new Date();
        // The pattern has second resolution and includes a space and colons, and those characters
        // become part of the file name.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        vfile = simpleDateFormat.format(currDate) + "_contacts" + ".vcf";

        source_back = new File(mediaStorageDir2 + "/" + vfile);
        Log.e("internal :", source_back.toString());
        // dest_back keeps the same file name, so the copy in the contact folder matches the
        // working file one for one.
        dest_back = new File(mediaStorageDir_cont + "/" + source_back.getName());
        Log.e("external :", dest_back.toString());
        String vFile = mediaStorageDir2.toString() + "/" + vfile;

        File f = new File(vFile);
        try {
            // An existing file of the same name is deleted and recreated. If an IOException
            // occurs, mFileOutputStream keeps its previous value and getVcardString still runs
            // with it.
            if (!f.exists()) {
                f.createNewFile();
            } else if (f.exists()) {
                f.delete();
                f.createNewFile();
            }
            // false opens the file for overwrite rather than append.
            mFileOutputStream = new FileOutputStream(vFile, false);
        } catch (IOException e1) {
            e1.printStackTrace();

        }
        // getVcardString writes every contact and closes the stream. The copy has to come after
        // that close so all written bytes are in the source file.
        getVcardString();
        try {
            copyFile(source_back, dest_back);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Contacts.CONTENT_URI has one row per contact, so each contact is written once, with or
     * without a phone number.
     */
    private void getVcardString() {
        // A null projection returns all columns, which includes LOOKUP_KEY for writeVcard.
        cursor = getContentResolver()
                .query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        // With no contacts, the backup file stays empty but is still closed and copied.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                int count = contactList.size();
                writeVcard(cursor);
                // writeVcard adds no entry for a row whose vCard it could not read.
                if (contactList.size() > count)
                    Log.d("TAG", "Contact " + (i + 1) + "VcF String is" + contactList.get(count));
                cursor.moveToNext();
            }

        } else {
            Log.d("TAG", "No Contacts in Your Phone");
        }
        try {
            // The shared stream is closed only here, after all rows are processed. It is null when
            // the first backup file could not be opened.
            if (mFileOutputStream != null)
                mFileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the full vCard for this row's lookup key from CONTENT_VCARD_URI, keeps it in
     * contactList, appends its bytes to the open backup stream and closes what it read. Any
     * exception is logged and the row is skipped.
     */
    public void writeVcard(Cursor cursor) {

        // LOOKUP_KEY identifies the contact for CONTENT_VCARD_URI, which returns that contact's
        // full vCard.
        String lookupKey = cursor.getString(cursor
                .getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
        try {
            // If openAssetFileDescriptor returns null, the NullPointerException that follows is
            // caught below and the row is skipped.
            FileInputStream fis = this
                    .getContentResolver()
                    .openAssetFileDescriptor(uri, "r")
                    .createInputStream();
            byte[] bytes = readBytes(fis);
            // readBytes has already consumed the stream, so this read returns -1 and leaves bytes
            // unchanged.
            fis.read(bytes);
            String vCard = new String(bytes);
            contactList.add(vCard);
            // The vCard is added to contactList before this write. If the stream is null, the
            // NullPointerException is caught and the text is kept in the list but not in the file.
            mFileOutputStream.write(vCard.getBytes());
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads to the end of the stream in chunks of up to 1024 bytes. For example, a 2500-byte vCard
     * may arrive as 1024, 1024 and 452 bytes, and then -1 ends the loop.
     */
    public byte[] readBytes(InputStream inputStream) throws IOException {

        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }

        return byteBuffer.toByteArray();
    }

    /**
     * Opens a .vcf with the MIME type MimeTypeMap gives for "vcf". If one of the activities that
     * resolve the intent is ImportVCardActivity in com.android.contacts, the intent is pinned to
     * that package; otherwise the system picks a handler. Every exception, including one from
     * startActivity, is ignored.
     */
    private void openBackup(File file) {
        try {
            String extension = "vcf";
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String type = mime.getMimeTypeFromExtension(extension);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), type);
            try {
                PackageManager pm = getPackageManager();
                if (pm != null) {
                    List<ResolveInfo> resInfos = pm.queryIntentActivities(
                            intent, 0);
                    if (resInfos != null) {
                        for (ResolveInfo resInfo : resInfos) {
                            ActivityInfo activityInfo = resInfo.activityInfo;
                            if (activityInfo != null) {
                                String pkgName = activityInfo.packageName;
                                String className = activityInfo.name;
                                if ((pkgName != null)
                                        && pkgName
                                        .equals("com.android.contacts")
                                        && (className != null)
                                        && className
                                        .contains("ImportVCardActivity")) {
                                    intent.setPackage(pkgName);
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception localException) {
        }

    }

    @Override
    public void onResume()
    {
        try {
            // The ad check runs on every resume, so LoadAd can replace the banner and the
            // interstitial many times.
            super.onResume();

            //------------------ Show Ads if its needed ------
            activity = PhoneContactBackupActivity.this;
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    AdMobConsent();
                }
            });
            //------------------ Show Ads if its needed ------
        }
        catch(Exception e){
            e.toString();
        }
    }

    //---------------- Check for Admob Consent ----------------------
    public static Activity activity;

    private void AdMobConsent()
    {
        // Same decision tree as in the other screens. Only a consented or non-EEA user with
        // GOOGLE_PLAY_STORE_USERS_ONLY set reaches LoadAd.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false))
        {
            if (eu_consent_Class.isOnline(PhoneContactBackupActivity.this))
            {
                if (FastSave.getInstance().getBoolean("EEA_USER",false))
                {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET",false))
                    {
                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY",false))
                        {
                            LoadAd ();
                        }
                        else
                        {
                            Hide_Ad_Layout ();
                        }
                    }
                    else
                    {
                        eu_consent_Class.DoConsentProcess(PhoneContactBackupActivity.this, activity);
                    }
                }
                else
                {
                    if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false))
                    {
                        LoadAd ();
                    }
                    else
                    {
                        Hide_Ad_Layout ();
                    }
                }
            }
            else
            {
                Hide_Ad_Layout ();
            }
        }
        else
        {
            Hide_Ad_Layout ();
        }
    }

    /**
     * Hiding leaves any AdView added earlier inside the layout, but that AdView is no longer
     * visible.
     */
    private void Hide_Ad_Layout() {
        rel_ad_layout=findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }
    //---------------- Check for Admob Consent ----------------------

    //----------------- Show Ads ---------------------
    RelativeLayout rel_ad_layout;
    AdRequest banner_adRequest;
    /**
     * admob_interstitial stays null unless LoadAd has run, and ShowInterstitialAd relies on that.
     */
    InterstitialAd admob_interstitial;
    AdRequest interstitial_adRequest;

    private void LoadAd()
    {
        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            // The same non-personalized extra is used for both the banner request and the
            // interstitial request.
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                banner_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else {
                banner_adRequest = new AdRequest.Builder().build();

                interstitial_adRequest = new AdRequest.Builder().build();
            }

            AdView mAdView = new AdView(PhoneContactBackupActivity.this);
            mAdView.setAdSize(getAdSize());
            mAdView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);

            mAdView.loadAd(banner_adRequest);
            RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rel_ad_layout = findViewById(R.id.ad_layout);
            rel_ad_layout.removeAllViews();
            rel_ad_layout.addView(mAdView, adParams);

            // Each LoadAd builds a new interstitial and starts loading it. The listener is
            // attached after loadAd.
            admob_interstitial = new InterstitialAd(PhoneContactBackupActivity.this);
            admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);

            admob_interstitial.loadAd(interstitial_adRequest);

            admob_interstitial.setAdListener(new AdListener()
            {
                @Override
                public void onAdFailedToLoad(int errorCode)
                {
                }

                @Override
                public void onAdLoaded()
                {
                }

                @Override
                public void onAdClosed()
                {
                    // Closing the interstitial finishes the screen, which is how
                    // ShowInterstitialAd's show path ends.
                    super.onAdClosed();

                    BackScreen ();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AdSize getAdSize()
    {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // dp width = pixels / density, truncated. For example, 1440 px at density 3.5 gives 411.4,
        // which becomes 411.
        int adWidth = (int)(widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(PhoneContactBackupActivity.this, adWidth);
    }
    //----------------- Show Ads ---------------------

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed finishes the activity. BackScreen then removes the exit animation.
        super.onBackPressed();

        BackScreen ();
    }

    /**
     * Shows the interstitial ad if it is loaded, otherwise closes the screen.
     */
    private void ShowInterstitialAd () {

        // The interstitial is null when the consent check never reached LoadAd, for example when
        // ads are removed or the device is offline.
        if(admob_interstitial != null)
        {
            if (admob_interstitial.isLoaded())
            {
                admob_interstitial.show();
            }
            else
            {
                BackScreen ();
            }
        }
        else
        {
            BackScreen ();
        }
    }

    /**
     * Closes this screen without a transition animation.
     */
    private void BackScreen () {

        // Passing 0 for both animations makes the screen close with no transition.
        PhoneContactBackupActivity.this.finish();
        PhoneContactBackupActivity.this.overridePendingTransition(0, 0);
    }
}
