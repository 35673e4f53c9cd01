package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

/** Stand-in for AdMob's native ad options; d is the video options. */
public final class NativeAdOptions {

    public static final class Builder {
        public VideoOptions d;

        public NativeAdOptions a() {
            return new NativeAdOptions();
        }
    }
}
