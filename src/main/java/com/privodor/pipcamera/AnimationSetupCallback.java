package com.privodor.pipcamera;

/**
 * Told once a TitanicTextView has its size and wave shader, so that its animation can start.
 */
public interface AnimationSetupCallback {
    void onSetupAnimation(TitanicTextView titanicTextView);
}
