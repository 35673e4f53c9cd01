package com.google.android.gms.ads;

/** Stand-in for AdMob's banner sizes; g is the banner as wide as the screen. */
public final class AdSize {
    public static final AdSize g = new AdSize();
}
