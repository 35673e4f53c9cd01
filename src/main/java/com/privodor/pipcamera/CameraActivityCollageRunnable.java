/*
 * Runs after a collage action. It opens the filter fragment when the layout has one shape or a
 * shape is already chosen. Otherwise it puts the activity into shape-selection mode and shows the
 * hint.
 */
package com.privodor.pipcamera;

import android.util.Log;
import android.view.View;

final class CameraActivityCollageRunnable implements Runnable
{
    final CameraActivity activity;

    CameraActivityCollageRunnable(
            final CameraActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        // A layout with a single shape needs no selection: use the first shape directly
        if (activity.collageView.shapeLayoutList.get(0).shapes.length == 1) {
            activity.collageView.shapeIndex = 0;
            activity.collageView.openFilterFragment();
            return;
        }


        // A non-negative index means a shape was already chosen.
        if (activity.collageView.shapeIndex >= 0) {
            activity.collageView.openFilterFragment();
            Log.e("CollageView", "collageView.shapeIndex>=0 openFilterFragment");
        } else {
            // No shape is chosen yet, so this shows the selection hint and sets the activity's
            // select-mode flag.
            activity.showMenu(5);
            activity.selectShapeHint.setVisibility(View.VISIBLE);
            activity.isShapeSelectMode = true;
        }
    }
}
