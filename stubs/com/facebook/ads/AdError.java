package com.facebook.ads;

/** Stand-in for Facebook's ad error; j is its message. */
public final class AdError {

    public static final AdError NO_FILL = new AdError("No fill");

    public final String j;

    public AdError(String message) {
        j = message;
    }
}
