/*
 * Lacks Facebook's error code.
 */
package com.facebook.ads;

/** Stand-in for Facebook's ad error. */
public final class AdError {

    public static final AdError NO_FILL = new AdError("No fill");

    private final String errorMessage;

    public AdError(String message) {
        errorMessage = message;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
