package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * Stand-in for Facebook's native ad: ad services are not rebuilt, so a() (the load) answers the
 * listener with no fill. a holds the ad's texts: e() title, f() body, g() call to action,
 * h() social context, r() logs the impression; b() is the icon.
 */
public class NativeAd implements NoFill.Target {

    public static final class Image {
    }

    public static final class Content {
        public String e() { return null; }

        public String f() { return null; }

        public String g() { return null; }

        public String h() { return null; }

        public void r() {
        }
    }

    public final Content a = new Content();
    private AdListener adListener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void a() {
        NoFill.post(this);
    }

    public Image b() {
        return null;
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    public static void downloadAndDisplayImage(Image image, ImageView view) {
    }

    @Override
    public AdListener listener() {
        return adListener;
    }
}
