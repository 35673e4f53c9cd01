package com.facebook.ads;

import com.facebook.ads.internal.DisplayAdController;

/** Part of the Facebook ads stand-in: passes the controller's answer on to the interstitial's listener. */
public final class InterstitialAd$1 implements DisplayAdController.Listener {

    private final InterstitialAd ad;

    public InterstitialAd$1(InterstitialAd ad) {
        this.ad = ad;
    }

    @Override
    public AdListener listener() {
        return ad.g;
    }
}
