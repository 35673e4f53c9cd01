/*
 * Turns three kinds of picked image into file paths through ImageLoader, then checks
 * ImageUtility's bounded decode. The test sets the static file of Pictures before registering it,
 * and the last path segment of each query decides whether a file column comes back. Each result
 * reaches the test through the ImageLoaded callback, which records selectedImagePath.
 */
package com.privodor.imagesavelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.privodor.pipcamera.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * How a picker's answer becomes a file, and how that file is decoded.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest extends AppTest {

    /** Answers a query with the file column for "with_path", and with a name only for others. */
    public static final class Pictures extends PictureProvider {
        /**
         * Static because Robolectric creates the provider itself; it must be set before the
         * provider is registered and queried.
         */
        static File file;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            boolean withPath = uri.getLastPathSegment().equals("with_path");
            // Without the data column the loader gets only a display name and no path to read.
            MatrixCursor cursor = new MatrixCursor(new String[]{withPath ? MediaStore.Images.Media.DATA : "_display_name"});
            cursor.addRow(new Object[]{withPath ? file.getAbsolutePath() : "shot.jpg"});
            return cursor;
        }
    }

    @Test
    public void eachKindOfUriBecomesAFilePath() throws Exception {
        File photo = photo("shot.jpg", 40, 20);
        Pictures.file = photo;
        // The authority must match the content URIs used below.
        Robolectric.setupContentProvider(Pictures.class, "test.pictures");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One path per callback, in load order; each entry is read right after loadImage returns,
        // so the callback must have run by then.
        final List<String> loaded = new ArrayList<String>();
        final ImageLoader loader = new ImageLoader(activity);
        loader.imageLoadedListener = new ImageLoader.ImageLoaded() {
            @Override
            public void onImageLoaded() {
                loaded.add(loader.selectedImagePath);
            }
        };

        // A file URI is expected to give back its own path.
        loader.loadImage(new Intent().setData(Uri.fromFile(photo)));
        assertEquals(photo.getAbsolutePath(), loaded.get(0));

        // The with_path query returns the data column, so the photo's own path is expected.
        loader.loadImage(new Intent().setData(Uri.parse("content://test.pictures/with_path")));
        assertEquals(photo.getAbsolutePath(), loaded.get(1));
        assertTrue("the cursor stays open for the activity to close", !loader.cursor.isClosed());

        Uri stream = Uri.parse("content://test.pictures/stream_only");
        // The stream_only query gives no path, so this registered stream is the only source of the
        // bytes and the loader has to copy them.
        shadowOf(activity.getContentResolver()).registerInputStream(stream, new FileInputStream(photo));
        loader.loadImage(new Intent().setData(stream));
        File copy = new File(loaded.get(2));
        assertTrue(copy.getParentFile().equals(activity.getExternalCacheDir()) || copy.getParentFile().equals(activity.getCacheDir()));
        // Equal length shows that the whole stream was copied.
        assertEquals(photo.length(), copy.length());
    }

    @Test
    public void decodeBitmapKeepsWithinTheSizeAndRefusesNonImages() throws Exception {
        // A 1000 by 500 photo with a limit of 300 keeps its 2:1 shape: 1000 scales to 300, so 500
        // scales to 150.
        Bitmap bitmap = ImageUtility.decodeBitmap(photo("big.jpg", 1000, 500).getAbsolutePath(), 300);
        assertEquals(300, bitmap.getWidth());
        assertEquals(150, bitmap.getHeight());
        // Under the limit, 100 by 50 stays as it is and is not enlarged.
        Bitmap small = ImageUtility.decodeBitmap(photo("small.jpg", 100, 50).getAbsolutePath(), 300);
        assertEquals(100, small.getWidth());

        // The text file sits beside the photos and ends in .jpg, so only its content shows it is
        // no image.
        File text = new File(photo("x.jpg", 2, 2).getParentFile(), "text.jpg");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("no picture here".getBytes());
        }
        assertNull(ImageUtility.decodeBitmap(text.getAbsolutePath(), 300));
        // A 2 by 2 real image still decodes, so the null above comes from the content, not the
        // size.
        assertNotNull(ImageUtility.decodeBitmap(photo("y.jpg", 2, 2).getAbsolutePath(), 300));
    }
}
