// Stand-in for the exit-screen-with-ad library: shows no screen and no ad, it just closes the app.
package rb.exit.nativelibrary;

import android.app.Activity;

public final class MyExitView {
    private static Activity activity;

    private MyExitView() {
    }

    public static void init(Activity activity) {
        MyExitView.activity = activity;
    }

    public static void OpenExitScreen(boolean adsRemoved, boolean eeaUser, boolean adsConsentSet,
                                      boolean nonPersonalizedAds, String nativeAdUnitId) {
        if (activity != null) {
            activity.finishAffinity();
        }
    }
}
