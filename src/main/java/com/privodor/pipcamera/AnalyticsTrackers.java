/*
 * Keeps one process-wide holder of Google Analytics trackers, created by initialize and fetched
 * through getInstance. getTracker builds each Target's Tracker on its first request and caches it
 * in a map, so later calls get the same Tracker. All three entry points are synchronized.
 */
package com.privodor.pipcamera;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsTrackers {

    public enum Target {
        APP
    }

    private static AnalyticsTrackers sInstance;

    /**
     * Must run exactly once before getInstance; a second call throws rather than replacing the
     * existing trackers.
     */
    public static synchronized void initialize(Context context) {
        if (sInstance != null) {
            throw new IllegalStateException("Extra call to initialize analytics trackers");
        }

        sInstance = new AnalyticsTrackers(context);
    }

    public static synchronized AnalyticsTrackers getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }

        return sInstance;
    }

    /**
     * Holds one tracker per target. getTracker adds each entry at most once, under the instance
     * lock.
     */
    private final Map<Target, Tracker> mTrackers = new HashMap<Target, Tracker>();
    private final Context mContext;

    /**
     * Don't instantiate directly - use {@link #initialize(Context)} and {@link #getInstance()} instead.
     */
    private AnalyticsTrackers(Context context) {
        // Keeps the application context, not the passed-in one, so the long-lived singleton does
        // not hold a shorter-lived context.
        mContext = context.getApplicationContext();
    }

    public final synchronized Tracker getTracker(Target target) {
        if (!mTrackers.containsKey(target)) {

            Tracker tracker;
            switch (target) {
                case APP:
                    tracker = GoogleAnalytics.getInstance(mContext).newTracker();
                    mTrackers.put(target, tracker);
                    break;
                default:
                    // Reached only when a Target constant has no matching case here.
                    throw new IllegalArgumentException("Unhandled analytics target " + target);
            }
        }

        return mTrackers.get(target);
    }
}
