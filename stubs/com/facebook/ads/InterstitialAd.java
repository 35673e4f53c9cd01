package com.facebook.ads;

import android.content.Context;

import com.facebook.ads.internal.DisplayAdController;

/**
 * Stand-in for Facebook's interstitial, with the fields its caller sets up by hand: b context,
 * c placement, d_3 the controller, e loaded, f showing, g listener; a is the ad count asked for.
 */
public class InterstitialAd {

    public static final int a = 1;

    public final Context b;
    public final String c;
    public DisplayAdController d_3;
    public boolean e;
    public boolean f;
    public InterstitialAdListener g;

    public InterstitialAd(Context context, String placementId) {
        b = context;
        c = placementId;
    }

    /** Shows the ad when one is loaded, which never happens here. */
    public boolean a() {
        return e;
    }
}
