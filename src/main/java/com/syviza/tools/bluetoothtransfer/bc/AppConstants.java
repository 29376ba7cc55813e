package com.syviza.tools.bluetoothtransfer.bc;

import android.app.Activity;

/**
 * Values and screen transitions shared by the phone-side share screens.
 */
public class AppConstants {

    /** Names the app's folder under the external files dir; the same name as app_name. */
    public static String app_folder_name = "Backup and Restore";

    public static void overridePendingTransitionEnter(Activity activity) {
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
    }

    public static void overridePendingTransitionExit(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
    }
}
