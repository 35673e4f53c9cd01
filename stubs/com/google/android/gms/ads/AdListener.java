package com.google.android.gms.ads;

/** Stand-in for AdMob's ad listener: c() is the ad closing, onAdFailedToLoad a load that failed. */
public abstract class AdListener {

    public void c() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
