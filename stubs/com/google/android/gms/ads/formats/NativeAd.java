package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/** Stand-in for AdMob's native ad; Image.a() is an image's drawable. */
public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable a();
    }
}
