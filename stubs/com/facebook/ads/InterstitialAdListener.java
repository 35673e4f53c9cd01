package com.facebook.ads;

/** Stand-in for Facebook's interstitial listener; d() is the interstitial being dismissed. */
public interface InterstitialAdListener extends AdListener {
    void d();
}
