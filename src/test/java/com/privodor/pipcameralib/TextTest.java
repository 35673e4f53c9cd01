/*
 * Robolectric tests that drive the PIP editor's text feature through its views, then check the
 * result in the activity's fields and in screen pixels. The text button opens an overlay with a
 * font panel. confirm fills that panel and presses OK. overlayButton then presses a button in the
 * overlay, where index 1 applies the texts and index 0 cancels the pending one. withText runs
 * those three steps in that order, and pixel checks look for the green that confirm always picks.
 */
package com.privodor.pipcameralib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.privodor.canvastext.FontFragment;
import com.privodor.canvastext.TextData;
import com.privodor.pipcamera.AppTest;
import com.privodor.pipcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Text in the PIP editor.
 */
@RunWith(RobolectricTestRunner.class)
public class TextTest extends AppTest {

    /** Types the text in the open font panel, picks the serif font and green, and confirms. */
    static void confirm(PipActivity pip, String text) {
        // The panel is found by its tag, so it must already be open; with none, findFragmentByTag
        // gives null and getView throws.
        View panel = pip.getSupportFragmentManager().findFragmentByTag("FONT_FRAGMENT").getView();
        ((EditText) panel.findViewById(R.id.font_text)).setText(text);
        ((LinearLayout) panel.findViewById(R.id.font_list)).getChildAt(1).performClick();
        ((LinearLayout) panel.findViewById(R.id.font_colors)).getChildAt(4).performClick();
        panel.findViewById(R.id.font_ok).performClick();
        idle(100);
    }

    static void overlayButton(PipActivity pip, int index) {
        ((ViewGroup) pip.textLayout.getChildAt(0)).getChildAt(index).performClick();
        idle(100);
    }

    static PipActivity withText(PipActivity pip, String text) {
        pip.findViewById(R.id.button_pip_text).performClick();
        idle(100);
        confirm(pip, text);
        overlayButton(pip, 1);
        return pip;
    }

    static boolean greenIn(Bitmap bitmap, RectF box) {
        // Truncating top and left to int and comparing with the float bottom and right covers
        // every row and column the box touches: top 10.6 and bottom 12.2 scan rows 10, 11 and 12.
        // An empty box gives false, and a box past the bitmap's edge makes getPixel throw.
        for (int y = (int) box.top; y < box.bottom; y++) {
            for (int x = (int) box.left; x < box.right; x++) {
                int c = bitmap.getPixel(x, y);
                // These thresholds pass pure green and close shades but reject white, black and
                // every grey, since a grey has red and green both high or both low.
                if (Color.green(c) > 200 && Color.red(c) < 80 && Color.blue(c) < 80) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void typedTextBecomesATextAndATapEditsIt() throws Exception {
        PipActivity pip = PipTest.open(photo("p.jpg", 400, 400));
        pip.findViewById(R.id.button_pip_text).performClick();
        idle(100);
        // Opening the overlay attaches textLayout to mainLayout and hides the applied texts until
        // it closes.
        assertSame(pip.mainLayout, pip.textLayout.getParent());
        assertFalse(pip.textVisible);
        confirm(pip, "Hello");
        assertNull(pip.getSupportFragmentManager().findFragmentByTag("FONT_FRAGMENT"));

        // The screenshot is taken before applying, so green found in it was drawn by the overlay
        // while editing.
        Bitmap screen = screenshot(pip);
        overlayButton(pip, 1);
        TextData text = pip.textItems.get(0);
        assertEquals("Hello", text.message);
        assertEquals(Color.GREEN, text.textPaint.getColor());
        assertEquals("serif", text.fontFamily);
        assertTrue("the overlay showed it", greenIn(screen, text.bounds()));

        pip.findViewById(R.id.button_pip_text).performClick();
        idle(100);
        // Reopening brings the font panel back; removing it at once with commitNow means the panel
        // found by tag afterwards can only be one the tap opened.
        pip.getSupportFragmentManager().beginTransaction()
                .remove(pip.getSupportFragmentManager().findFragmentByTag("FONT_FRAGMENT")).commitNow();
        RectF box = text.bounds();
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same instant, both at the centre of the text's bounds, make a
        // tap on it.
        pip.textLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, box.centerX(), box.centerY(), 0));
        pip.textLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, box.centerX(), box.centerY(), 0));
        idle(100);
        View panel = pip.getSupportFragmentManager().findFragmentByTag("FONT_FRAGMENT").getView();
        assertEquals("Hello", ((EditText) panel.findViewById(R.id.font_text)).getText().toString());
        confirm(pip, "Bye");
        overlayButton(pip, 1);
        // Editing by tap replaces the text in place instead of adding a second one.
        assertEquals(1, pip.textItems.size());
        assertEquals("Bye", pip.textItems.get(0).message);
    }

    @Test
    public void appliedTextsAreDrawnCancelKeepsThemAndBackClosesTheOverlay() throws Exception {
        PipActivity pip = withText(PipTest.open(photo("p.jpg", 400, 400)), "MMM");
        assertTrue(pip.textVisible);
        assertNull(pip.textLayout.getParent());
        RectF box = pip.textItems.get(0).bounds();
        assertTrue(greenIn(screenshot(pip), box));

        pip.findViewById(R.id.button_pip_text).performClick();
        idle(100);
        // pipOnly screenshots without the overlay, so this checks that the editor hides its
        // applied texts while the overlay is open.
        assertFalse("hidden while the overlay edits", greenIn(pipOnly(pip), box));
        confirm(pip, "More");
        overlayButton(pip, 0);
        assertEquals(1, pip.textItems.size());
        assertTrue(pip.textVisible);

        pip.findViewById(R.id.button_pip_text).performClick();
        idle(100);
        // The overlay reopens with its font panel, and textLayout is null only after the second
        // back press.
        pip.onBackPressed();
        idle(100);
        pip.onBackPressed();
        assertNull(pip.textLayout);
        assertTrue(pip.textVisible);
        assertTrue(greenIn(screenshot(pip), box));
    }

    /** The editor without the overlay over it. */
    static Bitmap pipOnly(PipActivity pip) {
        // Expects the overlay inside mainLayout; addView appends it as the last child, so it draws
        // on top again afterwards.
        pip.mainLayout.removeView(pip.textLayout);
        Bitmap without = screenshot(pip);
        pip.mainLayout.addView(pip.textLayout);
        return without;
    }

    @Test
    public void recreatedEditorKeepsItsTexts() throws Exception {
        Intent intent = new Intent().putExtra("selectedImagePath", photo("p.jpg", 400, 400).getAbsolutePath())
                .putExtra("MAX_SIZE", 600);
        ActivityController<PipActivity> controller = Robolectric.buildActivity(PipActivity.class, intent).setup();
        withText(controller.get(), "Kept");
        TextData before = controller.get().textItems.get(0);
        controller.recreate();
        TextData after = controller.get().textItems.get(0);
        assertEquals("Kept", after.message);
        assertEquals(before.textPaint.getColor(), after.textPaint.getColor());
        assertEquals(before.textPaint.getTextSize(), after.textPaint.getTextSize(), 0);
        assertEquals(before.matrix, after.matrix);
        assertTrue(controller.get().textVisible);
    }

    @Test
    public void exportDrawsTheTextsWhereTheyShow() throws Exception {
        PipActivity pip = withText(PipTest.open(photo("p.jpg", 400, 400)), "MMM");
        RectF box = pip.textItems.get(0).bounds();
        int[] view = new int[2];
        pip.pipView.getLocationOnScreen(view);
        SaveTest.saveDialog(pip);
        Bitmap export = BitmapFactory.decodeFile(pip.tempPath);
        // Maps on-screen pixels to export pixels: with an export 600 wide and srcSize 300, r is 2,
        // so a box left of 150 over a view at x 50 maps to (150 - 50) * 2 = 200.
        float r = export.getWidth() / pip.pipView.srcSize;
        RectF inExport = new RectF((box.left - view[0]) * r, (box.top - view[1]) * r, (box.right - view[0]) * r,
                (box.bottom - view[1]) * r);
        assertTrue(greenIn(export, inExport));
        // No green may appear between the export's origin and the text's top-left corner.
        assertFalse(greenIn(export, new RectF(0, 0, inExport.left, inExport.top)));
    }
}
