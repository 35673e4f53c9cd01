package com.privodor.canvastext;

/**
 * Told of a tap on a text of the editing overlay.
 */
public interface SingleTap {
    void onSingleTap(TextData textData);
}
