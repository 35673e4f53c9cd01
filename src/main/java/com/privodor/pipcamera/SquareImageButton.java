/*
 * ImageButton subclass whose only constructor is protected and passes a null Context to the
 * superclass.
 */
package com.privodor.pipcamera;

import android.widget.ImageButton;

public class SquareImageButton extends ImageButton {

    protected SquareImageButton() {
        super(null);
    }
}
