package com.elvalia.hdrlightlib;

import android.content.Context;
import android.graphics.Bitmap;

import com.elvalia.lyrebirdlibrary.EffectFragment;

/**
 * Seven HDR and light effects, applied in place: 0 HDR detail, 1 soft glow, 2 vignette, 3 warm
 * light leak from the top left, 4 cool light leak from the bottom right, 5 sun flare in the
 * middle, 6 dramatic black and white.
 */
public class HdrLightHelper {

    public HdrLightHelper(Context context) {
    }

    public void applyEffect(Bitmap bitmap, int index) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        int[] blur = null;
        if (index == 0 || index == 1 || index == 6) {
            Bitmap soft = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            EffectFragment.functionToBlur(soft, Math.max(2, Math.max(w, h) / 40));
            blur = new int[w * h];
            soft.getPixels(blur, 0, w, 0, 0, w, h);
            soft.recycle();
        }
        float diag = (float) Math.hypot(w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x, c = px[i];
                float[] rgb = {(c >> 16) & 255, (c >> 8) & 255, c & 255};
                // Luminance of the unchanged colour and of its blur, the same for all three channels.
                float l = 0.299f * rgb[0] + 0.587f * rgb[1] + 0.114f * rgb[2];
                float bl = blur == null ? 0 : 0.299f * ((blur[i] >> 16) & 255) + 0.587f * ((blur[i] >> 8) & 255) + 0.114f * (blur[i] & 255);
                for (int k = 0; k < 3; k++) {
                    float v = rgb[k], b = blur == null ? 0 : (blur[i] >> (16 - 8 * k)) & 255;
                    switch (index) {
                        case 0: v = v + (v - b) * 1.5f; break;
                        case 1: v = 255 - (255 - v) * (255 - b) / 255f; break;
                        case 2: v = v * (1 - 0.8f * (float) Math.pow(Math.hypot(x - w / 2f, y - h / 2f) / (diag / 2), 2)); break;
                        case 3: v = screen(v, new float[]{255, 140, 40}[k], 1 - (float) Math.hypot(x, y) / diag); break;
                        case 4: v = screen(v, new float[]{40, 120, 255}[k], 1 - (float) Math.hypot(w - x, h - y) / diag); break;
                        case 5: v = screen(v, 255, 1 - 2 * (float) Math.hypot(x - w / 2f, y - h / 2f) / diag); break;
                        default: v = (l + (l - bl) - 128) * 1.5f + 128;
                    }
                    rgb[k] = v;
                }
                px[i] = (c & 0xFF000000) | clamp(rgb[0]) << 16 | clamp(rgb[1]) << 8 | clamp(rgb[2]);
            }
        }
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
    }

    // Screen blend of the light colour over v, as strong as the weight (0 to 1).
    private static float screen(float v, float light, float weight) {
        float lit = 255 - (255 - v) * (255 - light) / 255f;
        weight = Math.max(0, Math.min(1, weight));
        return v + (lit - v) * weight;
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }
}
