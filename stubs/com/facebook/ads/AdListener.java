package com.facebook.ads;

/** Stand-in for Facebook's ad listener. */
public interface AdListener {
    void onError(AdError error);

    void onAdLoaded();

    void onAdClicked();

    void onLoggingImpression();
}
