/*
 * Runs two endless animators together on a TitanicTextView's maskX and maskY properties, which
 * reach its setMaskX and setMaskY methods by name. The set's listener sets the view's sinking flag
 * while it runs and clears it at the end. The view must already be laid out, because both ranges
 * come from its height.
 */
package com.privodor.pipcamera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * Animates the wave of a TitanicTextView: it rolls sideways and rises and falls without end.
 * cancel() stops the running animation, whichever Titanic started it.
 */
public class Titanic {

    /**
     * Static, so it is shared by every Titanic instance.
     */
    private static AnimatorSet animatorSet;

    public void start(final TitanicTextView textView) {
        // Cancels any earlier set first, so only one wave animation runs at a time.
        cancel();
        // The shift runs from 0 to the height, which is the wave tile's width, so each one-second
        // loop ends where the next begins.
        ObjectAnimator maskX = ObjectAnimator.ofFloat(textView, "maskX", 0, textView.getHeight());
        maskX.setRepeatCount(ValueAnimator.INFINITE);
        maskX.setDuration(1000);
        maskX.setInterpolator(new LinearInterpolator());

        float h = textView.getHeight();
        // Rises and falls a quarter of the height around rest, taking two seconds each way.
        ObjectAnimator maskY = ObjectAnimator.ofFloat(textView, "maskY", h / 4, -h / 4);
        maskY.setRepeatCount(ValueAnimator.INFINITE);
        maskY.setRepeatMode(ValueAnimator.REVERSE);
        maskY.setDuration(2000);

        final AnimatorSet set = new AnimatorSet();
        set.playTogether(maskX, maskY);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                textView.sinking = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end, including after cancel, the cleared flag lets onDraw put the wave
                // back at rest.
                textView.sinking = false;
                textView.invalidate();
            }
        });
        animatorSet = set;
        set.start();
    }

    /** Stops the running wave animation, if any. */
    public void cancel() {
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
    }
}
