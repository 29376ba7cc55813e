// Stand-in for the Bungee transitions library: a fade in/out between screens.
package spencerstudios.com.bungeelib;

import android.app.Activity;
import android.content.Context;

public final class Bungee {
    private Bungee() {
    }

    public static void inAndOut(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
