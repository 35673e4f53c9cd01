/*
 * Holds the drawable ids for the filter tiles as static data; the private constructor keeps the
 * class from being instantiated.
 */
package com.elvalia.lyrebirdlibrary;

import com.privodor.pipcamera.R;

/**
 * The filter strip's icons: the 34 effects of EffectFragment, then the 7 of HdrLightHelper.
 */
public final class LibUtility {

    /**
     * Position i is the tile for effect i: EffectFragment takes the first 34 through
     * Arrays.copyOf, leaving indices 34 to 40 for HdrLightHelper's effects 0 to 6.
     */
    public static final int[] filterIcons = {
            R.drawable.filter_icon_0, R.drawable.filter_icon_1, R.drawable.filter_icon_2, R.drawable.filter_icon_3,
            R.drawable.filter_icon_4, R.drawable.filter_icon_5, R.drawable.filter_icon_6, R.drawable.filter_icon_7,
            R.drawable.filter_icon_8, R.drawable.filter_icon_9, R.drawable.filter_icon_10, R.drawable.filter_icon_11,
            R.drawable.filter_icon_12, R.drawable.filter_icon_13, R.drawable.filter_icon_14, R.drawable.filter_icon_15,
            R.drawable.filter_icon_16, R.drawable.filter_icon_17, R.drawable.filter_icon_18, R.drawable.filter_icon_19,
            R.drawable.filter_icon_20, R.drawable.filter_icon_21, R.drawable.filter_icon_22, R.drawable.filter_icon_23,
            R.drawable.filter_icon_24, R.drawable.filter_icon_25, R.drawable.filter_icon_26, R.drawable.filter_icon_27,
            R.drawable.filter_icon_28, R.drawable.filter_icon_29, R.drawable.filter_icon_30, R.drawable.filter_icon_31,
            R.drawable.filter_icon_32, R.drawable.filter_icon_33, R.drawable.filter_icon_34, R.drawable.filter_icon_35,
            R.drawable.filter_icon_36, R.drawable.filter_icon_37, R.drawable.filter_icon_38, R.drawable.filter_icon_39,
            R.drawable.filter_icon_40};

    private LibUtility() {
    }
}
