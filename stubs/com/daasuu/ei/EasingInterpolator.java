package com.daasuu.ei;

import android.animation.TimeInterpolator;

/** Stand-in for the easing library's interpolator, for the one curve ShineButton asks for. */
public class EasingInterpolator implements TimeInterpolator {

    public EasingInterpolator(Ease ease) {
    }

    /** Quartic ease-out: fast at first, settling at 1. */
    @Override
    public float getInterpolation(float input) {
        float t = input - 1f;
        return 1f - t * t * t * t;
    }
}
