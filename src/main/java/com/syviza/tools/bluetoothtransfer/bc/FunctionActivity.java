/*
 * Runs the home menu that sends the user to the image, video, audio, contact or document screens,
 * and shows a native ad under consent rules. onCreate calls findID, which binds the cards, calls
 * createFolder to prepare the storage directories, wires each card to a launcher method, and shows
 * or hides the menu depending on whether removable storage exists. Each launcher clears
 * HomeActivity's two shared static lists before starting its screen. On every onResume,
 * AdMobConsent reads FastSave flags and either hides the ad area or goes through LoadAd,
 * LoadUnifiedNativeAd and PopulateUnifiedNativeAdView to fill it.
 */
package com.syviza.tools.bluetoothtransfer.bc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;

public class FunctionActivity extends AppCompatActivity {
    /**
     * Not assigned anywhere in this class, so it still holds null when AdMobConsent passes it to
     * eu_consent_Class.DoConsentProcess.
     */
    Activity home_activity = null;
    /**
     * Written by createFolder; true only when external storage reports MEDIA_MOUNTED at that
     * moment.
     */
    boolean isPresent;
    /**
     * Set by createFolder to either shared-storage folders or app-private getDir folders,
     * depending on isPresent.
     */
    File dir_images, dir_video, dir_audio, dir_doc, dir_app;
    //Find ID
    CardView card_images, card_videoes, card_audioes, card_contact, card_docs;
    /**
     * Container of the feature cards; findID makes it VISIBLE or GONE from the result of
     * externalMemoryAvailable.
     */
    RelativeLayout rltv_function;

    /**
     * Keeps the most recent ad handed to PopulateUnifiedNativeAdView.
     */
    UnifiedNativeAd unified_native_ad;
    /**
     * Rebuilt on each LoadUnifiedNativeAd call, with or without the non-personalized extras.
     */
    AdRequest native_ad_request;
    /**
     * Looked up again in both Hide_Ad_Layout and LoadAd, so it holds a value only once onResume
     * has run.
     */
    RelativeLayout rel_native_ad;

    ////////////////////////////////////////////////////////////////////////////////////////         Override Main...
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function);
        // Installs a VM policy with no checks enabled, replacing any VM policy set earlier in the
        // process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        // Must follow setContentView, because findViewById in findID looks up views in the
        // inflated layout.
        findID();
    }


    ////////////////////////////////////////////////////////////////////////////////////         findID()...
    private void findID(){
        rltv_function = findViewById(R.id.rltv_function);
        card_images = findViewById(R.id.card_images);
        card_videoes = findViewById(R.id.card_videoes);
        card_audioes = findViewById(R.id.card_audioes);
        card_contact = findViewById(R.id.card_contact);
        card_docs = findViewById(R.id.card_docs);


        ///////////////////////////////////////////////////////////                        Create Folder...
        createFolder();


        ////////////////////////////////////////////////////////////////////////////////////         Image Folder Click Event...
        card_images.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagescanScreen();
            }
        });

        ////////////////////////////////////////////////////////////////////////////////////         Video Folder Click Event...
        card_videoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                VideoscanScreen();
            }
        });

        ////////////////////////////////////////////////////////////////////////////////////         Music Folder Click Event...
        card_audioes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                AudioscanScreen();
            }
        });


        ////////////////////////////////////////////////////////////////////////////////////         Contact Click Event...
        card_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                ContactscanScreen();
            }
        });


        ////////////////////////////////////////////////////////////////////////////////////         Document Folder Click Event...
        card_docs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                DocumentscanScreen();
            }
        });


        // Both values are only logged; the visibility decision below relies on
        // externalMemoryAvailable instead.
        Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        Boolean isSDSupportedDevice = Environment.isExternalStorageRemovable();
        Log.e("isSDPresent", "" + isSDPresent);
        Log.e("isSDSupportedDevice", "" + isSDSupportedDevice);
        // Example: a device with only built-in storage gets one entry from getExternalFilesDirs,
        // so the menu is hidden and the "not present" toast appears.
        if (externalMemoryAvailable(this)) {
            rltv_function.setVisibility(View.VISIBLE);
            Toast.makeText(this, "SD Card is present..", Toast.LENGTH_LONG).show();
        } else {
            rltv_function.setVisibility(View.GONE);
            Toast.makeText(this, "SD Card is not present..", Toast.LENGTH_LONG).show();
        }
    }


    ///////////////////////////////////////////////////////////                        createFolder()...
    private void createFolder(){
        // Chooses between shared external storage and internal private storage for every folder
        // that follows.
        isPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        if (isPresent) {

            // The app-name folder under the external storage root; the four media folders below
            // are nested inside it.
            dir_app = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
            if (!dir_app.exists()) {
                dir_app.mkdirs();
            }


            // Path shape is root/app_name/folder_img, built from string resources; mkdirs also
            // creates any missing parent.
            dir_images = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/" + getString(R.string.folder_img));
            if (!dir_images.exists()) {
                dir_images.mkdirs();
            }

            dir_video = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/" + getString(R.string.folder_video));
            if (!dir_video.exists()) {
                dir_video.mkdirs();
            }

            dir_audio = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/" + getString(R.string.folder_audio));
            if (!dir_audio.exists()) {
                dir_audio.mkdirs();
            }

            dir_doc = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/" + getString(R.string.folder_docs));
            if (!dir_doc.exists()) {
                dir_doc.mkdirs();
            }

        } else {


            // With no mounted storage, each folder becomes an app-private directory that getDir
            // creates if absent; these are siblings, not nested under dir_app.
            dir_app = getDir(getString(R.string.app_name),
                    MODE_PRIVATE);

            dir_images = getDir(getString(R.string.folder_img),
                    MODE_PRIVATE);
            dir_video = getDir(getString(R.string.folder_video),
                    MODE_PRIVATE);
            dir_audio = getDir(getString(R.string.folder_audio),
                    MODE_PRIVATE);
            dir_doc = getDir(getString(R.string.folder_docs),
                    MODE_PRIVATE);
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////         ImagescanScreen()...
    private void ImagescanScreen() {
        // Both static lists belong to HomeActivity and are shared across screens; emptying them
        // first means the next screen starts with no leftover entries from a previous scan.
        HomeActivity.imageDataArrayList2.clear();
        HomeActivity.imageDataArrayList.clear();
        Intent intent = new Intent(this, ImageScanActivityOther.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }


    ////////////////////////////////////////////////////////////////////////////////////         VideoscanScreen()...
    private void VideoscanScreen() {
        HomeActivity.imageDataArrayList2.clear();
        HomeActivity.imageDataArrayList.clear();
        Intent intent = new Intent(this, VideoScannerActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }


    ////////////////////////////////////////////////////////////////////////////////////         AudioscanScreen()...
    private void AudioscanScreen() {
        HomeActivity.imageDataArrayList2.clear();
        HomeActivity.imageDataArrayList.clear();
        Intent intent = new Intent(this, AudioScannerActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Same pattern as the other launchers: clear the shared lists, start the screen, then suppress
     * the transition animation with zero resources.
     */
    private void ContactscanScreen() {
        HomeActivity.imageDataArrayList2.clear();
        HomeActivity.imageDataArrayList.clear();
        Intent intent = new Intent(this, ContactBackupActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    ////////////////////////////////////////////////////////////////////////////////////         DocumentscanScreen()...
    private void DocumentscanScreen() {
        HomeActivity.imageDataArrayList2.clear();
        HomeActivity.imageDataArrayList.clear();
        Intent intent = new Intent(this, DocumentScannerActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }



    // A second external files dir means a removable storage (SD card) is mounted.
    public static boolean externalMemoryAvailable(Activity context) {
        // Returns one directory per storage volume; an entry can be null when that volume is not
        // currently available.
        File[] storages = ContextCompat.getExternalFilesDirs(context, null);
        // Requires a second volume and non-null entries for both the first and second; a
        // single-element array gives false.
        return storages.length > 1 && storages[0] != null && storages[1] != null;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, so returning to this screen repeats the consent check and
        // requests a new ad.
        AdMobConsent();
    }

    private void AdMobConsent() {
        // Decision order: if ads are removed or the device is offline, hide; EEA users without
        // consent go to the consent process; otherwise GOOGLE_PLAY_STORE_USERS_ONLY picks load or
        // hide. Example: REMOVE_ADS false, online, EEA_USER true, ADS_CONSENT_SET false leads to
        // DoConsentProcess and no ad load here.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (eu_consent_Class.isOnline(this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        // For consented EEA users and non-EEA users alike, an ad is requested only
                        // while this flag is true.
                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                            LoadAd();
                        } else {
                            Hide_Ad_Layout();
                        }
                    } else {
                        eu_consent_Class.DoConsentProcess(this, home_activity);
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
        // Looks the layout up each time, since rel_native_ad is not bound in findID.
        rel_native_ad = findViewById(R.id.ad_layout);
        rel_native_ad.setVisibility(View.GONE);
    }

    private void LoadAd() {
        // Any exception from the lookup or the request setup is printed and not rethrown, so
        // onResume carries on.
        try {
            rel_native_ad = findViewById(R.id.ad_layout);
            rel_native_ad.setVisibility(View.VISIBLE);
            LoadUnifiedNativeAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void LoadUnifiedNativeAd() {
        // The ad unit id comes from eu_consent_Helper.ad_mob_native_ad_id.
        AdLoader.Builder builder = new AdLoader.Builder(this, eu_consent_Helper.ad_mob_native_ad_id);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Runs on each successful load: inflate a fresh ad view, fill it, then replace
                // whatever the frame held before, so at most one ad view is shown.
                FrameLayout frameLayout = findViewById(R.id.native_ad_layout);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.native_ad_unified, null);
                PopulateUnifiedNativeAdView(unifiedNativeAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });
        // Video ads start with sound, since startMuted is false.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("Unified Native:", "Failed to load native ad!");
            }
        }).build();
        Bundle extras = new Bundle();
        // The "npa" = "1" extra is attached through AdMobAdapter only when
        // SHOW_NON_PERSONALIZE_ADS is true; otherwise a plain request is sent.
        extras.putString("npa", "1");
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            native_ad_request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            native_ad_request = new AdRequest.Builder().build();
        }
        adLoader.loadAd(native_ad_request);
    }

    private void PopulateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Stores the ad before the view is wired so the field refers to the ad now on screen.
        unified_native_ad = nativeAd;
        VideoController vc = nativeAd.getVideoController();
        // The end callback only calls the superclass, adding no behaviour of its own.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        View iconView = adView.findViewById(R.id.ad_app_icon);
        View headlineView = adView.findViewById(R.id.ad_headline);
        View bodyView = adView.findViewById(R.id.ad_body);
        View starRatingView = adView.findViewById(R.id.ad_stars);
        View priceView = adView.findViewById(R.id.ad_price);
        View storeView = adView.findViewById(R.id.ad_store);
        View advertiserView = adView.findViewById(R.id.ad_advertiser);
        View callToActionView = adView.findViewById(R.id.ad_call_to_action);
        // Registering each asset view with the ad view lets the SDK link those views to this ad
        // once setNativeAd runs.
        adView.setIconView(iconView);
        adView.setHeadlineView(headlineView);
        adView.setBodyView(bodyView);
        adView.setStarRatingView(starRatingView);
        adView.setPriceView(priceView);
        adView.setStoreView(storeView);
        adView.setAdvertiserView(advertiserView);
        adView.setCallToActionView(callToActionView);
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        ((TextView) headlineView).setText(nativeAd.getHeadline());
        ((TextView) bodyView).setText(nativeAd.getBody());
        ((Button) callToActionView).setText(nativeAd.getCallToAction());
        // Each optional asset is shown only when the ad supplies it; a missing icon is GONE, while
        // missing price, store, rating or advertiser views are set INVISIBLE.
        if (nativeAd.getIcon() == null) {
            iconView.setVisibility(View.GONE);
        } else {
            ((ImageView) iconView).setImageDrawable(nativeAd.getIcon().getDrawable());
            iconView.setVisibility(View.VISIBLE);
        }
        if (nativeAd.getPrice() == null) {
            priceView.setVisibility(View.INVISIBLE);
        } else {
            priceView.setVisibility(View.VISIBLE);
            ((TextView) priceView).setText(nativeAd.getPrice());
        }
        if (nativeAd.getStore() == null) {
            storeView.setVisibility(View.INVISIBLE);
        } else {
            storeView.setVisibility(View.VISIBLE);
            ((TextView) storeView).setText(nativeAd.getStore());
        }
        if (nativeAd.getStarRating() == null) {
            starRatingView.setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) starRatingView).setRating(nativeAd.getStarRating().floatValue());
            starRatingView.setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            advertiserView.setVisibility(View.INVISIBLE);
        } else {
            ((TextView) advertiserView).setText(nativeAd.getAdvertiser());
            advertiserView.setVisibility(View.VISIBLE);
        }
        // These assignments run after the checks above and override them: body, rating and
        // advertiser end up VISIBLE and store and price end up GONE, whatever the ad contained.
        bodyView.setVisibility(View.VISIBLE);
        starRatingView.setVisibility(View.VISIBLE);
        advertiserView.setVisibility(View.VISIBLE);
        storeView.setVisibility(View.GONE);
        priceView.setVisibility(View.GONE);
        // Called last, after every asset view is registered and filled, to bind the ad to the
        // view.
        adView.setNativeAd(nativeAd);
    }
}
