package com.google.android.gms.analytics;

import android.content.Context;

/** Stand-in for Google Analytics. */
public final class GoogleAnalytics {

    private GoogleAnalytics() {
    }

    /**
     * Not shared, unlike Google's singleton.
     */
    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Tracker newTracker() {
        return new Tracker();
    }
}
