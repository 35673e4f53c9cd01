package com.google.android.gms.analytics;

/** Stand-in for Google Analytics' tracker: tracking services are not rebuilt, it sends nothing. */
public final class Tracker {
}
