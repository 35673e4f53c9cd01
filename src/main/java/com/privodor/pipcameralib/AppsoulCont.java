package com.privodor.pipcameralib;

/**
 * Constants of the PIP editor.
 */
public final class AppsoulCont {

    public static final String bannerAdUnitId = "pip-banner-ad-unit";

    private AppsoulCont() {
    }
}
