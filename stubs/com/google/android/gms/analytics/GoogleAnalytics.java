package com.google.android.gms.analytics;

import android.content.Context;

/** Stand-in for Google Analytics: a(context) is the instance, b() a new tracker. */
public final class GoogleAnalytics {

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics a(Context context) {
        return new GoogleAnalytics();
    }

    public Tracker b() {
        return new Tracker();
    }
}
