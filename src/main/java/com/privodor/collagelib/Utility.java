package com.privodor.collagelib;

import android.content.Context;
import android.content.res.Resources;

/**
 * Bitmap size limits that keep editing within the memory the app has.
 */
public final class Utility {

    private Utility() {
    }

    private static long availableMemory() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    }

    /**
     * The largest side for each of count bitmaps: dp at the screen's density, lowered so that the
     * count bitmaps together take at most a quarter of the free memory.
     */
    public static int maxSizeForDimension(int count, float dp) {
        int size = (int) (dp * Resources.getSystem().getDisplayMetrics().density);
        int memorySide = (int) Math.sqrt(availableMemory() / 4 / Math.max(1, count) / 4);
        return Math.max(1, Math.min(size, memorySide));
    }

    /** The side of a saved composite: 2048, halved while three such bitmaps do not fit in memory. */
    public static int maxSizeForSave() {
        int size = 2048;
        while (size > 512 && (long) size * size * 4 * 3 > availableMemory()) {
            size /= 2;
        }
        return size;
    }

    /** Bitmaps were replaced: their memory can be collected now. */
    public static void onBitmapsReplaced() {
        System.gc();
    }

    /** True when the app was installed from the Amazon store. */
    public static boolean isFromAmazonStore(Context context) {
        return "com.amazon.venezia".equals(
                context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }
}
