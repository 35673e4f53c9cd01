package com.google.android.gms.ads;

/** Stand-in for AdMob's video controller of a native ad. */
public final class VideoController {

    public abstract static class VideoLifecycleCallbacks {
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    /** Whether the ad holds a video. */
    public boolean b() {
        return false;
    }
}
