package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/** Part of the Facebook ads stand-in: answers a load with no fill, on the main looper. */
public final class NoFill {

    private NoFill() {
    }

    public interface Target {
        AdListener listener();
    }

    public static void post(final Target target) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = target.listener();
                if (listener != null) {
                    listener.onError(AdError.NO_FILL);
                }
            }
        });
    }
}
