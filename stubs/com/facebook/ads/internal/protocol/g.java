package com.facebook.ads.internal.protocol;

import android.util.DisplayMetrics;

/** Stand-in for Facebook's ad sizes; a(metrics) is the size of an interstitial on that screen. */
public enum g {
    INTERSTITIAL;

    public static g a(DisplayMetrics metrics) {
        return INTERSTITIAL;
    }
}
