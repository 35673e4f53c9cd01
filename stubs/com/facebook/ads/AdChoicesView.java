/*
 * Empty; Facebook's view shows the AdChoices icon.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** Stand-in for Facebook's AdChoices badge: an empty view. */
public class AdChoicesView extends LinearLayout {

    public AdChoicesView(Context context) {
        super(context);
    }

    public AdChoicesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdChoicesView(Context context, NativeAd ad) {
        super(context);
    }
}
