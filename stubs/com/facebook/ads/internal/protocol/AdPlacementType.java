package com.facebook.ads.internal.protocol;

/** Stand-in for Facebook's ad placement types. */
public enum AdPlacementType {
    INTERSTITIAL
}
