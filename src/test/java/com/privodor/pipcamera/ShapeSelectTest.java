/*
 * Checks that a layout whose shape is not yet chosen enters shape-select mode after a shot, and
 * that one tap picks the shape and opens a new filter editor. The test resets the shape index to
 * -1 and runs CameraActivityCollageRunnable directly; the touch on the collage view then sets the
 * index and swaps the fragment.
 */
package com.privodor.pipcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.elvalia.lyrebirdlibrary.CameraTest;
import com.privodor.collagelib.ShapeLayoutCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A layout of several shapes asks which one to edit before the filter editor opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ShapeSelectTest extends AppTest {

    @Test
    public void withSeveralShapesATapChoosesTheShapeToEdit() throws Exception {
        CameraActivity camera = CameraTest.shoot().get();
        // Kept so the test can show that a new editor replaces it.
        Fragment first = camera.getSupportFragmentManager().findFragmentByTag("FULL_EFFECT");
        // A shape covering the unit square sits at index 0, so the tap below lands on it.
        camera.collageView.shapeLayoutList.set(0, new ShapeLayoutCamera(new RectF(0, 0, 1, 1), new RectF(0, 0, 0, 0)));
        // -1 means no shape has been chosen yet, which is what turns on select mode.
        camera.collageView.shapeIndex = -1;
        new CameraActivityCollageRunnable(camera).run();
        assertTrue(camera.isShapeSelectMode);
        assertEquals(View.VISIBLE, camera.selectShapeHint.getVisibility());
        // The fragment container is hidden so that the shapes themselves can be tapped.
        assertEquals("the shapes show", View.GONE, camera.findViewById(R.id.camera_fragment_container).getVisibility());

        long now = SystemClock.uptimeMillis();
        // A lone ACTION_UP at (20, 20), with no ACTION_DOWN before it, is enough to pick the shape
        // there.
        camera.collageView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 20, 20, 0));
        assertEquals(0, camera.collageView.shapeIndex);
        assertFalse(camera.isShapeSelectMode);
        assertEquals(View.GONE, camera.selectShapeHint.getVisibility());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.camera_fragment_container).getVisibility());
        assertNotSame(first, camera.getSupportFragmentManager().findFragmentByTag("FULL_EFFECT"));
    }
}
