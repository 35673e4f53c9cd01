package com.facebook.ads;

/** Stand-in for Facebook's interstitial listener. */
public interface InterstitialAdListener extends AdListener {
    void onInterstitialDismissed();
}
