package com.facebook.ads.internal;

import android.content.Context;

import com.facebook.ads.CacheFlag;
import com.facebook.ads.NoFill;
import com.facebook.ads.internal.protocol.AdPlacementType;
import com.facebook.ads.internal.protocol.e;
import com.facebook.ads.internal.protocol.g;

import java.util.EnumSet;

/** Stand-in for Facebook's ad controller: b() loads, which answers with no fill; d() destroys it. */
public final class DisplayAdController implements NoFill.Target {

    public interface Listener extends NoFill.Target {
    }

    private Listener listener;

    public DisplayAdController(Context context, String placementId, g size, AdPlacementType placementType,
                               e template, int adCount, EnumSet<CacheFlag> cacheFlags) {
    }

    public void a(Listener listener) {
        this.listener = listener;
    }

    public void b() {
        NoFill.post(this);
    }

    public void d() {
        listener = null;
    }

    @Override
    public com.facebook.ads.AdListener listener() {
        return listener == null ? null : listener.listener();
    }
}
