package com.syviza.tools.bluetoothtransfer.bc;

/**
 * Ad unit ids, the remove-ads product id, the dialog font and the daily reminder texts.
 */
public class eu_consent_Helper {

    // Google's published test ad units.
    public static String ad_mob_native_ad_id = "ca-app-pub-3940256099942544/2247696110";
    public static String admob_banner_ad_unit = "ca-app-pub-3940256099942544/6300978111";
    public static String admob_interstial_ad_id = "ca-app-pub-3940256099942544/1033173712";

    public static String remove_ads_sku = "remove_ads";

    public static String roboto_font_path = "fonts/Roboto-Regular.ttf";

    public static String firebase_morning_message = "Good morning! Back up your photos, videos and contacts today.";
    public static String firebase_evening_message = "Keep your files safe: take a backup to your SD card tonight.";

    public static boolean is_show_open_ad;
}
