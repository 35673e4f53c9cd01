/*
 * Renders a picture's edit from a Parameter: a colour-matrix effect from a table of 34, then
 * brightness, contrast and saturation folded into one matrix, then an optional tilt-shift blend of
 * the picture with a blurred copy. The fragment holds the source and the current Parameter;
 * setSource, setNewImage, setParameter, the seek bars, the filter strip and the panel buttons each
 * change that state and then call update, which renders a fresh copy and hands it to bitmapReady.
 * The pixel work (applyEffect, applyMatrix, functionToBlur) is static and reads and writes a
 * bitmap's pixels as one int array per pass.
 */
package com.elvalia.lyrebirdlibrary;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.privodor.pipcamera.R;

import java.util.Arrays;

/**
 * The filter panel: a strip of 34 effects, an adjustment panel (brightness, contrast, saturation)
 * and a tilt-shift panel. Each change renders the source anew with its parameter and hands the
 * result to bitmapReady. The effects themselves are static, for other editors to apply.
 */
public class EffectFragment extends Fragment {

    /**
     * Receives each rendered bitmap; update calls it after every change, with a new copy each
     * time.
     */
    public interface BitmapReady {
        void onBitmapReady(Bitmap bitmap);
    }

    /** The effect table, one colour matrix an effect; null until initEffectData builds it. */
    public static ColorMatrix[] effectData;

    /**
     * The current edit. setNewImage, setParameter and cancel replace it with another object; the
     * seek bars, the strip and the reset and auto buttons change it in place.
     */
    public Parameter parameter = new Parameter();
    public BitmapReady bitmapReady;
    public FullEffectFragmentCamera.HideHeaderListener hideHeaderListener;

    /**
     * Static, so each setNewImage in the process gets the next id, counting from 1, whichever
     * fragment instance makes the call.
     */
    private static int imageCount;
    private Bitmap source;
    /**
     * Copy of parameter taken when a sub-panel opens, so that cancel can put it back.
     */
    private Parameter beforePanel;
    private View adjustPanel, tiltPanel;
    private SeekBar brightnessBar, contrastBar, saturationBar, tiltBar;

    /**
     * Fills a local array and publishes it to effectData only once all 34 entries are set;
     * applyEffect calls this lazily on first use.
     */
    public static void initEffectData() {
        ColorMatrix[] data = new ColorMatrix[34];
        data[0] = saturation(0);
        data[1] = then(saturation(0), scale(1.07f, 0.74f, 0.43f));
        // Inverts each colour channel, so v becomes 255 - v, and leaves alpha as it is.
        data[2] = new ColorMatrix(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0});
        data[3] = saturation(1.8f);
        data[4] = saturation(0.4f);
        data[5] = scale(1.15f, 1f, 0.85f);
        data[6] = scale(0.85f, 1f, 1.15f);
        data[7] = brightness(40);
        data[8] = brightness(-40);
        data[9] = contrast(1.6f);
        data[10] = contrast(0.6f);
        // Indices 11 to 21: a rotation about the red axis in 30-degree steps (30 up to 330), each
        // followed by a 1.2 saturation boost.
        for (int k = 1; k <= 11; k++) {
            data[10 + k] = then(rotate(30 * k), saturation(1.2f));
        }
        data[22] = scale(0.6f, 1f, 0.6f);
        data[23] = scale(0.6f, 0.6f, 1f);
        data[24] = scale(1f, 0.6f, 0.6f);
        data[25] = scale(1f, 0.6f, 1f);
        data[26] = scale(1f, 1f, 0.5f);
        data[27] = scale(0.5f, 1f, 1f);
        data[28] = then(then(saturation(0.6f), scale(1.1f, 1f, 0.8f)), contrast(0.85f));
        data[29] = then(saturation(0), contrast(1.6f));
        data[30] = then(contrast(0.7f), brightness(30));
        data[31] = then(scale(1f, 1.05f, 0.9f), saturation(1.3f));
        // Swaps red and blue: red takes blue's value and blue takes red's, while green and alpha
        // stay as they are.
        data[32] = new ColorMatrix(new float[]{0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0});
        data[33] = then(saturation(0), scale(0.8f, 1f, 1.1f));
        effectData = data;
    }

    /**
     * Composes in place: first is changed to apply itself and then second, and is returned. Every
     * helper below builds a fresh matrix, so no two table entries share an object.
     */
    private static ColorMatrix then(ColorMatrix first, ColorMatrix second) {
        first.postConcat(second);
        return first;
    }

    /**
     * Factor 0 gives grey, 1 leaves colour unchanged, above 1 strengthens it.
     */
    private static ColorMatrix saturation(float s) {
        ColorMatrix m = new ColorMatrix();
        m.setSaturation(s);
        return m;
    }

    private static ColorMatrix rotate(float degrees) {
        ColorMatrix m = new ColorMatrix();
        m.setRotate(0, degrees);
        return m;
    }

    private static ColorMatrix scale(float r, float g, float b) {
        ColorMatrix m = new ColorMatrix();
        m.setScale(r, g, b, 1);
        return m;
    }

    /**
     * Adds offset to red, green and blue; 40 turns 100 into 140, and anything past 255 is clamped
     * later by applyMatrix.
     */
    private static ColorMatrix brightness(float offset) {
        return new ColorMatrix(new float[]{1, 0, 0, 0, offset, 0, 1, 0, 0, offset, 0, 0, 1, 0, offset, 0, 0, 0, 1, 0});
    }

    /**
     * Stretches values about 128: since t = 128 * (1 - c), v becomes 128 + c * (v - 128), so c =
     * 1.6 turns 200 into 243.2 and 50 into 3.2.
     */
    private static ColorMatrix contrast(float c) {
        float t = 128 * (1 - c);
        return new ColorMatrix(new float[]{c, 0, 0, 0, t, 0, c, 0, 0, t, 0, 0, c, 0, t, 0, 0, 0, 1, 0});
    }

    /** Applies effect index (0 to 33) to the bitmap, in place. */
    public static void applyEffect(int index, Bitmap bitmap) {
        if (effectData == null) {
            initEffectData();
        }
        // index must lie in 0 to 33; anything else throws on the array access.
        applyMatrix(effectData[index].getArray(), bitmap);
    }

    /**
     * m is in ColorMatrix's order: red, green, blue and alpha rows, each four weights for r, g, b,
     * a and then an offset. Every result is clamped to 0 to 255, and alpha is read with >>> so it
     * stays positive.
     */
    static void applyMatrix(float[] m, Bitmap bitmap) {
        int w = bitmap.getWidth(), hgt = bitmap.getHeight();
        int[] px = new int[w * hgt];
        bitmap.getPixels(px, 0, w, 0, 0, w, hgt);
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            int a = c >>> 24, r = (c >> 16) & 255, g = (c >> 8) & 255, b = c & 255;
            px[i] = (clamp(m[15] * r + m[16] * g + m[17] * b + m[18] * a + m[19]) << 24)
                    | (clamp(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]) << 16)
                    | (clamp(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]) << 8)
                    | clamp(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]);
        }
        bitmap.setPixels(px, 0, w, 0, 0, w, hgt);
    }

    /**
     * Truncates inside the range, so 243.9 becomes 243.
     */
    static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }

    /** Blurs the bitmap in place: three box blurs of the radius, across and down. */
    public static void functionToBlur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth(), hgt = bitmap.getHeight();
        int[] px = new int[w * hgt];
        bitmap.getPixels(px, 0, w, 0, 0, w, hgt);
        // Each round blurs the rows (pixels 1 apart, rows w apart) and then the columns (pixels w
        // apart, columns 1 apart). Three rounds of box blurs give a smoother falloff than one, and
        // radius 0 leaves the pixels unchanged.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(px, w, hgt, radius, 1, w);
            boxBlur(px, hgt, w, radius, w, 1);
        }
        bitmap.setPixels(px, 0, w, 0, 0, w, hgt);
    }

    // Blurs each of the lines lines of length len, whose pixels lie step apart and which begin
    // lineStep apart.
    private static void boxBlur(int[] px, int len, int lines, int radius, int step, int lineStep) {
        // Each line is copied out first because results go back into px while later positions of
        // the same line still need the original values.
        int[] line = new int[len];
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            for (int i = 0; i < len; i++) {
                line[i] = px[base + i * step];
            }
            long[] sum = new long[4];
            // Builds the window for position 0 over -radius to radius, clamping indexes so the
            // edge pixel repeats; for radius 2 it holds line[0] three times plus line[1] and
            // line[2].
            for (int i = -radius; i <= radius; i++) {
                add(sum, line[Math.max(0, Math.min(len - 1, i))], 1);
            }
            int n = 2 * radius + 1;
            // Sliding window: after writing position i's per-channel mean, adds the pixel at i +
            // radius + 1 and drops the one at i - radius (both clamped), so each step costs the
            // same whatever the radius. Means truncate.
            for (int i = 0; i < len; i++) {
                px[base + i * step] = (int) (sum[0] / n) << 24 | (int) (sum[1] / n) << 16
                        | (int) (sum[2] / n) << 8 | (int) (sum[3] / n);
                add(sum, line[Math.min(len - 1, i + radius + 1)], 1);
                add(sum, line[Math.max(0, i - radius)], -1);
            }
        }
    }

    /**
     * sign -1 takes a pixel back out of the four channel sums.
     */
    private static void add(long[] sum, int c, int sign) {
        sum[0] += sign * (c >>> 24);
        sum[1] += sign * ((c >> 16) & 255);
        sum[2] += sign * ((c >> 8) & 255);
        sum[3] += sign * (c & 255);
    }

    /** The source with parameter p applied. */
    static Bitmap render(Bitmap source, Parameter p) {
        // Works on a mutable ARGB_8888 copy, so the source stays untouched and can be rendered
        // again with other settings.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        if (p.filterIndex >= 0) {
            applyEffect(p.filterIndex, result);
        }
        // Skipped when all three are 0. Otherwise one matrix applies saturation, then contrast,
        // then brightness: saturation 100 gives factor 2 and -100 gives grey, contrast 50 gives
        // 1.5, and brightness adds its value straight to each channel.
        if (p.brightness != 0 || p.contrast != 0 || p.saturation != 0) {
            ColorMatrix m = saturation(1 + p.saturation / 100f);
            m.postConcat(contrast(1 + p.contrast / 100f));
            m.postConcat(brightness(p.brightness));
            applyMatrix(m.getArray(), result);
        }
        // Comes last, so it blurs the filtered and adjusted picture.
        if (p.tiltShift) {
            tiltShift(result, p.tiltFocus);
        }
        return result;
    }

    // Keeps a band of the focus' height sharp across the middle and blurs more with distance.
    private static void tiltShift(Bitmap bitmap, float focus) {
        int w = bitmap.getWidth(), hgt = bitmap.getHeight();
        Bitmap blurred = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        functionToBlur(blurred, Math.max(2, w / 60));
        int[] sharp = new int[w * hgt], soft = new int[w * hgt];
        bitmap.getPixels(sharp, 0, w, 0, 0, w, hgt);
        blurred.getPixels(soft, 0, w, 0, 0, w, hgt);
        // band is half the sharp band's height and fade the distance over which blur rises to
        // full. For a 600-pixel image at focus 0.5, band is 150 and fade 100: rows within 150 of
        // the middle stay sharp, a row 200 away gets t = 0.5, and rows 250 or more away are fully
        // blurred.
        float band = focus * hgt / 2, fade = Math.max(1, hgt / 6f);
        for (int y = 0; y < hgt; y++) {
            float t = Math.max(0, Math.min(1, (Math.abs(y - hgt / 2f) - band) / fade));
            for (int x = 0; x < w; x++) {
                int i = y * w + x, s = sharp[i], b = soft[i];
                int c = 0;
                // Blends all four channels, alpha included, by t; >>> keeps the alpha bits
                // unsigned.
                for (int shift = 0; shift < 32; shift += 8) {
                    c |= (int) (((s >>> shift) & 255) * (1 - t) + ((b >>> shift) & 255) * t) << shift;
                }
                sharp[i] = c;
            }
        }
        bitmap.setPixels(sharp, 0, w, 0, 0, w, hgt);
    }

    /** A new source for the same parameter. */
    public void setSource(Bitmap bitmap) {
        // Keeps the current parameter, so the same edit shows on the new picture.
        source = bitmap;
        update();
    }

    /** A new source, with the parameter reset for it. */
    public void setNewImage(Bitmap bitmap) {
        parameter = new Parameter();
        parameter.imageId = ++imageCount;
        source = bitmap;
        syncBars();
        update();
    }

    public void setParameter(Parameter parameter) {
        // Stores a copy, so the bars and buttons never change the caller's object.
        this.parameter = new Parameter(parameter);
        syncBars();
        update();
    }

    /**
     * Does nothing until both a source and bitmapReady are set; otherwise it renders on the
     * calling thread, making a full copy on every call.
     */
    private void update() {
        if (source != null && bitmapReady != null) {
            bitmapReady.onBitmapReady(render(source, parameter));
        }
    }

    /** Closes an open sub-panel, keeping what it set. */
    public void closeSubPanel() {
        // Unlike cancel, this does not restore beforePanel, and the header listener is told only
        // when a panel was actually open.
        if (adjustPanel != null && (adjustPanel.getVisibility() == View.VISIBLE
                || tiltPanel.getVisibility() == View.VISIBLE)) {
            showPanel(null);
            if (hideHeaderListener != null) {
                hideHeaderListener.onPanelClosed();
            }
        }
    }

    public void myClickHandler(int viewId) {
        if (viewId == R.id.button_lib_adjust) {
            beforePanel = new Parameter(parameter);
            showPanel(adjustPanel);
        } else if (viewId == R.id.button_lib_tilt) {
            beforePanel = new Parameter(parameter);
            // Turns tilt-shift on as the panel opens and renders at once so the preview shows it;
            // cancel restores the snapshot, in which tilt-shift may still be off.
            parameter.tiltShift = true;
            showPanel(tiltPanel);
            update();
        } else if (viewId == R.id.button_lib_ok || viewId == R.id.tilt_ok) {
            showPanel(null);
        } else if (viewId == R.id.button_lib_cancel || viewId == R.id.tilt_cancel) {
            if (beforePanel != null) {
                // The snapshot object itself becomes the parameter.
                parameter = beforePanel;
            }
            showPanel(null);
            syncBars();
            update();
        } else if (viewId == R.id.button_filter_reset) {
            // Only the three adjustments are reset; the effect and the tilt-shift stay.
            parameter.brightness = parameter.contrast = parameter.saturation = 0;
            syncBars();
            update();
        } else if (viewId == R.id.button_auto_set_parameters && source != null) {
            autoSet();
            syncBars();
            update();
        }
    }

    // Evens out the source's lightness: brightness toward a mean of 128, contrast toward a spread of 64.
    private void autoSet() {
        // Measures the source, not the rendered result, so a chosen effect does not sway the
        // values.
        int w = source.getWidth(), hgt = source.getHeight();
        int[] px = new int[w * hgt];
        source.getPixels(px, 0, w, 0, 0, w, hgt);
        double sum = 0, sq = 0;
        for (int c : px) {
            double l = 0.299 * ((c >> 16) & 255) + 0.587 * ((c >> 8) & 255) + 0.114 * (c & 255);
            sum += l;
            sq += l * l;
        }
        // Standard deviation as the square root of E[l²] - mean²; Math.max guards against a tiny
        // negative from rounding on a flat image.
        double mean = sum / px.length, sd = Math.sqrt(Math.max(0, sq / px.length - mean * mean));
        // Half the gap to 128, capped at ±100: a mean of 88 gives brightness 20.
        parameter.brightness = (int) Math.max(-100, Math.min(100, (128 - mean) / 2));
        // A spread of 40 gives (1.6 - 1) * 100 = 60, capped to 50; a spread of 80 gives -20.
        // Math.max(sd, 1) keeps a flat image from dividing by zero, and it then gets 50.
        parameter.contrast = (int) Math.max(-50, Math.min(50, (64 / Math.max(sd, 1) - 1) * 100));
        parameter.saturation = 10;
    }

    /**
     * null hides both panels; before onCreateView has found the panels this does nothing.
     */
    private void showPanel(View panel) {
        if (adjustPanel == null) {
            return;
        }
        adjustPanel.setVisibility(panel == adjustPanel ? View.VISIBLE : View.GONE);
        tiltPanel.setVisibility(panel == tiltPanel ? View.VISIBLE : View.GONE);
    }

    /**
     * Bars hold value + 100, so 0 to 200 stands for -100 to 100, and the tilt bar holds the focus
     * times 100. Skipped until the views exist; onCreateView calls it then.
     */
    private void syncBars() {
        if (brightnessBar != null) {
            brightnessBar.setProgress(parameter.brightness + 100);
            contrastBar.setProgress(parameter.contrast + 100);
            saturationBar.setProgress(parameter.saturation + 100);
            tiltBar.setProgress((int) (parameter.tiltFocus * 100));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_effect, container, false);
        adjustPanel = view.findViewById(R.id.lib_adjust_panel);
        tiltPanel = view.findViewById(R.id.lib_tilt_panel);
        brightnessBar = view.findViewById(R.id.seekbar_brightness);
        contrastBar = view.findViewById(R.id.seekbar_contrast);
        saturationBar = view.findViewById(R.id.seekbar_saturation);
        tiltBar = view.findViewById(R.id.seekbar_tilt);
        syncBars();
        SeekBar.OnSeekBarChangeListener barListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Ignores setProgress calls from syncBars, so restoring the bars never renders or
                // writes back into parameter.
                if (!fromUser) {
                    return;
                }
                if (bar == brightnessBar) {
                    parameter.brightness = progress - 100;
                } else if (bar == contrastBar) {
                    parameter.contrast = progress - 100;
                } else if (bar == saturationBar) {
                    parameter.saturation = progress - 100;
                } else {
                    parameter.tiltFocus = progress / 100f;
                }
                update();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        };
        for (SeekBar bar : new SeekBar[]{brightnessBar, contrastBar, saturationBar, tiltBar}) {
            bar.setOnSeekBarChangeListener(barListener);
        }
        RecyclerView strip = view.findViewById(R.id.lib_filter_recycler);
        strip.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Takes only the first 34 icons, one per effect, so a tile's position is its filterIndex;
        // false leaves every tile unmarked to match filterIndex -1.
        strip.setAdapter(new MyRecyclerViewAdapter(Arrays.copyOf(LibUtility.filterIcons, 34),
                new MyRecyclerViewAdapter.RecyclerAdapterIndexChangedListener() {
                    @Override
                    public void recyclerAdapterIndexChangedListener(int index) {
                        parameter.filterIndex = index;
                        update();
                    }
                }, false));
        return view;
    }
}
