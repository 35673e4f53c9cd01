/*
 * Dialog click handler that applies the activity's selected effect to the collage's current shape,
 * whatever button was pressed.
 */
package com.privodor.pipcamera;

import android.content.DialogInterface;

final class CameraActivityDialogListener implements DialogInterface.OnClickListener
{
    final CameraActivity activity;

    CameraActivityDialogListener(
            final CameraActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // The shape index and item are read when the click happens.
        activity.collageView.applyEffect(activity.collageView.shapeIndex, activity.selectedItem);
    }
}
