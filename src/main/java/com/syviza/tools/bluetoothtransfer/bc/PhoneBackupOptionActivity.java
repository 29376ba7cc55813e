/*
 * Shows a menu of six cards that each open a separate screen for images, apps, videos, audio,
 * contacts or documents, and on creation builds a folder tree under the path chosen by
 * isRemovableSDCardAvailable. Ad handling runs on every resume: AdMobConsent reads FastSave flags
 * and either hides the ad container or calls AdsProcess, which loads a medium-rectangle banner and
 * an interstitial. A back press uses the interstitial that the load callback stored: if one is
 * ready and the process is started, it is shown, and the screen closes when the ad is dismissed or
 * fails. In every other case BackScreen closes the screen at once.
 */
package com.syviza.tools.bluetoothtransfer.bc;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.appizona.yehiahd.fastsave.FastSave;
import com.syviza.tools.bluetoothtransfer.bc.apkshare.AppListActivity;
import com.syviza.tools.bluetoothtransfer.bc.cshare.AllContactActivity;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import spencerstudios.com.bungeelib.Bungee;

public class PhoneBackupOptionActivity extends AppCompatActivity {
    /**
     * Filled by createFolder: mediaStorageDir is the root, and each other field is one of its
     * subfolders, except mediaStorageDir_cont, which sits one level deeper under backup_contact.
     */
    File mediaStorageDir,mediaStorageDir_img,mediaStorageDir_vid,mediaStorageDir_aud,mediaStorageDir_cont,mediaStorageDir_doc;
    CardView card_images,card_videos,card_audios,card_contact,card_docs,card_apk;
    /**
     * Public and static, so the path chosen by the latest createFolder call outlives this
     * instance; it is null when no second external files directory exists.
     */
    public static String sd_card_available;
    Animation push_animation;
    /**
     * Set by the load callback and cleared when loading fails or once the ad has shown; while
     * null, a back press closes the screen without an ad.
     */
    InterstitialAd ad_mob_interstitial;
    AdRequest banner_adRequest,interstitial_adRequest;
    RelativeLayout rel_ad_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The enter transition is applied before the layout is set, as the screen opens.
        AppConstants.overridePendingTransitionEnter(this);
        setContentView(R.layout.activity_phone_backup_option);
        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);
        // A builder with no options enabled, so this replaces the process-wide VM policy with one
        // that runs no checks.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // findID also calls createFolder, so the folder tree is checked and created on every
        // onCreate.
        findID();


    }

    @Override
    public void onBackPressed() {

        // An interstitial is tried only when GOOGLE_PLAY_STORE_USERS_ONLY is true and REMOVE_ADS
        // is false; every other combination closes directly.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
            if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                ShowAdMobInterstitialAd();
            }
            else {
                BackScreen();
            }
        }
        else {
            BackScreen();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including on return from a child screen, so the banner is rebuilt
        // and a new interstitial is requested each time ads are allowed.
        AdMobConsent();
    }

    private void HideViews() {
        // The container is looked up here because this can run before LoadAdMobBannerRectangleAd
        // has ever assigned the field.
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void BackScreen() {
        // Set to true on leaving; DisplayInterstitialAd sets it to false while an interstitial is
        // on screen.
        eu_consent_Helper.is_show_open_ad = true;
        finish();
        // The exit transition is requested right after finish so it applies to this closing
        // activity.
        AppConstants.overridePendingTransitionExit(this);
    }

    /**
     * Each of these helpers starts one target activity with no extras; the click listener that
     * calls it adds the Bungee transition afterwards.
     */
    private void ImageScanScreen() {
        Intent intent = new Intent(PhoneBackupOptionActivity.this, PhoneImageScannerActivity.class);
        startActivity(intent);
    }

    private void AppListScreen() {
        Intent intent = new Intent(PhoneBackupOptionActivity.this, AppListActivity.class);
        startActivity(intent);
    }

    private void AudioScanScreen() {
        Intent intent = new Intent(PhoneBackupOptionActivity.this, PhoneAudioScannerActivity.class);
        startActivity(intent);
    }

    private void VideoScanScreen() {
        Intent intent = new Intent(PhoneBackupOptionActivity.this, PhoneVideoScannerActivity.class);
        startActivity(intent);
    }

    private void DocumentScanScreen() {
        Intent intent = new Intent(PhoneBackupOptionActivity.this, PhoneDocumentScannerActivity.class);
        startActivity(intent);
    }

    private void AllContact() {
        startActivity(new Intent(PhoneBackupOptionActivity.this,AllContactActivity.class));
    }

    private void createFolder() {
        // The result is stored in the static field before it is used as the parent path of the app
        // folder, which is named by the app_name string resource.
        sd_card_available = isRemovableSDCardAvailable();
        mediaStorageDir = new File(sd_card_available + File.separator + getString(R.string.app_name));
        // mkdir creates one level only and its result is ignored, so the root must be made before
        // any subfolder below.
        if (!mediaStorageDir.exists())
            mediaStorageDir.mkdir();

        mediaStorageDir_img = new File(mediaStorageDir + File.separator + getString(R.string.folder_img));
        if (!mediaStorageDir_img.exists())
            mediaStorageDir_img.mkdir();

        mediaStorageDir_vid = new File(mediaStorageDir + File.separator + getString(R.string.folder_video));
        if (!mediaStorageDir_vid.exists())
            mediaStorageDir_vid.mkdir();

        mediaStorageDir_aud = new File(mediaStorageDir + File.separator + getString(R.string.folder_audio));
        if (!mediaStorageDir_aud.exists())
            mediaStorageDir_aud.mkdir();

        mediaStorageDir_doc = new File(mediaStorageDir + File.separator + getString(R.string.folder_docs));
        if (!mediaStorageDir_doc.exists())
            mediaStorageDir_doc.mkdir();

        // Contacts nest two levels deep (root/backup_contact/folder_contact), so backup_contact is
        // created first for the same one-level reason.
        File mediaStorageDir_contact = new File(mediaStorageDir + File.separator + "backup_contact");
        if (!mediaStorageDir_contact.exists())
            mediaStorageDir_contact.mkdir();

        mediaStorageDir_cont = new File(mediaStorageDir_contact.toString() + File.separator + getString(R.string.folder_contact));
        if (!mediaStorageDir_cont.exists())
            mediaStorageDir_cont.mkdir();


    }

    private void findID() {
        card_images = findViewById(R.id.card_images);
        card_videos = findViewById(R.id.card_videoes);
        card_audios = findViewById(R.id.card_audioes);
        card_contact = findViewById(R.id.card_contact);
        card_docs = findViewById(R.id.card_docs);
        card_apk = findViewById(R.id.card_apk);

        card_images.setBackgroundResource(R.drawable.btn_bg);
        card_videos.setBackgroundResource(R.drawable.btn_bg);
        card_audios.setBackgroundResource(R.drawable.btn_bg);
        card_contact.setBackgroundResource(R.drawable.btn_bg);
        card_docs.setBackgroundResource(R.drawable.btn_bg);
        card_apk.setBackgroundResource(R.drawable.btn_bg);

        // Runs after the cards are found and before any listener is set, so the folders exist
        // before the user can open a screen.
        createFolder();

        card_images.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every card listener follows the same three steps: play the push animation on the
                // tapped card, start its screen, then apply the Bungee in-and-out transition.
                view.startAnimation(push_animation);
                ImageScanScreen();
                Bungee.inAndOut(PhoneBackupOptionActivity.this);
            }
        });

        card_apk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);
                AppListScreen();
                Bungee.inAndOut(PhoneBackupOptionActivity.this);
            }
        });

        card_videos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);
                VideoScanScreen();
                Bungee.inAndOut(PhoneBackupOptionActivity.this);
            }
        });

        card_audios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);
                AudioScanScreen();
                Bungee.inAndOut(PhoneBackupOptionActivity.this);
            }
        });

        card_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);
                AllContact();
                Bungee.inAndOut(PhoneBackupOptionActivity.this);
            }
        });

        card_docs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);
                DocumentScanScreen();
                Bungee.inAndOut(PhoneBackupOptionActivity.this);
            }
        });


    }


    // Returns the app's files directory on the secondary (removable) storage, or null if there is none.
    public String isRemovableSDCardAvailable() {
        File[] list;
        String SECONDARY_STORAGE = System.getenv("SECONDARY_STORAGE");
        String EXTERNAL_STORAGE_DOCOMO = System.getenv("EXTERNAL_STORAGE_DOCOMO");
        String EXTERNAL_SDCARD_STORAGE = System.getenv("EXTERNAL_SDCARD_STORAGE");
        String EXTERNAL_SD_STORAGE = System.getenv("EXTERNAL_SD_STORAGE");
        String EXTERNAL_STORAGE = System.getenv("EXTERNAL_STORAGE");
        String path = null;
        Map<Integer, String> env = new HashMap<>();
        env.put(0, SECONDARY_STORAGE);
        env.put(1, EXTERNAL_STORAGE_DOCOMO);
        env.put(2, EXTERNAL_SDCARD_STORAGE);
        env.put(3, EXTERNAL_SD_STORAGE);
        env.put(4, EXTERNAL_STORAGE);

        // Before KitKat, list stays null and the method returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            list = getExternalFilesDirs(null);
        else
            list = null;

        if (env.size() > 0) {
            for (int i = 0; i < env.size(); i++) {
                if (list != null) {
                    // getExternalFilesDirs puts primary storage at index 0, so the result is index
                    // 1 when present: for a two-entry array [primary, card], the card's absolute
                    // path is returned; for a single entry or a null second entry, path stays
                    // null.
                    if (list.length > 1 && list[1] != null)
                        path = list[1].getAbsolutePath();
                }
            }

        }
        return path;
    }

    /**
     * No ads when REMOVE_ADS is set or the device is offline; an EEA user without ADS_CONSENT_SET
     * is handed to DoConsentProcess (this activity passed as both arguments) instead of loading
     * ads; everyone else goes to AdsProcess.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (eu_consent_Class.isOnline(PhoneBackupOptionActivity.this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        AdsProcess();
                    }
                    else {
                        eu_consent_Class.DoConsentProcess(PhoneBackupOptionActivity.this, PhoneBackupOptionActivity.this);
                    }
                }
                else {
                    AdsProcess();
                }
            }
            else {
                HideViews();
            }
        }
        else {
            HideViews();
        }
    }

    private void AdsProcess() {
        // The same flag that gates the back-press interstitial gates loading here, so ads load
        // only for GOOGLE_PLAY_STORE_USERS_ONLY users.
        if (!FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false))
            HideViews();
        else {
            LoadAdMobBannerRectangleAd();
            LoadAdMobInterstitialAd();
        }
    }

    private void LoadAdMobBannerRectangleAd() {
        Bundle extras = new Bundle();
        // The AdMob adapter reads npa=1 as a request for non-personalized ads; the bundle is
        // attached only when SHOW_NON_PERSONALIZE_ADS is true.
        extras.putString("npa", "1");
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            banner_adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }
        else {
            banner_adRequest = new AdRequest.Builder().build();
        }
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.VISIBLE);
        // A new AdView is built on each call; removeAllViews before addView keeps the container at
        // one banner across repeated resumes.
        AdView banner_adView = new AdView(PhoneBackupOptionActivity.this);
        banner_adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        banner_adView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
        banner_adView.loadAd(banner_adRequest);
        rel_ad_layout.removeAllViews();
        rel_ad_layout.addView(banner_adView);
    }

    private void LoadAdMobInterstitialAd() {
        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            }
            else {
                interstitial_adRequest = new AdRequest.Builder().build();
            }
            // Loading is asynchronous: until a callback runs, the field keeps its earlier ad or
            // null, and a newly loaded ad replaces any earlier one.
            InterstitialAd.load(PhoneBackupOptionActivity.this, eu_consent_Helper.admob_interstial_ad_id, interstitial_adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            ad_mob_interstitial = interstitialAd;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            ad_mob_interstitial = null;
                        }
                    });
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void ShowAdMobInterstitialAd() {
        if (ad_mob_interstitial != null) {
            // Checks the whole app process, not just this activity, is at least STARTED; if the
            // app is in the background, the screen closes without showing the ad.
            if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                DisplayInterstitialAd();
            }
            else {
                BackScreen();
            }
        }
        else {
            BackScreen();
        }
    }

    private void DisplayInterstitialAd() {
        if (ad_mob_interstitial != null) {
            // The callback is set before show so that both dismissal and a failure to show lead to
            // BackScreen; the activity finishes only after the ad is gone.
            ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.e("TAG", "The ad was dismissed.");
                    BackScreen();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.e("TAG", "The ad failed to show.");
                    BackScreen();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Cleared once shown so the same ad object is not shown again.
                    ad_mob_interstitial = null;
                    Log.e("TAG", "The ad was shown.");
                }
            });
        }
        ad_mob_interstitial.show(PhoneBackupOptionActivity.this);
        // Marked false while the interstitial is up; BackScreen sets it true again once the ad is
        // dismissed or fails.
        eu_consent_Helper.is_show_open_ad = false;
    }

}
