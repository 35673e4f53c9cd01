package com.privodor.pipcamera;

import android.app.Application;

/**
 * The application: starts the analytics trackers once per process. interstitialClosed is set when
 * an interstitial closes, so that the home screen sets its ads up again on its next resume.
 */
public class VApp extends Application {

    public static boolean interstitialClosed;

    @Override
    public void onCreate() {
        super.onCreate();
        AnalyticsTrackers.initialize(this);
        AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP);
    }
}
