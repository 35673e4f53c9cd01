/*
 * Plain data holder for an app's icon bitmap, display name and package name, with package-private
 * fields.
 */
package com.privodor.pipcamera;

import android.graphics.Bitmap;

public class PlayStoreAppInfo {
    Bitmap icon;
    String appName;
    String packageName;
}
