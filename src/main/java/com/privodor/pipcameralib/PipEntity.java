package com.privodor.pipcameralib;

/**
 * One PIP frame: its art, the mask of its window, its icon, and where the window lies in the
 * frame's pixels.
 */
public class PipEntity {

    public final int maskX;
    public final int maskY;
    public final int iconResId;
    public final int maskResId;
    public final int frameResId;

    public PipEntity(int maskX, int maskY, int iconResId, int maskResId, int frameResId) {
        this.maskX = maskX;
        this.maskY = maskY;
        this.iconResId = iconResId;
        this.maskResId = maskResId;
        this.frameResId = frameResId;
    }
}
