package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Part of the AdMob stand-in: answers a load with no fill, on the main looper, as the service would. */
final class NoFill {

    private NoFill() {
    }

    interface Target {
        AdListener listener();
    }

    static void post(final Target target) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = target.listener();
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
