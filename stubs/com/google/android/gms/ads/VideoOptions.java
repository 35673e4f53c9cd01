package com.google.android.gms.ads;

/** Stand-in for AdMob's video options. */
public final class VideoOptions {

    public static final class Builder {
        /**
         * Ignored here; AdMob's keeps it.
         */
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
