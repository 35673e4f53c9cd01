package com.google.android.gms.ads;

/** Stand-in for the AdMob ad request: ad services are not rebuilt, a request carries nothing. */
public final class AdRequest {

    /** The error code a load answers with: no ad to fill the slot. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
