package com.facebook.ads;

/** Stand-in for Facebook's ad settings; a(hash) adds a test device. */
public final class AdSettings {

    private AdSettings() {
    }

    public static void a(String deviceHash) {
    }
}
