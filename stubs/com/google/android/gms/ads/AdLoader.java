package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;

/** Stand-in for AdMob's native ad loader: each load answers its listener with no fill. */
public final class AdLoader implements NoFill.Target {

    private final AdListener adListener;

    AdLoader(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Always answers no fill through onAdFailedToLoad on the main looper, whereas AdMob's loader
     * requests an ad from its service.
     */
    public void loadAd(AdRequest request) {
        NoFill.post(this);
    }

    @Override
    public AdListener listener() {
        return adListener;
    }

    public static final class Builder {
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adListener);
        }
    }
}
