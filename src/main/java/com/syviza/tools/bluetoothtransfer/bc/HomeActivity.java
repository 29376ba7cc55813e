/*
 * Main screen that shows internal and removable storage usage, opens the backup and settings
 * screens, and manages an in-app purchase that removes ads. onCreate registers notification
 * services while ads are still enabled, connects the billing client, reads owned purchases into
 * the persisted REMOVE_ADS flag, and requests permissions; that permission callback measures
 * storage with StatFs into static byte fields and turns them into percentages for two read-only
 * seek bars. Each onResume reads persisted FastSave flags to either load one native ad or hide the
 * ad area. A purchase runs from the confirmation dialog to querySkuDetailsAsync and
 * launchBillingFlow, then to onPurchasesUpdated and handlePurchase, which saves the flag, hides
 * ads and acknowledges. Back press picks an exit screen with ads or a plain exit dialog from the
 * same flags.
 */
package com.syviza.tools.bluetoothtransfer.bc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appizona.yehiahd.fastsave.FastSave;
import com.syviza.tools.bluetoothtransfer.bc.classes.ImageData;
import com.syviza.tools.bluetoothtransfer.bc.notification.EveningNotifyService;
import com.syviza.tools.bluetoothtransfer.bc.notification.MorningNotifyService;
import com.syviza.tools.bluetoothtransfer.bc.notification.ReBootReceiver;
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
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rb.exit.nativelibrary.MyExitView;

/**
 * Implements PurchasesUpdatedListener because the billing client is built with setListener(this),
 * so every purchase result from launchBillingFlow comes back through onPurchasesUpdated on this
 * activity.
 */
public class HomeActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    public static ArrayList<ImageData> imageDataArrayList = new ArrayList<ImageData>();
    public static ArrayList<ImageData> imageDataArrayList2 = new ArrayList<ImageData>();
    /**
     * Byte counts written by GET_All_Size and read by Get_All_Storage_Detail, with Used always
     * computed as Total minus Free. They are static, so they keep their last values across
     * instances of this activity, and the Sdcard trio is only overwritten when a removable card
     * path was found.
     */
    static long UsedSdcardMemory;

    static long UsedInternalMemory;

    static long UsedOsMemory;

    static long TotalSdcardMemory;

    static long TotalInternalMemory;

    static long TotalOsMemory;

    static long FreeInternalMemory;

    static long FreeSdcardMemory;

    static long FreeOsMemory;
    /**
     * Set to the primary external storage directory each time the startup permission check
     * completes.
     */
    static File extStore;
    /**
     * Built and connected in onCreate, then shared by queryPurchases, the Buy button in
     * ConformPurchaseDialog and handlePurchase.
     */
    private BillingClient mBillingClient;
    /**
     * Holds this activity so it can be passed to the eu_consent_Class consent and exit-dialog
     * helpers.
     */
    Activity home_activity = null;
    RelativeLayout rel_native_ad;
    RelativeLayout rel_static_ad_layout;
    UnifiedNativeAd unified_native_ad;
    AdRequest native_ad_request;
    ImageView img_remove_ads, img_info;
    CardView card_internal, card_external;
    SeekBar seek_internal, seek_external;
    TextView txt_size_inernal, txt_size_external;
    RelativeLayout rltv_startbackup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        home_activity = HomeActivity.this;

        // Initialise MyExitView
        MyExitView.init(HomeActivity.this);

        // REMOVE_ADS defaults to false, so on a fresh install the boot receiver and both
        // notification services are registered. After the purchase flag is saved, later launches
        // skip this step.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            RegisterServices();
        }

        // enablePendingPurchases is required by the billing library before build. With it, a
        // purchase can arrive in PENDING state, which handlePurchase ignores until it becomes
        // PURCHASED.
        mBillingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        // startConnection is asynchronous and both callbacks are empty, so neither a setup failure
        // nor a later disconnect is acted on anywhere in this class.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

        // Runs right after startConnection returns, without waiting for onBillingSetupFinished. It
        // only updates the stored REMOVE_ADS flag; the ad area is hidden later when onResume calls
        // AdMobConsent.
        queryPurchases();

        img_remove_ads = findViewById (R.id.img_remove_ads);
        img_info = findViewById (R.id.img_info);

        img_remove_ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConformPurchaseDialog ();
            }
        });

        img_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsScreen();
            }
        });

        card_internal = findViewById (R.id.card_internal);
        card_external = findViewById (R.id.card_external);

        seek_internal = findViewById (R.id.seek_internal);
        seek_external = findViewById (R.id.seek_external);

        txt_size_inernal = findViewById (R.id.txt_size_inernal);
        txt_size_external = findViewById (R.id.txt_size_external);

        rltv_startbackup = findViewById (R.id.rltv_startbackup);

        // Startup permission request whose callback fills the storage bars; the report is never
        // inspected, so storage is measured whether the user grants or denies.
        PermissionDilogDefault();

        // The start-backup button repeats the same permission request and opens
        // BackupOptionActivity once it completes, again regardless of what was granted.
        rltv_startbackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionDilogStart();
            }
        });
    }

    //============== STORAGE PART ===================
    String Sdcard_aval;
    /**
     * isval and sdcard_Aval are always set together in the permission callback: isval decides
     * whether Get_All_Storage_Detail shows the external bar, and sdcard_Aval is passed to
     * GET_All_Size so it measures the card.
     */
    boolean isval, sdcard_Aval;
    /**
     * Requests contacts and storage permissions through Dexter, then decides whether a removable
     * card is present and fills both storage cards.
     */
    private void PermissionDilogDefault() {

        Dexter.withActivity(HomeActivity.this)
                .withPermissions(
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        extStore = Environment.getExternalStorageDirectory();

                        Sdcard_aval = isRemovableSDCardAvailable();
                        // Treats null, the empty string and the literal text "null" all as no
                        // card. Any other path shows the external card and enables its
                        // measurement.
                        if (Sdcard_aval != null && !Sdcard_aval.isEmpty() && !Sdcard_aval.equals("null")) {
                            card_external.setVisibility(View.VISIBLE);
                            sdcard_Aval = true;
                            isval = true;
                        } else {
                            card_external.setVisibility(View.GONE);
                            sdcard_Aval = false;
                            isval = false;
                        }

                        Get_All_Storage_Detail();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continuing the token shows the system permission prompt again without
                        // any custom rationale screen.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Same permission set as PermissionDilogDefault, but on completion it only navigates to the
     * backup options screen.
     */
    private void PermissionDilogStart() {

        Dexter.withActivity(HomeActivity.this)
                .withPermissions(
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        FunctionScreen ();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * overridePendingTransition(0, 0) right after startActivity suppresses the window animation
     * for this switch; SettingsScreen uses the same pattern.
     */
    private void FunctionScreen() {
        Intent i = new Intent(HomeActivity.this, BackupOptionActivity.class);
        startActivity(i);
        overridePendingTransition(0, 0);
    }

    /**
     * Returns the absolute path of the second app-specific external files directory, which
     * getExternalFilesDirs lists after the primary storage, or null below KitKat, when only one
     * entry exists, or when that entry is null because the volume is unavailable. The path points
     * inside this app's folder on the card, not the card root.
     */
    public String isRemovableSDCardAvailable() {
        String sdcard = null;
        String secStore = System.getenv("SECONDARY_STORAGE");
        String extSDcard = System.getenv("EXTERNAL_STORAGE_DOCOMO");
        String extSDcard2 = System.getenv("EXTERNAL_SDCARD_STORAGE");
        String extSDcard3 = System.getenv("EXTERNAL_SD_STORAGE");
        String extSDcard4 = System.getenv("EXTERNAL_STORAGE");
        Map<Integer, String> sd_List = new HashMap<Integer, String>();
        sd_List.put(0, secStore);
        sd_List.put(1, extSDcard);
        sd_List.put(2, extSDcard2);
        sd_List.put(3, extSDcard3);
        sd_List.put(4, extSDcard4);

        // The second app-specific external files dir lies on the removable SD card, if any
        File[] storage = null;

        // getExternalFilesDirs exists from API 19, so on older devices storage stays null and the
        // method returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            storage = getExternalFilesDirs(null);
        }
        // Each pass runs the same check on the same array, so the result equals what one pass
        // gives. The map of environment values only sets the number of passes, which is five.
        for (int i1 = 0, sdStoragesize = sd_List.size(); i1 < sdStoragesize; i1++) {
            if (storage != null && storage.length > 1 && storage[1] != null) {
                sdcard = storage[1].getAbsolutePath();
            }
        }
        return sdcard;
    }

    /**
     * Measures all volumes, then converts used/total into a whole percent for each bar. For
     * example, 24,000,000,000 used of 32,000,000,000 bytes gives 75.0, which formats as "75", sets
     * progress to 75 and shows "75%". Format "%.0f" rounds half up, so 62.5 becomes "63".
     */
    private void Get_All_Storage_Detail() {

        // Must run before the division below, because the percentages read the static fields that
        // this call fills.
        GET_All_Size(sdcard_Aval);

        double internal_used = UsedInternalMemory;
        double internal_total = TotalInternalMemory;
        double internal_percent = internal_used / internal_total * 100;
        String internal_count_per = String.format("%.0f",internal_percent);
        // The formatted string is parsed back so the seek bar gets the same rounded integer that
        // the label shows.
        seek_internal.setProgress(Integer.parseInt(internal_count_per));

        txt_size_inernal.setText(internal_count_per + "%");

        // The seek bar only displays usage and must not react to touches
        seek_internal.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch event, so the user can never drag the thumb
                // away from the measured value.
                return true;
            }
        });

        // isval comes from the permission callback; when it is false the external fields may still
        // hold values from an earlier measurement, but they are not shown.
        if (isval) {
            double external_used = UsedSdcardMemory ;
            double external_total = TotalSdcardMemory ;
            double external_percent = external_used / external_total * 100;
            String external_count_per = String.format("%.0f",external_percent);
            seek_external.setProgress(Integer.parseInt(external_count_per));

            txt_size_external.setText(external_count_per + "%");

            seek_external.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            // Repeats the visibility already set in the permission callback, so the card state
            // always matches isval after measuring.
            card_external.setVisibility(View.VISIBLE);
        } else {
            card_external.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the nine static byte fields from three StatFs objects: system partition, data
     * partition and, when isval is true, the removable card. NewApi is suppressed because the long
     * getters used below are guarded by the JELLY_BEAN_MR2 check. The parameter isval hides the
     * field of the same name.
     */
    @SuppressLint("NewApi")
    private void GET_All_Size(boolean isval) {
        // For Memory
        StatFs stat_os = new StatFs(Environment.getRootDirectory().getPath());
        // For internal memory
        File path_internal = Environment.getDataDirectory();
        // The data directory is the partition holding app and user data, reported here as internal
        // memory.
        StatFs stat_internal = new StatFs(path_internal.getPath());
        // For sd-card
        StatFs stat_external = null;
        if (isval) {
            // The card path is looked up again instead of reusing Sdcard_aval. StatFs on that
            // app-specific folder reports figures for the whole volume that contains it.
            String sdPath = isRemovableSDCardAvailable();
            File path_external = new File(sdPath);
            stat_external = new StatFs(path_external.getPath());
        }

        // Before API 18 only the int getters exist. The products still use long arithmetic because
        // block count and available blocks are long; for example 1,000,000 blocks of 4096 bytes
        // gives 4,096,000,000 bytes, which would not fit in an int.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            long bCount_os = stat_os.getBlockCount();
            int bSize_os = stat_os.getBlockSize();
            long bAvailable_os = stat_os.getAvailableBlocks();
            long Total_os = (bCount_os) * (bSize_os);
            long Free_os = (bAvailable_os) * (bSize_os);
            // Available blocks count only what apps may use, so blocks reserved by the file system
            // are counted as used.
            long Used_os = Total_os - Free_os;

            long bCount_internal = stat_internal.getBlockCount();
            int bSize_internal = stat_internal.getBlockSize();
            long bAvailable_internal = stat_internal.getAvailableBlocks();
            long Total_internal = (bCount_internal) * (bSize_internal);
            long Free_internal = (bAvailable_internal) * (bSize_internal);
            long Used_internal = Total_internal - Free_internal;

            TotalOsMemory = Total_os;
            FreeOsMemory = Free_os;
            UsedOsMemory = Used_os;

            TotalInternalMemory = Total_internal;
            FreeInternalMemory = Free_internal;
            UsedInternalMemory = Used_internal;

            // stat_external is only created when isval is true, and this check mirrors that so the
            // card StatFs is read only when it exists.
            if (isval) {
                long bCount_external = stat_external.getBlockCount();
                int bSize_external = stat_external.getBlockSize();
                long bAvailable_external = stat_external.getAvailableBlocks();

                long Total_external = (bCount_external) * (bSize_external);
                long Free_external = (bAvailable_external) * (bSize_external);

                TotalSdcardMemory = Total_external;
                FreeSdcardMemory = Free_external;
                UsedSdcardMemory = Total_external - Free_external;
            }
        } else {
            // From API 18 the long getters are used throughout, so neither block size nor counts
            // are limited to int.
            long bCount_os = stat_os.getBlockCountLong();
            long bSize_os = stat_os.getBlockSizeLong();
            long bAvailable_os = stat_os.getAvailableBlocksLong();
            long Total_os = (bCount_os) * (bSize_os);
            long Free_os = (bAvailable_os) * (bSize_os);

            long bCount_internal = stat_internal.getBlockCountLong();
            long bSize_internal = stat_internal.getBlockSizeLong();
            long bAvailable_internal = stat_internal.getAvailableBlocksLong();
            long Total_internal = (bCount_internal) * (bSize_internal);
            long Free_internal = (bAvailable_internal) * (bSize_internal);

            // Recomputes the totals from fresh getter calls; they match Total_os and Free_os
            // above, and Used still comes from those locals.
            TotalOsMemory = stat_os.getBlockCountLong() * stat_os.getBlockSizeLong();
            FreeOsMemory = stat_os.getAvailableBlocksLong() * stat_os.getBlockSizeLong();
            UsedOsMemory = Total_os - Free_os;

            TotalInternalMemory = stat_internal.getBlockCountLong() * stat_internal.getBlockSizeLong();
            FreeInternalMemory = stat_internal.getAvailableBlocksLong() * stat_internal.getBlockSizeLong();
            UsedInternalMemory = Total_internal - Free_internal;

            if (isval) {
                long bCount_external = stat_external.getBlockCountLong();
                long bSize_external = stat_external.getBlockSizeLong();
                long bAvailable_external = stat_external.getAvailableBlocksLong();

                long Total_external = (bCount_external) * (bSize_external);
                long Free_external = (bAvailable_external) * (bSize_external);

                TotalSdcardMemory = Total_external;
                FreeSdcardMemory = Free_external;
                UsedSdcardMemory = Total_external - Free_external;
            }
        }

    }

    /**
     * Opens the settings screen with the same no-animation switch as FunctionScreen.
     */
    private void SettingsScreen() {
        Intent i = new Intent(HomeActivity.this, SettingsActivity.class);
        startActivity(i);
        overridePendingTransition(0, 0);
    }
    //============== STORAGE PART ===================

    //============== LOGIC PART ===================

    private void RegisterServices() {
        // Enable Boot Receiver to Start Notification Service ----------
        ComponentName receiver = new ComponentName(this, ReBootReceiver.class);
        PackageManager pm = this.getPackageManager();
        // The enabled state of the receiver persists across reboots, so it keeps receiving boot
        // events after this call; DONT_KILL_APP stops the app from being killed while the
        // component state changes.
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        Intent morning_notification_intent = new Intent(HomeActivity.this, MorningNotifyService.class);
        // Both notification services are started on every onCreate while ads are not removed, not
        // only the first time.
        this.startService(morning_notification_intent);

        Intent evening_notification_intent = new Intent(HomeActivity.this, EveningNotifyService.class);
        this.startService(evening_notification_intent);
    }
    //============== LOGIC PART ===================

    //============== ADMOB PART ====================

    private void ConformPurchaseDialog() {
        // Custom dialog
        final Dialog conform_dialog = new Dialog(this, R.style.TransparentBackground);
        // requestWindowFeature has to come before setContentView, otherwise the platform throws.
        // The dialog reuses the consent dialog layout, with its texts replaced below for the
        // purchase prompt.
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.eu_consent_dialog_rate);
        Button btn_yes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_no = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView txt_header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txt_message = conform_dialog.findViewById(R.id.dialog_conform_txt_message);

        // Apply the custom font to the buttons and texts
        Typeface font = Typeface.createFromAsset(this.getAssets(), eu_consent_Helper.roboto_font_path );
        btn_yes.setTypeface(font);
        btn_no.setTypeface(font);
        txt_header.setTypeface(font);
        txt_message.setTypeface(font);

        txt_header.setText("Confirm Your In-App Purchase");
        txt_message.setText("With purchasing this item all ads from application will be removed.");
        btn_yes.setText("Buy");
        btn_no.setText("Cancel");

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Everything in this try only builds and sends the async SKU query. The response
                // callback runs later, outside the try, so exceptions thrown there are not caught
                // here.
                try {
                    List<String> skuList = new ArrayList<>();
                    skuList.add(eu_consent_Helper.remove_ads_sku);
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    mBillingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult,
                                                                 List<SkuDetails> skuDetailsList) {
                                    // Process the result.
                                    if (skuDetailsList == null) {
                                        // A null list means the query returned no details, so no
                                        // billing flow starts and the user sees no message; the
                                        // dialog is already gone by then.
                                        return;
                                    }
                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        String sku = skuDetails.getSku();
                                        // Only the remove-ads SKU launches the flow. Because
                                        // exactly one SKU is requested, at most one flow is
                                        // launched per click.
                                        if (eu_consent_Helper.remove_ads_sku.equals(sku)) {
                                            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                                            // The response code is discarded. The real outcome
                                            // arrives later through onPurchasesUpdated.
                                            mBillingClient.launchBillingFlow(HomeActivity.this, purchaseParams).getResponseCode();
                                        }
                                    }
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The dialog closes as soon as the query is sent, before the SKU details come
                // back.
                conform_dialog.dismiss();
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conform_dialog.dismiss();
            }
        });
        conform_dialog.show();
    }


    /**
     * Grants the remove-ads entitlement only when the SKU matches and the state is PURCHASED, so a
     * PENDING purchase changes nothing until a later update reports it as purchased.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getSku().equals(eu_consent_Helper.remove_ads_sku)
                && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // ... Grant the user access to the premium content.
            FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
            // Hides the ad container and the remove-ads button immediately, without waiting for
            // the next onResume.
            Hide_Ad_Layout();
            // Play refunds purchases that are not acknowledged within three days. The
            // acknowledgement listener is empty, so its result is not checked.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                mBillingClient.acknowledgePurchase(acknowledgeParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    }
                });
            }
        }
    }

    /**
     * Reads this app's owned in-app items from the billing client. A matching PURCHASED item sets
     * REMOVE_ADS to true. The flag is never cleared here, so an empty or null list leaves the
     * stored value as it was. This path neither hides views nor acknowledges purchases.
     */
    private void queryPurchases() {
        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (purchasesResult != null) {
            List<Purchase> purchases = purchasesResult.getPurchasesList();
            if (purchases == null) {
                return;
            }
            if (!purchases.isEmpty()) {
                for (Purchase purchase : purchases) {
                    if (purchase.getSku().equals(eu_consent_Helper.remove_ads_sku)
                            && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                    }
                }
            }
        }
    }


    /**
     * OK passes each purchase through handlePurchase. ITEM_ALREADY_OWNED sets the flag without
     * checking which SKU is owned. Every other code, such as a user cancel, leaves state
     * unchanged.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Code to Handle Already Owned Items/Subscriptions
            FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
            Toast.makeText(this, "3", Toast.LENGTH_SHORT).show();
            Hide_Ad_Layout();
        }
    }


    /**
     * Rechecks ads on every resume, so returning from the billing flow, settings or the consent
     * process picks up the latest stored flags.
     */
    @Override
    protected void onResume() {
        super.onResume();

        AdMobConsent();
    }

    /**
     * Decision tree over stored flags: a load happens only when ads are not removed, the device is
     * online, and GOOGLE_PLAY_STORE_USERS_ONLY is true, with EEA users also needing
     * ADS_CONSENT_SET. An EEA user without consent is handed to DoConsentProcess and nothing is
     * loaded or hidden here. Every other branch hides the ad area.
     */
    private void AdMobConsent() {
        // First Check That User has purchased "Remove Ad Item" or not...
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            boolean is_online = eu_consent_Class.isOnline(HomeActivity.this);
            if (is_online) {
                boolean is_eea_user = FastSave.getInstance().getBoolean("EEA_USER", false);
                if (is_eea_user) {
                    boolean is_ads_consent_set_ = FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false);
                    if (is_ads_consent_set_) {
                        boolean only_google_play_user = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false);
                        if (only_google_play_user) {
                            LoadAd();
                        } else {
                            Hide_Ad_Layout();
                        }
                    } else {
                        // Do Consent Process Here
                        eu_consent_Class.DoConsentProcess(HomeActivity.this, home_activity);
                    }
                } else {
                    // Here is No EEA Users
                    // Check Entry For Non Eea User
                    boolean only_google_play_user = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false);
                    if (only_google_play_user) {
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

    /**
     * Looks both views up on each call, so it does not depend on fields assigned elsewhere, for
     * example when called from handlePurchase. It hides the remove-ads button along with the ad
     * container.
     */
    private void Hide_Ad_Layout() {
        rel_native_ad = findViewById(R.id.ad_layout);
        rel_native_ad.setVisibility(View.GONE);
        img_remove_ads = findViewById(R.id.img_remove_ads);
        img_remove_ads.setVisibility(View.GONE);
    }

    /**
     * The container is made visible before the request. If loading fails later, it stays visible
     * but shows no ad. Exceptions thrown while starting the load are only printed.
     */
    private void LoadAd() {
        try {
            rel_native_ad = findViewById(R.id.ad_layout);
            rel_native_ad.setVisibility(View.VISIBLE);
            LoadUnifiedNativeAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Issues one native ad request per call, which means one per qualifying onResume. When an ad
     * loads, a fresh view is inflated and the FrameLayout is emptied first, so repeated loads
     * replace the previous ad instead of stacking.
     */
    private void LoadUnifiedNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, eu_consent_Helper.ad_mob_native_ad_id);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            // OnUnifiedNativeAdLoadedListener implementation.
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                FrameLayout frameLayout =
                        findViewById(R.id.native_ad_layout);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified, null);
                PopulateUnifiedNativeAdView(unifiedNativeAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }

        });

        // setStartMuted(false) makes video ads start with sound on.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("Unified Native:", "Failed to load native ad!");
            }
        }).build();

        // The AdMob adapter reads "npa" set to "1" as a request for non-personalized ads, and this
        // bundle is attached only when SHOW_NON_PERSONALIZE_ADS is stored as true.
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        boolean show_non_personalize = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false);
        if (show_non_personalize) {
            native_ad_request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            native_ad_request = new AdRequest.Builder().build();
        }

        adLoader.loadAd(native_ad_request);
    }

    /**
     * Registers each asset view with the ad view so the SDK can track impressions and clicks,
     * fills them from the ad, then binds the ad last. The latest ad is kept in unified_native_ad.
     */
    private void PopulateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        unified_native_ad = nativeAd;
        // The video end callback only defers to the default behaviour.
        unified_native_ad.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        View adview_icon = adView.findViewById(R.id.ad_app_icon); // Image Icom View
        View adview_headline = adView.findViewById(R.id.ad_headline); // TextView getHeadline
        View adview_text = adView.findViewById(R.id.ad_body); // TextView getBody
        View adview_rating = adView.findViewById(R.id.ad_stars); // Rating Bar
        View adview_price = adView.findViewById(R.id.ad_price); // TextView getPrice
        View adview_store = adView.findViewById(R.id.ad_store); // TextView getStore
        View adview_advertiser = adView.findViewById(R.id.ad_advertiser); // TextView getAdvertiser
        View adview_calltoaction = adView.findViewById(R.id.ad_call_to_action); // Button getCallToAction
        adView.setIconView(adview_icon);
        adView.setHeadlineView(adview_headline);
        adView.setBodyView(adview_text);
        adView.setStarRatingView(adview_rating);
        adView.setPriceView(adview_price);
        adView.setStoreView(adview_store);
        adView.setAdvertiserView(adview_advertiser);
        adView.setCallToActionView(adview_calltoaction);

        // Set the media view. Media content will be automatically populated in the media view once
        // adView.setNativeAd() is called.
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        // Fill in the headline, body and call to action
        ((TextView) adview_headline).setText(nativeAd.getHeadline());
        ((TextView) adview_text).setText(nativeAd.getBody());
        ((Button) adview_calltoaction).setText(nativeAd.getCallToAction());

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.getIcon() == null) {
            adview_icon.setVisibility(View.GONE);
        } else {
            ((ImageView) adview_icon).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adview_icon.setVisibility(View.VISIBLE);
        }

        // INVISIBLE keeps the view's space in the layout, unlike the icon, which uses GONE and
        // collapses.
        if (nativeAd.getPrice() == null) {
            adview_price.setVisibility(View.INVISIBLE);
        } else {
            adview_price.setVisibility(View.VISIBLE);
            ((TextView) adview_price).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adview_store.setVisibility(View.INVISIBLE);
        } else {
            adview_store.setVisibility(View.VISIBLE);
            ((TextView) adview_store).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adview_rating.setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adview_rating).setRating(nativeAd.getStarRating().floatValue());
            adview_rating.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adview_advertiser.setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adview_advertiser).setText(nativeAd.getAdvertiser());
            adview_advertiser.setVisibility(View.VISIBLE);
        }

        // These lines run after the null checks and override them: body, rating and advertiser end
        // visible and store and price end gone, whatever the ad contained.
        adview_text.setVisibility(View.VISIBLE);
        adview_rating.setVisibility(View.VISIBLE);
        adview_advertiser.setVisibility(View.VISIBLE);
        adview_store.setVisibility(View.GONE);
        adview_price.setVisibility(View.GONE);

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }
    //============== ADMOB PART ====================

    //============== EXIT DIALOG ====================
    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so leaving is always left to the exit screen or
        // ExitDialog.
        boolean is_ads_removed = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        if (!is_ads_removed) {
            // Check For Net Connection
            boolean is_online = eu_consent_Class.isOnline(HomeActivity.this);
            // MyExitView was initialised with this activity in onCreate. It receives the stored
            // consent flags and the same ad unit id as the home screen ad. Offline users get the
            // plain ExitDialog instead.
            if (is_online) {
                // Open MyExitView Exit Screen
                MyExitView.OpenExitScreen(is_ads_removed,
                        FastSave.getInstance().getBoolean("EEA_USER", false),
                        FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false),
                        FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false),
                        eu_consent_Helper.ad_mob_native_ad_id
                );
            } else {
                // Call Normal Exit Dialog
                eu_consent_Class.ExitDialog(HomeActivity.this, home_activity);
            }
        } else {
            // Call Normal Exit Dialog
            eu_consent_Class.ExitDialog(HomeActivity.this, home_activity);
        }
    }
}
