/*
 * Adds stickers to the PIP editor through the gallery fragment and works them with single-finger
 * touches. The tests cover the pick limit and the accept, cancel and back paths. They also cover
 * dragging, the scale-and-turn handle at the bottom-right corner, coming to the front, removal
 * from the top-left corner, stickers kept across recreation, and the export drawing a sticker
 * where it showed.
 */
package com.privodor.pipcameralib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.privodor.pipcamera.AppTest;
import com.privodor.pipcamera.R;
import com.privodor.sticker.StickerGalleryFragment;
import com.privodor.sticker.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;

/**
 * Stickers in the PIP editor.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerTest extends AppTest {

    /**
     * The sticker button must show the gallery under this tag, and later opens must return the
     * same instance.
     */
    static StickerGalleryFragment openGallery(PipActivity pip) {
        pip.findViewById(R.id.button_pip_sticker).performClick();
        idle(100);
        return (StickerGalleryFragment) pip.getSupportFragmentManager().findFragmentByTag("myStickerFragmentTag");
    }

    /**
     * Clicks grid items by position; the check for at least four items keeps every position used
     * here, up to 3, on a real child.
     */
    static void pick(StickerGalleryFragment gallery, int... positions) {
        GridView grid = gallery.getView().findViewById(R.id.sticker_grid);
        assertTrue(grid.getCount() >= 4);
        for (int position : positions) {
            grid.performItemClick(grid.getChildAt(position), position, position);
        }
    }

    static FrameLayout stickers(PipActivity pip) {
        return pip.findViewById(R.id.sticker_view_container);
    }

    /**
     * Single-pointer event at view coordinates, with the down time equal to the event time.
     */
    static void touch(StickerView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Maps the sticker bitmap's bounds through its canvas matrix, giving the sticker's rectangle
     * in the container.
     */
    static RectF onScreen(StickerView sticker) {
        RectF rect = new RectF(0, 0, sticker.bitmap.getWidth(), sticker.bitmap.getHeight());
        sticker.getStickerData().canvasMatrix.mapRect(rect);
        return rect;
    }

    @Test
    public void galleryPicksBecomeStickersWithinTheLimit() throws Exception {
        PipActivity pip = PipTest.open(photo("p.jpg", 400, 400));
        StickerGalleryFragment gallery = openGallery(pip);
        assertTrue(gallery.isVisible());
        pick(gallery, 0, 1);
        gallery.getView().findViewById(R.id.sticker_accept).performClick();
        idle(100);
        // Two accepted picks must become two container children, and the gallery must hide.
        assertEquals(2, stickers(pip).getChildCount());
        assertFalse(gallery.isVisible());

        assertSame(gallery, openGallery(pip));
        assertTrue(gallery.isVisible());
        pick(gallery, 2);
        // Cancel discards pick 2, so the count stays at 2.
        gallery.getView().findViewById(R.id.sticker_cancel).performClick();
        idle(100);
        assertFalse(gallery.isVisible());
        assertEquals(2, stickers(pip).getChildCount());

        openGallery(pip);
        // With the count one below the limit, only the first of the two picks fits and the second
        // raises the "At most" toast; back then accepts the first, making 3.
        gallery.onChangeIstances(StickerGalleryFragment.MAX_STICKERS - 1);
        pick(gallery, 0, 1);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("At most"));
        pip.onBackPressed();
        idle(100);
        assertEquals("back accepts the one pick that fitted", 3, stickers(pip).getChildCount());
        assertFalse(gallery.isVisible());
    }

    @Test
    public void stickerMovesScalesTurnsComesToFrontAndIsRemoved() throws Exception {
        PipActivity pip = PipTest.open(photo("p.jpg", 400, 400));
        StickerGalleryFragment gallery = openGallery(pip);
        pick(gallery, 0, 1);
        gallery.onStickerAccept();
        idle(100);
        StickerView first = (StickerView) stickers(pip).getChildAt(0);
        RectF start = onScreen(first);

        touch(first, MotionEvent.ACTION_DOWN, start.centerX(), start.centerY());
        // Touching a sticker moves it to the last child, the one drawn on top.
        assertSame("a touched sticker comes to the front", first, stickers(pip).getChildAt(1));
        touch(first, MotionEvent.ACTION_MOVE, start.centerX() + 30, start.centerY() + 20);
        touch(first, MotionEvent.ACTION_UP, start.centerX() + 30, start.centerY() + 20);
        RectF moved = onScreen(first);
        assertEquals(start.left + 30, moved.left, 0.5f);
        assertEquals(start.top + 20, moved.top, 0.5f);

        // The scale handle, dragged to twice its distance from the centre, level with it.
        float reach = 2 * (float) Math.hypot(moved.width() / 2, moved.height() / 2);
        touch(first, MotionEvent.ACTION_DOWN, moved.right, moved.bottom);
        touch(first, MotionEvent.ACTION_MOVE, moved.centerX() + reach, moved.centerY());
        touch(first, MotionEvent.ACTION_UP, moved.centerX() + reach, moved.centerY());
        float[] values = new float[9];
        first.getStickerData().canvasMatrix.getValues(values);
        // Scale is the length of the matrix's first column and the turn is atan2(skewY, scaleX).
        // On a square sticker the corner lies 45 degrees below the centre's horizontal, so
        // levelling it at double the distance gives scale 2 and a turn of -45 degrees.
        float scale = (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
        assertEquals(2f, scale, 0.05f);
        assertEquals("turned", -45, Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X])), 1);

        float[] corner = {0, 0};
        first.getStickerData().canvasMatrix.mapPoints(corner);
        // The mapped top-left corner of the bitmap is where the touch removes the sticker, leaving
        // one child.
        touch(first, MotionEvent.ACTION_DOWN, corner[0], corner[1]);
        assertEquals(1, stickers(pip).getChildCount());
        assertFalse(first.getParent() != null);
    }

    @Test
    public void recreatedEditorKeepsItsStickers() throws Exception {
        Intent intent = new Intent().putExtra("selectedImagePath", photo("p.jpg", 400, 400).getAbsolutePath())
                .putExtra("MAX_SIZE", 600);
        ActivityController<PipActivity> controller = Robolectric.buildActivity(PipActivity.class, intent).setup();
        StickerGalleryFragment gallery = openGallery(controller.get());
        pick(gallery, 3);
        gallery.onStickerAccept();
        idle(100);
        StickerView sticker = (StickerView) stickers(controller.get()).getChildAt(0);
        // Each touch recomputes the rectangle; the sticker is dragged 40 px left before the editor
        // is recreated.
        touch(sticker, MotionEvent.ACTION_DOWN, onScreen(sticker).centerX(), onScreen(sticker).centerY());
        touch(sticker, MotionEvent.ACTION_MOVE, onScreen(sticker).centerX() - 40, onScreen(sticker).centerY());
        RectF where = onScreen(sticker);

        controller.recreate();
        idle(100);
        StickerView restored = (StickerView) stickers(controller.get()).getChildAt(0);
        assertEquals(1, stickers(controller.get()).getChildCount());
        // Position 3 in the grid must restore as the sticker_3 resource, at the same rectangle as
        // before recreation.
        assertEquals(R.drawable.sticker_3, restored.getStickerData().resId);
        assertEquals(where, onScreen(restored));
    }

    @Test
    public void exportDrawsTheStickerWhereItShows() throws Exception {
        PipActivity pip = PipTest.open(photo("p.jpg", 400, 400));
        StickerGalleryFragment gallery = openGallery(pip);
        pick(gallery, 1);
        gallery.onStickerAccept();
        idle(100);
        StickerView sticker = (StickerView) stickers(pip).getChildAt(0);
        int[] view = new int[2];
        pip.pipView.getLocationOnScreen(view);
        RectF at = onScreen(sticker);
        // Aims for the sticker's top-left 40 px inside the PIP view's top-left on screen; the move
        // puts the sticker centre there plus half its size.
        float targetX = view[0] + 40, targetY = view[1] + 40;
        touch(sticker, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY());
        touch(sticker, MotionEvent.ACTION_MOVE, targetX + at.width() / 2, targetY + at.height() / 2);

        SaveTest.saveDialog(pip);
        Bitmap export = BitmapFactory.decodeFile(pip.tempPath);
        // r turns PIP view units into export pixels. The sticker centre, at (40 + w/2, 40 + h/2)
        // view units, must be strongly green in the export, and (20, 20), outside the sticker,
        // must not be.
        float r = export.getWidth() / pip.pipView.srcSize;
        int green = export.getPixel((int) ((40 + at.width() / 2) * r), (int) ((40 + at.height() / 2) * r));
        assertTrue(Color.green(green) > 170 && Color.red(green) < 120 && Color.blue(green) < 120);
        int outside = export.getPixel((int) (20 * r), (int) (20 * r));
        assertTrue(Color.green(outside) < 120);
    }
}
