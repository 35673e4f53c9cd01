package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for AdMob's interstitial: ad services are not rebuilt, so nothing ever loads or shows. */
public final class InterstitialAd implements NoFill.Target {

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        NoFill.post(this);
    }

    /** Whether an ad is ready, which it never is. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows a loaded ad; with none loaded it does nothing. */
    public void show() {
    }

    @Override
    public AdListener listener() {
        return adListener;
    }
}
