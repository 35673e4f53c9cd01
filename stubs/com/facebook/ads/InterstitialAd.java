package com.facebook.ads;

import android.content.Context;

import java.util.EnumSet;

/**
 * Stand-in for Facebook's interstitial: ad services are not rebuilt, so each load answers the
 * listener with no fill and nothing is ever shown.
 */
public class InterstitialAd implements NoFill.Target {

    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        adListener = listener;
    }

    public void loadAd(EnumSet<CacheFlag> cacheFlags) {
        NoFill.post(this);
    }

    public boolean isAdLoaded() {
        return false;
    }

    /** Shows a loaded ad; with none loaded it does nothing. */
    public boolean show() {
        return false;
    }

    @Override
    public AdListener listener() {
        return adListener;
    }
}
