/*
 * Tests the gallery and collage screens against a content provider registered under the MediaStore
 * authority, so the app's photo queries and file opens reach Media's rows. The home screen's blur
 * button opens the gallery fragment, where taps move from albums to photos. Done then starts
 * CollageActivity with the picked ids and orientations, and the collage turns, lays out and saves
 * the photos. The last two tests start the collage without the gallery: one from an intent, the
 * other from crop and collage results fed to the home screen.
 */
package com.privodor.gallerylib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.privodor.collagelib.CollageActivity;
import com.privodor.imagesavelib.LargeImageActivity;
import com.privodor.photoactivity.PhotoActivity;
import com.privodor.pipcamera.AppTest;
import com.privodor.pipcamera.MainActivity;
import com.privodor.pipcamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Gallery picks into a collage, with the device's photos served by a stand-in media provider.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest extends AppTest {

    /** The device's photos, newest first: id, album id, album name, orientation, file. */
    public static final class Media extends PictureProvider {
        /**
         * Each row holds the photo id, album id, album name, orientation in degrees, and the File
         * served for that id; it is set before each test.
         */
        static Object[][] rows;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns every row for any query, ignoring selection, arguments and order, so the row
            // order is the order the app sees. The projection must have exactly four columns,
            // because MatrixCursor.addRow throws when the number of values differs.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                cursor.addRow(new Object[]{row[0], row[1], row[2], row[3]});
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            for (Object[] row : rows) {
                // The uri's last path segment is taken as the id: id 12 opens t2.jpg read-only,
                // and an unknown id throws FileNotFoundException.
                if (uri.getLastPathSegment().equals(String.valueOf(row[0]))) {
                    return ParcelFileDescriptor.open((File) row[4], ParcelFileDescriptor.MODE_READ_ONLY);
                }
            }
            throw new FileNotFoundException(uri.toString());
        }
    }

    @Before
    public void photos() throws Exception {
        // Three photos in two albums: Trip holds 12, turned 90 degrees, and 11; Cats holds 21. The
        // gallery therefore shows two albums, and Trip counts two photos.
        Media.rows = new Object[][]{
                {12L, "1", "Trip", 90, photo("t2.jpg", 200, 100)},
                {11L, "1", "Trip", 0, photo("t1.jpg", 200, 100)},
                {21L, "2", "Cats", 0, photo("c1.jpg", 100, 100)}};
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    static GridView grid(MainActivity home) {
        // Fetched anew on each call, after idling, so a test sees the grid as it stands after the
        // last tap.
        idle(20);
        return home.galleryFragment.getView().findViewById(R.id.gallery_grid);
    }

    static void tap(GridView grid, int position) {
        // The item id passed is the position itself.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    static MainActivity homeWithGallery() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launchIntent()).setup().get();
        home.findViewById(R.id.pip_collage_blur).performClick();
        idle(100);
        return home;
    }

    @Test
    public void picksFromAnAlbumOpenTheCollage() {
        MainActivity home = homeWithGallery();
        assertEquals("Select an album", PhotoActivity.titleText.getText().toString());
        assertTrue(home.galleryFragment.isVisible());
        GridView grid = grid(home);
        assertEquals(2, grid.getCount());
        TextView trip = (TextView) grid.getChildAt(0);
        assertEquals("Trip (2)", trip.getText().toString());
        assertTrue("with its cover", trip.getCompoundDrawables()[1] != null);

        tap(grid, 0);
        grid = grid(home);
        assertEquals(2, grid.getCount());
        tap(grid, 0);
        tap(grid, 1);
        tap(home.galleryFragment.getView().findViewById(R.id.gallery_done));
        Intent collage = shadowOf(home).getNextStartedActivity();
        assertEquals(CollageActivity.class.getName(), collage.getComponent().getClassName());
        // Ids come in tap order, 12 then 11, with their orientations alongside. is_scrap_book is
        // read with a default of true, so false shows it was set.
        assertArrayEquals(new long[]{12L, 11L}, collage.getLongArrayExtra("photo_id_list"));
        assertArrayEquals(new int[]{90, 0}, collage.getIntArrayExtra("photo_orientation_list"));
        assertFalse(collage.getBooleanExtra("is_scrap_book", true));
    }

    @Test
    public void backLeavesTheAlbumThenTheGalleryThenTheApp() {
        MainActivity home = homeWithGallery();
        GalleryFragment first = home.galleryFragment;
        tap(grid(home), 0);
        tap(grid(home), 0);
        // The first back leaves the album for the album list, the second closes the gallery, and
        // the third only shows the exit toast.
        home.onBackPressed();
        assertEquals("back in the albums", 2, grid(home).getCount());
        assertEquals("Trip (2)", ((TextView) grid(home).getChildAt(0)).getText().toString());
        home.onBackPressed();
        idle(100);
        assertFalse(first.isVisible());
        home.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());

        home.findViewById(R.id.pip_collage_blur).performClick();
        idle(100);
        tap(grid(home), 0);
        // Clears earlier starts so that any activity started by done would show up next; done with
        // no picks starts none.
        shadowOf(home).clearNextStartedActivities();
        tap(home.galleryFragment.getView().findViewById(R.id.gallery_done));
        assertEquals("nothing is selected in a reopened gallery", null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void collageTurnsThePhotosAndSavesThem() {
        // Builds the collage straight from ids and orientations, without going through the
        // gallery.
        Intent intent = new Intent().putExtra("photo_id_list", new long[]{12L, 11L})
                .putExtra("photo_orientation_list", new int[]{90, 0}).putExtra("is_scrap_book", false);
        CollageActivity collage = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        Bitmap made = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView)
                collage.findViewById(R.id.collage_image)).getDrawable()).getBitmap();
        int size = made.getWidth();
        assertEquals(size, made.getHeight());
        // The left half holds photo 12, turned so its red side is on top; the right half holds
        // photo 11 upright, red on the left and blue on the right. With size 800, the left samples
        // are (200, 300) and (200, 500) and the right ones are (500, 400) and (700, 400).
        assertTrue("turned: red on top", Color.red(made.getPixel(size / 4, size / 2 - size / 8)) > 180);
        assertTrue("turned: blue below", Color.blue(made.getPixel(size / 4, size / 2 + size / 8)) > 180);
        assertTrue("upright: red left", Color.red(made.getPixel(3 * size / 4 - size / 8, size / 2)) > 180);
        assertTrue("upright: blue right", Color.blue(made.getPixel(3 * size / 4 + size / 8, size / 2)) > 180);
        int corner = made.getPixel(2, 2);
        // The corner must carry red or blue from the blurred first photo drawn behind.
        assertTrue("the blurred first photo behind", Color.red(corner) > 60 || Color.blue(corner) > 60);

        tap(collage.findViewById(R.id.collage_save));
        Intent viewer = shadowOf(collage).getNextStartedActivity();
        assertEquals(LargeImageActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the flag "Saved" and the file's path, and the saved file keeps the
        // collage's width.
        assertEquals("Saved", viewer.getStringExtra("flag"));
        File saved = new File(viewer.getStringExtra("iimage"));
        assertEquals(new File(Environment.getExternalStorageDirectory() + collage.getString(R.string.directory)),
                saved.getParentFile());
        assertEquals(size, BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }

    @Test
    public void cropAndCollageResultsNameTheCachedFileAndTheCollageShowsIt() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launchIntent()).setup().get();
        File cached = new File(PhotoActivity.getCacheFolder(home), "pic.jpg");
        assertTrue(photo("one.jpg", 300, 300).renameTo(cached));
        // The crop result needs no data, because the home screen takes pic.jpg from its cache
        // folder as the selected path.
        home.onActivityResult(home.requestCrop, Activity.RESULT_OK, null);
        assertEquals(cached.getPath(), home.imageLoader.selectedImagePath);
        // The collage result then starts the next activity with that same path, and the collage
        // opens it as a single photo.
        home.onActivityResult(home.requestCollage, Activity.RESULT_OK, null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(cached.getPath(), intent.getStringExtra("selected_image_path"));
        CollageActivity collage = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        tap(collage.findViewById(R.id.collage_save));
        Intent viewer = shadowOf(collage).getNextStartedActivity();
        Bitmap saved = BitmapFactory.decodeFile(viewer.getStringExtra("iimage"));
        int size = saved.getWidth();
        assertTrue(Color.red(saved.getPixel(size / 4, size / 2)) > 180);
        assertTrue(Color.blue(saved.getPixel(3 * size / 4, size / 2)) > 180);
    }
}
