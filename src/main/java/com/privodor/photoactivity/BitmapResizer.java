package com.privodor.photoactivity;

import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.File;

/**
 * Works out the size an image file decodes to when its longer side is kept within maxSize.
 */
public final class BitmapResizer {

    private BitmapResizer() {
    }

    /** The decoded size, or null when the file is no image. */
    public static Point decodeFile(File file, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        float scale = Math.min(1f, (float) maxSize / Math.max(options.outWidth, options.outHeight));
        return new Point(Math.round(options.outWidth * scale), Math.round(options.outHeight * scale));
    }
}
