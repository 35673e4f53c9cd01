package com.facebook.ads.internal.protocol;

/** Stand-in for Facebook's ad templates. */
public enum e {
    INTERSTITIAL
}
