/*
 * Resolves a picked image's Uri to a file path, stores it in selectedImagePath and calls the
 * listener. A file Uri gives its own path; otherwise the media store's data column is queried, and
 * a cache copy is made when no path comes back. The cursor is left open in its field for its owner
 * to close; without data, or after a failed copy, neither field nor listener is touched.
 */
package com.privodor.imagesavelib;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.privodor.photoactivity.PhotoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picker's result into a file path, selectedImagePath, then tells imageLoadedListener.
 * A file Uri gives its path; a content Uri gives its file column through cursor, which stays open
 * for the activity to close; a content Uri without one is copied into the cache folder.
 */
public class ImageLoader {

    public interface ImageLoaded {
        void onImageLoaded();
    }

    private final Activity activity;
    public String selectedImagePath;
    public ImageLoaded imageLoadedListener;
    public Cursor cursor;

    public ImageLoader(Activity activity) {
        this.activity = activity;
    }

    public void loadImage(Intent data) {
        if (data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        String path = null;
        if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        } else {
            cursor = activity.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column >= 0) {
                    path = cursor.getString(column);
                }
            }
            // Also reached when the query returns null, has no rows, lacks the column or holds
            // null there.
            if (path == null) {
                path = copyToCache(uri);
            }
        }
        if (path == null) {
            return;
        }
        selectedImagePath = path;
        if (imageLoadedListener != null) {
            imageLoadedListener.onImageLoaded();
        }
    }

    private String copyToCache(Uri uri) {
        // Each copy gets a new timestamped name, so earlier copies are not overwritten.
        File file = new File(PhotoActivity.getCacheFolder(activity), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // The loop ends when read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            Log.e("ImageLoader", "could not copy " + uri, e);
            return null;
        }
    }
}
