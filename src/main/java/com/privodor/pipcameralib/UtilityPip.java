package com.privodor.pipcameralib;

import com.privodor.pipcamera.R;

/**
 * The PIP frames: frame art, the mask that fills each frame's window, the icons, and the window
 * positions as x,y pairs in frame pixels.
 */
public final class UtilityPip {

    public static final int[] frames = {R.drawable.pip_frame_0, R.drawable.pip_frame_1, R.drawable.pip_frame_2};
    public static final int[] masks = {R.drawable.pip_mask_0, R.drawable.pip_mask_1, R.drawable.pip_mask_2};
    public static final int[] framesIcons = {R.drawable.pip_frame_icon_0, R.drawable.pip_frame_icon_1,
            R.drawable.pip_frame_icon_2};
    public static final int[] maskPositions = {100, 100, 60, 140, 140, 60};

    private UtilityPip() {
    }
}
