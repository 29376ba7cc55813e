/*
 * Offers three backup destinations (SD card, phone storage, existing backups), each of which asks
 * for storage permissions through Dexter, records the choice in clicked and then routes through
 * ShowInterstitialAd or straight to BackScreen. BackScreen is the single dispatcher that turns
 * clicked into either finish() or a navigation to FunctionActivity, PhoneBackupOptionActivity or
 * MyWorkActivity. Ad state comes from FastSave flags read in AdMobConsent on every onResume, which
 * either hides the ad container, starts the consent process or calls LoadAd. The interstitial's
 * close callback calls BackScreen again, so clicked must be set before the ad is shown.
 */
package com.syviza.tools.bluetoothtransfer.bc;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackupOptionActivity extends AppCompatActivity {

    /**
     * Reassigned on every onResume and handed to eu_consent_Class.DoConsentProcess as the host
     * activity.
     */
    public static Activity activity;
    RelativeLayout rltv_phone, rltv_card, rltv_mybackup;
    String Sdcard_aval;
    boolean sdcard_Aval;
    /**
     * Destination code read by BackScreen: 0 means leave this screen, 1 is the card flow, 2 the
     * phone flow and 3 the existing-backups flow.
     */
    int clicked = 0;


    RelativeLayout rel_ad_layout;
    /**
     * Stays null until LoadAd runs, so when ads are removed, the device is offline or consent is
     * pending, ShowInterstitialAd goes straight to BackScreen.
     */
    InterstitialAd admob_interstitial;
    AdRequest interstitial_adRequest, banner_adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_option);


        findID();


    }

    /**
     * Binds the three tiles and decides SD card availability once; a card inserted while this
     * screen is alive is not seen until the activity is recreated.
     */
    private void findID() {
        rltv_phone = findViewById(R.id.rltv_phone);
        rltv_card = findViewById(R.id.rltv_card);
        rltv_mybackup = findViewById(R.id.rltv_mybackup);

        rltv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionDilogPhone();
            }
        });

        Sdcard_aval = isRemovableSDCardAvailable();
        // The result counts as a card only if it is non-null, non-empty and not the literal text
        // "null"; otherwise the card tile only shows a dialog.
        if (Sdcard_aval != null && !Sdcard_aval.isEmpty() && !Sdcard_aval.equals("null")) {
            sdcard_Aval = true;
        } else {
            sdcard_Aval = false;

        }

        rltv_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sdcard_Aval) {
                    PermissionDilogStart();
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(BackupOptionActivity.this);

                    // Setting Dialog Message
                    alert.setMessage("Please Intert SD card")
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    // Create alert dialog
                    AlertDialog alertDialog = alert.create();

                    // Showing Alert Message
                    alertDialog.show();
                }


            }
        });

        rltv_mybackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionDilogMywork();
            }
        });
    }

    /**
     * Returns the absolute path of the second entry of getExternalFilesDirs(null), or null when
     * there is no second entry, it is null, or the API level is below KitKat and files stays null.
     * The environment values placed in the map do not affect the result.
     */
    public String isRemovableSDCardAvailable() {

        String Sdcard_pth = null;

        String secStore = System.getenv("SECONDARY_STORAGE");

        String secStoreDoco = System.getenv("EXTERNAL_STORAGE_DOCOMO");

        String sdcard = System.getenv("EXTERNAL_SDCARD_STORAGE");


        String externalstore = System.getenv("EXTERNAL_SD_STORAGE");

        String primaryStore = System.getenv("EXTERNAL_STORAGE");


        File[] files = null;
        Map<Integer, String> list = new HashMap();
        list.put(0, secStore);
        list.put(1, secStoreDoco);
        list.put(2, sdcard);
        list.put(3, externalstore);
        list.put(4, primaryStore);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            files = getExternalFilesDirs(null);
        }

        // The second external files dir, when present, lies on the removable card
        for (int i = 0; i < list.size(); i++) {

            if (files != null && files.length > 1 && files[1] != null) {

                    Sdcard_pth = files[1].getAbsolutePath();

            } else {
                Sdcard_pth = null;
            }
        }

        // Each pass of the loop repeats the same files check, so the value returned is the outcome
        // of that single check.
        return Sdcard_pth;


    }


    /**
     * Card tile flow; the other two permission methods differ only in the value stored in clicked.
     */
    private void PermissionDilogStart() {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {

                        // The report is not inspected, so the choice is recorded and navigation
                        // proceeds whether the permissions were granted or denied.
                        clicked = 1;
                        if (FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                            BackScreen();
                        } else {
                            ShowInterstitialAd();
                        }


                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues the request without showing a rationale, so the system
                        // permission dialog appears again directly.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    private void PermissionDilogPhone() {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        clicked = 2;
                        if (FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                            BackScreen();
                        } else {
                            ShowInterstitialAd();
                        }


                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    private void PermissionDilogMywork() {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {

                        clicked = 3;
                        if (FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                            BackScreen();
                        } else {
                            ShowInterstitialAd();
                        }


                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }


    /**
     * Each navigation helper empties the two static lists on HomeActivity before starting the next
     * screen. This activity is not finished, so Back returns here.
     */
    private void FunctionScreen() {
        HomeActivity.imageDataArrayList2.clear();
        HomeActivity.imageDataArrayList.clear();
        Intent intent = new Intent(this, FunctionActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }


    private void PhoneScreen() {
        HomeActivity.imageDataArrayList2.clear();
        HomeActivity.imageDataArrayList.clear();
        Intent intent = new Intent(BackupOptionActivity.this, PhoneBackupOptionActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    private void MyworkScreen() {
        HomeActivity.imageDataArrayList2.clear();
        HomeActivity.imageDataArrayList.clear();
        Intent intent = new Intent(BackupOptionActivity.this, MyWorkActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }


    /**
     * Re-runs the ad decision every time the screen becomes visible, which rebuilds the banner and
     * the interstitial after returning from a destination screen.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
            activity = BackupOptionActivity.this;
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
     * The decision order is: a REMOVE_ADS flag hides ads; no connection hides them; an EEA user
     * without stored consent triggers the consent process; otherwise GOOGLE_PLAY_STORE_USERS_ONLY
     * decides between LoadAd and hiding the container.
     */
    private void AdMobConsent() {

        if (FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            Hide_Ad_Layout();
        } else {

            if (eu_consent_Class.isOnline(BackupOptionActivity.this)) {   //Check Internet Connection


                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {  //  IF User From EEA Country

                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {  //  If Ad Consent Set

                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {  //  IF User Only PlaystoreUsers
                            LoadAd();
                        } else {  // IF User Not Only PlaystoreUsers
                            Hide_Ad_Layout();
                        }

                    } else {  //  ELse Ad Consent Not Set For EEA Country Then Do Consent Process

                        // No ad is loaded on this pass. admob_interstitial stays as it was, null
                        // on first entry, until a later onResume finds the consent flag set.
                        eu_consent_Class.DoConsentProcess(BackupOptionActivity.this, activity);
                    }

                } else {  //  User Is Not From EEA Country

                    if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {  //  IF User Only PlaystoreUsers
                        LoadAd();
                    } else {  // IF User Not Only PlaystoreUsers
                        Hide_Ad_Layout();
                    }

                }


            } else {  //  If No Internet Connection
                Hide_Ad_Layout();

            }


        }
    }

    /**
     * The container is looked up again here because this can run before LoadAd ever assigns
     * rel_ad_layout.
     */
    private void Hide_Ad_Layout() {

        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    /**
     * Builds both requests from the same personalization flag, puts a banner into ad_layout and
     * starts loading a fresh interstitial. Any exception is only printed, leaving the previous
     * interstitial, if any, in place.
     */
    private void LoadAd() {
        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");  //"0" for Personalized ads. "1" for Non Personalized Ads

            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                banner_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                banner_adRequest = new AdRequest.Builder().build();
                interstitial_adRequest = new AdRequest.Builder().build();
            }

            AdView adView = new AdView(this);
            // This screen uses a fixed medium rectangle; the adaptive size from getAdSize is not
            // applied here.
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
            adView.loadAd(banner_adRequest);
            RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            rel_ad_layout = findViewById(R.id.ad_layout);
            // Clearing first keeps repeated onResume calls from stacking several banners in the
            // container.
            rel_ad_layout.removeAllViews();
            rel_ad_layout.addView(adView, adParams);

            admob_interstitial = new InterstitialAd(this);
            admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);
            admob_interstitial.loadAd(interstitial_adRequest);
            // The listener is attached after loadAd has been called. Only the close event matters:
            // it calls BackScreen with whatever clicked holds at that moment.
            admob_interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    BackScreen();
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Converts the screen width from pixels to dp for an adaptive banner. For example, 1080 px at
     * density 3.0 gives 360 dp; the cast truncates any fraction.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * super.onBackPressed already finishes the activity, and BackScreen then calls finish again
     * and suppresses the exit animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The reset is required because a previous tile tap leaves clicked at 1 to 3. Without it,
        // BackScreen would open the last chosen screen instead of leaving.
        clicked = 0;
        BackScreen();
    }

    /**
     * A loaded interstitial defers navigation to its onAdClosed callback. If it is absent or not
     * yet loaded, navigation happens immediately, so the ad never blocks the flow.
     */
    private void ShowInterstitialAd() {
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
     * A clicked value outside 0 to 3 does nothing.
     */
    private void BackScreen() {

        if (clicked == 0) {

            finish();
            overridePendingTransition(0, 0);

        } else if (clicked == 1) {
            FunctionScreen();
        } else if (clicked == 2) {
            PhoneScreen();
        } else if (clicked == 3) {
            MyworkScreen();
        }

    }
}
