package com.facebook.ads;

/** Stand-in for Facebook's ad settings. */
public final class AdSettings {

    private AdSettings() {
    }

    public static void addTestDevice(String deviceHash) {
    }
}
