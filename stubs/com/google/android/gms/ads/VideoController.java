package com.google.android.gms.ads;

/** Stand-in for AdMob's video controller of a native ad. */
public final class VideoController {

    public abstract static class VideoLifecycleCallbacks {
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public boolean hasVideoContent() {
        return false;
    }
}
