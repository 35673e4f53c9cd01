/*
 * Drives the PIP editor, started the way the home screen starts it: a picked photo path and a
 * maximum size go in the launch intent. The tests cover the hand-off from the home screen and the
 * masked photo over its square blurred background. They also cover a file that is no image, the
 * frame strip, dragging and pinching the photo, replacing the foreground or background through a
 * chooser dialog, and the footer tabs. The touch tests read the photo's place by mapping the
 * source bitmap through the foreground matrix.
 */
package com.privodor.pipcameralib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.privodor.pipcamera.AppTest;
import com.privodor.pipcamera.MainActivity;
import com.privodor.pipcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewFlipper;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The PIP editor, opened as the home screen opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class PipTest extends AppTest {

    /**
     * Builds the editor with the same two extras the home screen sends; the 600 limit is what the
     * size check in the masked-photo test compares against.
     */
    static PipActivity open(File photo) {
        Intent intent = new Intent().putExtra("selectedImagePath", photo.getAbsolutePath()).putExtra("MAX_SIZE", 600);
        return Robolectric.buildActivity(PipActivity.class, intent).setup().get();
    }

    @Test
    public void pickedPhotoOpensThePipEditor() throws Exception {
        File photo = photo("pick.jpg", 800, 400);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launchIntent()).setup().get();
        home.findViewById(R.id.pip_collage_pip).performClick();
        // The PIP button must ask for a photo with request code 48 and a get-content intent; the
        // test then feeds the result back as if a gallery had returned this file.
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(48, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Once the result arrives, the home screen starts the editor with the file's absolute path
        // and a positive size limit.
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(PipActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), editor.getStringExtra("selectedImagePath"));
        assertTrue(editor.getIntExtra("MAX_SIZE", 0) > 0);
    }

    @Test
    public void editorShowsThePhotoMaskedInTheFrameOverItsBlur() throws Exception {
        PipActivity pip = open(photo("wide.jpg", 800, 400));
        assertFalse(pip.isFinishing());
        // An 800x400 file must be brought down to the 600 limit passed in the intent.
        assertTrue(pip.sourceBitmap.getWidth() <= 600);
        assertEquals(pip.blurredBackground.getWidth(), pip.blurredBackground.getHeight());
        Bitmap screen = screenshot(pip);
        int[] at = new int[2];
        pip.pipView.getLocationInWindow(at);
        // Converts frame-bitmap units to view pixels: a frame coordinate times scale, plus the
        // view's window offset, gives a window position.
        float scale = pip.pipView.srcSize / pip.frameBitmap.getWidth();
        PipEntity entity = pip.pipEntities[pip.selectedIndex];
        // The middle of the window shows the photo's red and blue halves meeting, its border the frame.
        int cx = at[0] + (int) ((entity.maskX + pip.maskBitmap.getWidth() / 2f) * scale);
        int cy = at[1] + (int) ((entity.maskY + pip.maskBitmap.getHeight() / 2f) * scale);
        assertTrue(Color.red(screen.getPixel(cx - 4, cy)) > 180);
        assertTrue(Color.blue(screen.getPixel(cx + 4, cy)) > 180);
        // A point 7 px left of the mask's left edge and 20 px below its top must show the frame's
        // own colour, within 8 per channel.
        int borderX = entity.maskX - 7, borderY = entity.maskY + 20;
        int frame = pip.frameBitmap.getPixel(borderX, borderY);
        int shown = screen.getPixel(at[0] + (int) (borderX * scale), at[1] + (int) (borderY * scale));
        assertEquals(Color.red(frame), Color.red(shown), 8);
        assertEquals(Color.green(frame), Color.green(shown), 8);
        // The picture is kept under target for a look by eye.
        try (FileOutputStream out = new FileOutputStream("target/pip-editor.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A file named as a JPEG that holds no picture. */
    static File notAPicture() throws Exception {
        // Written next to a generated test photo, so it sits in the same folder; only its name
        // makes it look like a JPEG.
        File text = new File(photo("x.jpg", 10, 10).getParentFile(), "note.jpg");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes());
        }
        return text;
    }

    @Test
    public void aFileThatIsNoImageEndsTheEditor() throws Exception {
        PipActivity pip = open(notAPicture());
        // Instead of showing an empty view, the editor must finish itself and explain why with
        // this toast.
        assertTrue(pip.isFinishing());
        assertEquals("Could not load the photo, please use another GALLERY app!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void frameStripChangesAndMarksTheFrame() throws Exception {
        PipActivity pip = open(photo("p.jpg", 400, 400));
        RecyclerView strip = pip.findViewById(R.id.pip_recyler);
        Bitmap before = pip.frameBitmap;
        // Choosing item 1 selects the second entity and recycles the previous frame bitmap; its
        // frame must be second-last in the frame table, and the clicked item gets a background as
        // a mark.
        strip.getChildAt(1).performClick();
        assertEquals(1, pip.selectedIndex);
        assertTrue(before.isRecycled());
        assertEquals(UtilityPip.frames.length - 2, indexOfFrame(pip));
        assertNotNull(strip.getChildAt(1).getBackground());
        strip.getChildAt(0).performClick();
        assertEquals(0, pip.selectedIndex);
    }

    /**
     * Linear search for the selected entity's frame resource in the frame table; it returns -1 if
     * the resource is absent, which fails the equality above.
     */
    private static int indexOfFrame(PipActivity pip) {
        for (int i = 0; i < UtilityPip.frames.length; i++) {
            if (UtilityPip.frames[i] == pip.pipEntities[pip.selectedIndex].frameResId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Turns flat x,y pairs into one event with a finger per pair: (10, 20, 30, 40) gives pointer
     * ids 0 and 1 at (10,20) and (30,40). The coordinates are in the view's own space, and the
     * down time equals the event time.
     */
    private static void touch(View view, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The trailing arguments set meta and button state to 0, x and y precision to 1, and
        // device, edge flags, source and flags to 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Maps the whole source bitmap through the foreground matrix, giving the photo's rectangle in
     * view coordinates.
     */
    private static RectF photoOnScreen(PipActivity pip) {
        RectF rect = new RectF(0, 0, pip.sourceBitmap.getWidth(), pip.sourceBitmap.getHeight());
        pip.fgMatrix.mapRect(rect);
        return rect;
    }

    @Test
    public void dragInsideTheMaskMovesAndPinchScalesThePhotoWithoutUncoveringIt() throws Exception {
        PipActivity pip = open(photo("wide.jpg", 800, 400));
        View view = pip.pipView;
        RectF mask = pip.pipView.bounds;
        float x = mask.centerX(), y = mask.centerY();
        RectF start = photoOnScreen(pip);

        // A press 5 px above and left of the mask starts outside it, so the following move must
        // leave the photo where it was.
        touch(view, MotionEvent.ACTION_DOWN, mask.left - 5, mask.top - 5);
        touch(view, MotionEvent.ACTION_MOVE, mask.left + 15, mask.top - 5);
        assertEquals("a drag from outside the mask does nothing", start, photoOnScreen(pip));

        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + 10, y);
        // Inside the mask, a 10 px move shifts the photo by 10 px.
        assertEquals(start.left + 10, photoOnScreen(pip).left, 0.5f);
        // The 5000 px overshoot is clamped: the photo stops when its edges meet the mask, so it
        // still covers all four sides, with half a pixel of slack for rounding.
        touch(view, MotionEvent.ACTION_MOVE, x + 5000, y + 5000);
        touch(view, MotionEvent.ACTION_UP, x + 5000, y + 5000);
        RectF moved = photoOnScreen(pip);
        assertTrue(moved.left <= mask.left + 0.5f && moved.top <= mask.top + 0.5f);
        assertTrue(moved.right >= mask.right - 0.5f && moved.bottom >= mask.bottom - 0.5f);

        float width = moved.width();
        touch(view, MotionEvent.ACTION_DOWN, x - 50, y);
        // The second finger goes down with pointer index 1 in the bits above
        // ACTION_POINTER_INDEX_SHIFT. The fingers start 100 px apart and spread to 300 px over ten
        // moves.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 50, y, x + 50, y);
        for (int step = 1; step <= 10; step++) {
            touch(view, MotionEvent.ACTION_MOVE, x - 50 - 10 * step, y, x + 50 + 10 * step, y);
        }
        assertTrue("a pinch out scales up", photoOnScreen(pip).width() > width * 1.5f);
        // The fingers return to 100 px apart and then close to 20 px (each side 50 - 5*8 = 10 from
        // the centre); the photo must still cover the mask afterwards.
        for (int step = 10; step >= 0; step--) {
            touch(view, MotionEvent.ACTION_MOVE, x - 50 - 10 * step, y, x + 50 + 10 * step, y);
        }
        for (int step = 1; step <= 8; step++) {
            touch(view, MotionEvent.ACTION_MOVE, x - 50 + 5 * step, y, x + 50 - 5 * step, y);
        }
        RectF pinched = photoOnScreen(pip);
        assertTrue(pinched.left <= mask.left + 0.5f && pinched.right >= mask.right - 0.5f);
        assertTrue(pinched.top <= mask.top + 0.5f && pinched.bottom >= mask.bottom - 0.5f);
    }

    @Test
    public void replaceSwapsTheForegroundAndTheBlurredBackground() throws Exception {
        PipActivity pip = open(photo("p.jpg", 400, 400));
        // The replace button opens a list dialog, where item 0 picks a new foreground with request
        // code 443.
        pip.findViewById(R.id.button_pip_replace).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        items.performItemClick(items.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(pip).getNextStartedActivityForResult();
        assertEquals(443, pick.requestCode);
        shadowOf(pip).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo("fg.jpg", 300, 150))));
        // The 300x150 pick becomes the source and keeps its 2:1 aspect within 0.05.
        assertEquals(2f, pip.sourceBitmap.getWidth() / (float) pip.sourceBitmap.getHeight(), 0.05f);

        Bitmap oldBackground = pip.blurredBackground;
        pip.findViewById(R.id.button_pip_replace).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        items = dialog.getListView();
        // Item 1 picks a background with request code 221. The old blurred bitmap must be recycled
        // and the new one must be square.
        items.performItemClick(items.getChildAt(1), 1, 1);
        pick = shadowOf(pip).getNextStartedActivityForResult();
        assertEquals(221, pick.requestCode);
        shadowOf(pip).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo("bg.jpg", 300, 150))));
        assertTrue(oldBackground.isRecycled());
        assertEquals(pip.blurredBackground.getWidth(), pip.blurredBackground.getHeight());
        int middle = pip.blurredBackground.getPixel(pip.blurredBackground.getWidth() / 2, pip.blurredBackground.getHeight() / 2);
        // Both red and blue in the middle show the blur mixed the picked photo's colours.
        assertTrue("blurred where red meets blue", Color.red(middle) > 60 && Color.blue(middle) > 60);

        Bitmap background = pip.blurredBackground;
        pip.findViewById(R.id.button_pip_replace).performClick();
        items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(1), 1, 1);
        // When the pick is no image, the earlier background must stay assigned and unrecycled.
        shadowOf(pip).receiveResult(shadowOf(pip).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(notAPicture())));
        assertTrue("no picture: the background stays", pip.blurredBackground == background && !background.isRecycled());
    }

    @Test
    public void footerTabsSwitchPagesAndTintTheirIcons() throws Exception {
        PipActivity pip = open(photo("p.jpg", 400, 400));
        ViewFlipper flipper = pip.findViewById(R.id.pip_view_flipper);
        // The adjustment tab shows page 1 and multiplies the shared adjustment drawable by the
        // selection colour; the PIP tab returns to page 0 with the deselection colour.
        pip.findViewById(R.id.button_pip_adj).performClick();
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals(new PorterDuffColorFilter(pip.getResources().getColor(R.color.pip_selection_code), PorterDuff.Mode.MULTIPLY),
                pip.getResources().getDrawable(R.drawable.pip_adjustment).getColorFilter());
        pip.findViewById(R.id.button_pip).performClick();
        assertEquals(0, flipper.getDisplayedChild());
        assertEquals(new PorterDuffColorFilter(pip.getResources().getColor(R.color.pip_deselection_code), PorterDuff.Mode.MULTIPLY),
                pip.getResources().getDrawable(R.drawable.pip_adjustment).getColorFilter());
    }
}
