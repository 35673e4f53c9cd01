package com.privodor.canvastext;

import java.util.ArrayList;

/**
 * Told how the text editing overlay closes: applied with its texts, or cancelled.
 */
public interface ApplyTextInterface {
    void applyText(ArrayList<TextData> textData);

    void ignoreText();
}
