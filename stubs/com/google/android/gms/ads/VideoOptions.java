// Stand-in for the Google Mobile Ads SDK: video options for native ads (no video ever plays).
package com.google.android.gms.ads;

public final class VideoOptions {

    public static final class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
