/*
 * Implements the camera fragment's bitmap-ready callback interface and keeps the owning
 * CameraActivity.
 */
package com.privodor.pipcamera;

import com.elvalia.lyrebirdlibrary.FullEffectFragmentCamera;

final class CameraActivityBitmapListener implements FullEffectFragmentCamera.FullBitmapReady
{
    final CameraActivity activity;

    CameraActivityBitmapListener(
            final CameraActivity activity)
    {
        this.activity = activity;
    }

}
