/*
 * Fetches the non-system apps synchronously in onCreate and binds them to a one-column list that
 * reuses the contact screen's layout and views. Tapping a row calls back into sendfile, which
 * looks for the Bluetooth app among the share targets and starts it with the APK's content URI. On
 * each resume the saved consent and ad flags choose between loading an adaptive banner into
 * ad_layout, starting the consent process, or hiding the ad area. Leaving the screen sets
 * eu_consent_Helper.is_show_open_ad and plays the shared exit transition.
 */
package com.syviza.tools.bluetoothtransfer.bc.apkshare;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.appizona.yehiahd.fastsave.FastSave;
import com.syviza.tools.bluetoothtransfer.bc.AppConstants;
import com.syviza.tools.bluetoothtransfer.bc.eu_consent_Class;
import com.syviza.tools.bluetoothtransfer.bc.eu_consent_Helper;
import com.syviza.tools.bluetoothtransfer.bc.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the user's installed apps (those not flagged as system apps), sorted by name. Tapping a
 * row sends that app's APK file over Bluetooth.
 */
public class AppListActivity extends AppCompatActivity {

    ImageView img_back;
    RecyclerView recycler_view_all_app;
    /**
     * Replaced in onCreate by fetchApps' result; the adapter is given that list.
     */
    ArrayList<ApplicationInfo> listApps = new ArrayList<>();
    AppListAdapter appListAdapter;
    Animation push_animation;
    EditText edit_text;
    LottieAnimationView lottie_anim_view;
    TextView lbl_no_data;
    RelativeLayout rel_ad_layout;
    AdRequest banner_adRequest;

    private void AdMobConsent() {

        // Flags default to false when unset. For example, an online non-EEA user reaches
        // AdsProcess, and only with GOOGLE_PLAY_STORE_USERS_ONLY true does a banner load.
        boolean is_remove_ad = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        if (!is_remove_ad) {

            boolean isOnline = eu_consent_Class.isOnline(AppListActivity.this);
            if (isOnline == true) {

                boolean is_eea_user = FastSave.getInstance().getBoolean("EEA_USER", false);
                if (is_eea_user == true) {

                    boolean is_ads_consent_set = FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false);
                    if (is_ads_consent_set == true) {

                        AdsProcess();

                    } else {

                        // On this path the ad layout is neither filled nor hidden.
                        eu_consent_Class.DoConsentProcess(this, AppListActivity.this);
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

    private void AdsProcess() {

        boolean is_billing_user = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false);
        if (is_billing_user == true) {

            LoadAdMobBannerAd();

        } else {

            HideViews();
        }
    }

    private void LoadAdMobBannerAd() {

        Bundle extras = new Bundle();
        // The npa extras are attached to the request only when SHOW_NON_PERSONALIZE_ADS is true.
        extras.putString("npa", "1");

        boolean show_non_persionalize_ads = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false);
        if (show_non_persionalize_ads == true) {

            banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

        } else {

            banner_adRequest = new AdRequest.Builder().build();
        }

        rel_ad_layout = findViewById(R.id.ad_layout);
        // Made visible here because HideViews may have hidden it on an earlier resume.
        rel_ad_layout.setVisibility(View.VISIBLE);

        AdView adView = new AdView(AppListActivity.this);
        adView.setAdSize(getAdSize());
        adView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
        adView.loadAd(banner_adRequest);
        // Drops the banner from any earlier resume, so only one is shown.
        rel_ad_layout.removeAllViews();
        rel_ad_layout.addView(adView);
    }

    private AdSize getAdSize() {
        // Width comes straight from the configuration's screenWidthDp, already in dp.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,
                getResources().getConfiguration().screenWidthDp);
    }

    private void HideViews() {

        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        BackScreen();
    }

    private void BackScreen() {

        // Set before finishing, so the flag is in place when the previous screen regains focus.
        eu_consent_Helper.is_show_open_ad = true;

        finish();
        AppConstants.overridePendingTransitionExit(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
            // The enter transition is applied right after super.onCreate, before the layout is
            // set.
            AppConstants.overridePendingTransitionEnter(this);
            setContentView(R.layout.activity_all_contact);

            push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);

            lottie_anim_view = findViewById(R.id.animation_view);
            lottie_anim_view.setVisibility(View.GONE);

            // The contact layout's no-data label is reused with app-specific text.
            lbl_no_data = findViewById(R.id.lbl_no_contacts);
            lbl_no_data.setText("No apps found");
            lbl_no_data.setVisibility(View.GONE);

            // The layout is shared with the contact list; this screen has no search, so the
            // search box is hidden.
            edit_text = findViewById(R.id.edit_text);
            edit_text.setVisibility(View.GONE);

            recycler_view_all_app = findViewById(R.id.recycler_view_all_contact);
            recycler_view_all_app.hasFixedSize();
            recycler_view_all_app.setLayoutManager(new LinearLayoutManager(this));

            img_back = findViewById(R.id.img_back);
            img_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(push_animation);
                    onBackPressed();
                }
            });

            // fetchApps runs synchronously on the main thread, so the animation is shown and
            // hidden within this one call.
            lottie_anim_view.setVisibility(View.VISIBLE);
            listApps = fetchApps();
            lottie_anim_view.setVisibility(View.GONE);

            if (listApps.size() > 0){

                lbl_no_data.setVisibility(View.GONE);
            } else {

                lbl_no_data.setVisibility(View.VISIBLE);
            }

            appListAdapter = new AppListAdapter(AppListActivity.this, listApps);
            recycler_view_all_app.setAdapter(appListAdapter);
        } catch (Exception e){

            // Any exception during setup is printed, and the screen stays as far as it was built.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        AdMobConsent();
    }

    /**
     * The installed apps without FLAG_SYSTEM, sorted by their label.
     */
    private ArrayList<ApplicationInfo> fetchApps() {
        PackageManager pm = getPackageManager();
        ArrayList<ApplicationInfo> apps = new ArrayList<>();
        // Flag 0 asks for the basic ApplicationInfo of each installed package.
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            // Bit test: apps with FLAG_SYSTEM are dropped, which includes updated system apps,
            // since they keep that flag.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                apps.add(info);
            }
        }
        // DisplayNameComparator compares each app's loaded label, so the list is alphabetical as
        // the user sees it.
        Collections.sort(apps, new ApplicationInfo.DisplayNameComparator(pm));
        return apps;
    }

    /**
     * Sends one APK file to the Bluetooth app, as the scanners' sendfile() does for their files.
     */
    public void sendfile(ApplicationInfo app) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setType("*/*");
        // publicSourceDir is the app's APK path. getUriForFile throws IllegalArgumentException
        // unless a provider with authority <package>.provider has paths covering that file.
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(app.publicSourceDir)));
        // Lets the receiving app read the content URI.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PackageManager pm = getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(share, 0);
        String packageName = null;
        String className = null;
        boolean found = false;
        if (activities.size() > 0) {
            for (ResolveInfo info : activities) {
                packageName = info.activityInfo.packageName;
                // Takes the first target from com.android.bluetooth. setClassName then targets it
                // directly, so no chooser appears.
                if (packageName.equals("com.android.bluetooth")) {
                    className = info.activityInfo.name;
                    found = true;
                    break;
                }
            }
        }
        // With no Bluetooth target, or no targets at all, only a toast is shown.
        if (!found) {
            Toast.makeText(this, "Bluetooth havn't been found", Toast.LENGTH_LONG).show();
        } else {
            share.setClassName(packageName, className);
            startActivity(share);
        }
    }
}
