/*
 * Checks the 41 filters against a small colour gradient, then checks the PIP editor's filter tab.
 * Every gradient pixel has its own colour, so any filter shows up as a change, and two filters
 * giving the same pixels show up as a duplicate. Filter indices up to 33 go through the effect
 * fragment, and the rest go through the HDR helper, renumbered from zero. The tab test applies a
 * filter from the strip, then compares screenshots taken in the both-layers, foreground-only and
 * background-only effect modes.
 */
package com.privodor.pipcameralib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elvalia.hdrlightlib.HdrLightHelper;
import com.elvalia.lyrebirdlibrary.EffectFragment;
import com.elvalia.lyrebirdlibrary.LibUtility;
import com.privodor.pipcamera.AppTest;
import com.privodor.pipcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The 41 filters, and the PIP editor's filter tab.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterTest extends AppTest {

    /**
     * Each channel follows the position: pixel (39, 0) is rgb(234, 0, 138), since 255 - 39*3 =
     * 138. Blue bottoms out at 255 - 78*3 = 21, so every channel stays within 0..255.
     */
    static Bitmap gradient() {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 40; x++) {
                bitmap.setPixel(x, y, Color.rgb(x * 6, y * 6, 255 - (x + y) * 3));
            }
        }
        return bitmap;
    }

    @Test
    public void everyFilterChangesTheBitmapInItsOwnWay() {
        // The loop below hard-codes 41, so this ties that count to the icon array.
        assertEquals(41, LibUtility.filterIcons.length);
        HdrLightHelper hdr = new HdrLightHelper(RuntimeEnvironment.getApplication());
        int[] original = pixels(gradient());
        Map<String, Integer> seen = new HashMap<String, Integer>();
        // Indices 0..33 call EffectFragment.applyEffect, and 34..40 become HDR effects 0..6;
        // filter 36, for example, calls hdr.applyEffect with 2.
        for (int i = 0; i < 41; i++) {
            // A fresh gradient on each pass, because the effect writes into the bitmap it is
            // given; reusing it would stack filters.
            Bitmap bitmap = gradient();
            if (i <= 33) {
                EffectFragment.applyEffect(i, bitmap);
            } else {
                hdr.applyEffect(bitmap, i - 34);
            }
            int[] result = pixels(bitmap);
            assertFalse("filter " + i + " changes the bitmap", Arrays.equals(original, result));
            // The whole pixel array, as text, is the key; put returns the index of an earlier
            // filter that gave identical pixels, or null if none did.
            Integer twin = seen.put(Arrays.toString(result), i);
            assertEquals("filter " + i + " is like filter " + twin, null, twin);
            // The loop condition lets only filter 40 run this check: every pixel must have equal
            // red, green and blue.
            for (int c = 0; i == 40 && c < result.length; c++) {
                assertTrue("filter 40 is black and white", Color.red(result[c]) == Color.green(result[c])
                        && Color.green(result[c]) == Color.blue(result[c]));
            }
        }
    }

    @Test
    public void blurSoftensInPlace() {
        // One white pixel at the centre of a black 21x21 bitmap is blurred with radius 2. The
        // centre must dim, a pixel two to the right must brighten, and the far corner must stay
        // black, so the blur spreads locally and writes into the same bitmap.
        Bitmap bitmap = Bitmap.createBitmap(21, 21, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        bitmap.setPixel(10, 10, Color.WHITE);
        EffectFragment.functionToBlur(bitmap, 2);
        assertTrue(Color.red(bitmap.getPixel(10, 10)) < 255);
        assertTrue(Color.red(bitmap.getPixel(12, 10)) > 0);
        assertEquals(0, Color.red(bitmap.getPixel(0, 0)));
    }

    /**
     * Reads row by row with a stride equal to the width, so index y*width + x holds pixel (x, y).
     */
    static int[] pixels(Bitmap bitmap) {
        int[] px = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(px, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return px;
    }

    @Test
    public void filterTabAppliesTheFilterToTheLayersTheFxModeNames() throws Exception {
        PipActivity pip = PipTest.open(photo("p.jpg", 400, 400));
        // The adjustment footer button opens the page that holds the filter strip.
        pip.findViewById(R.id.button_pip_adj).performClick();
        idle(500);
        RecyclerView strip = pip.findViewById(R.id.pip_filter_recycler_view);
        strip.getChildAt(2).performClick();
        idle(100);
        assertEquals(2, pip.selectedFilter);
        // A transparent colour is 0, so a non-zero background means the clicked item is marked.
        assertNotEquals(0, ((ColorDrawable) strip.getChildAt(2).getBackground()).getColor());
        // Clicking the same filter again must redo it from the source bitmap: the result has to
        // equal a single application of effect 2 to a copy of the source.
        strip.getChildAt(2).performClick();
        Bitmap inverted = pip.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        EffectFragment.applyEffect(2, inverted);
        assertTrue("applied anew, not stacked", Arrays.equals(pixels(inverted), pixels(pip.fgEffectBitmap)));

        int[] at = new int[2];
        pip.pipView.getLocationInWindow(at);
        // The photo sample sits 10 px left of the view's centre and the background sample 3 px
        // inside its top-left corner, both shifted into window coordinates.
        int windowX = at[0] + (int) (pip.pipView.bounds.centerX() - 10), windowY = at[1] + (int) pip.pipView.bounds.centerY();
        int backX = at[0] + 3, backY = at[1] + 3;
        Bitmap both = screenshot(pip);
        // Low red here shows the filter reached the foreground photo.
        assertTrue("inverted red", Color.red(both.getPixel(windowX, windowY)) < 80);
        int backBoth = both.getPixel(backX, backY);

        View fg = pip.findViewById(R.id.button_pip_fx_fg);
        fg.performClick();
        // In foreground mode the button takes the pressed colour, the photo stays filtered, and
        // the background sample must differ from the both-layers shot.
        assertEquals(pip.getResources().getColor(R.color.footer_button_color_pressed), ((ColorDrawable) fg.getBackground()).getColor());
        Bitmap fgOnly = screenshot(pip);
        assertTrue(Color.red(fgOnly.getPixel(windowX, windowY)) < 80);
        assertNotEquals("the background is not filtered", backBoth, fgOnly.getPixel(backX, backY));

        pip.findViewById(R.id.button_pip_fx_bg).performClick();
        Bitmap bgOnly = screenshot(pip);
        // Background mode reverses this: the photo sample is strongly red again, and the
        // background matches the both-layers shot exactly.
        assertTrue("the photo is not filtered", Color.red(bgOnly.getPixel(windowX, windowY)) > 180);
        assertEquals(backBoth, bgOnly.getPixel(backX, backY));
    }
}
