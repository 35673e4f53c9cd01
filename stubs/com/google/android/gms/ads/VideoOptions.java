package com.google.android.gms.ads;

/** Stand-in for AdMob's video options; a is "start muted". */
public final class VideoOptions {

    public static final class Builder {
        public boolean a;

        public VideoOptions a() {
            return new VideoOptions();
        }
    }
}
