// Stand-in for the Google Mobile Ads SDK: ad event callbacks (only a failed load is ever reported).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
