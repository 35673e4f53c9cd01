/*
 * Drives My Photos and the photo viewer over files placed in the app's save folder. The saved
 * helper moves generated photos into that folder, and the viewer helper opens LargeImageActivity
 * on one path with an optional mode flag. MyPhotos fills its static imagePaths when set up, and
 * the viewer reads that list, so a list-mode test sets up MyPhotos before opening the viewer. The
 * tests follow the counter, deleting, sharing, back and home navigation, and the ad state kept in
 * shared preferences.
 */
package com.privodor.imagesavelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodor.pipcamera.AppTest;
import com.privodor.pipcamera.MainActivity;
import com.privodor.pipcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * My Photos and the photo viewer, on photos saved where the app saves them.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest extends AppTest {

    /**
     * Builds each photo in the files folder, then moves it into the save folder so that My Photos
     * finds it.
     */
    static File[] saved(String... names) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The resource string is appended straight to the storage path, with no separator added
        // between them.
        File folder = new File(Environment.getExternalStorageDirectory() + context.getString(R.string.directory));
        folder.mkdirs();
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = new File(folder, names[i]);
            // Asserting the move makes a failed rename fail the test rather than leave the folder
            // short.
            assertTrue(photo(names[i], 60, 60).renameTo(files[i]));
        }
        return files;
    }

    /**
     * A null flag leaves the extra out altogether; the tests treat that as opening from the list,
     * and "Saved" as opening a single saved photo.
     */
    static LargeImageActivity viewer(File file, String flag) {
        Intent intent = new Intent().putExtra("iimage", file.getPath());
        if (flag != null) {
            intent.putExtra("flag", flag);
        }
        return Robolectric.buildActivity(LargeImageActivity.class, intent).setup().get();
    }

    @Test
    public void morePhotosListsTheSavedFilesAndOpensOne() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launchIntent()).setup().get();
        home.findViewById(R.id.bt_more).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MyPhotos.class.getName(), intent.getComponent().getClassName());
        // Set up before any photo is saved, so the grid is expected to be empty.
        MyPhotos empty = Robolectric.buildActivity(MyPhotos.class, intent).setup().get();
        assertEquals(0, ((GridView) empty.findViewById(R.id.gridView)).getCount());

        File[] files = saved("a.jpg", "b.jpg", "c.jpg");
        // The folder listing is the order the expected paths are taken from.
        File[] listed = files[0].getParentFile().listFiles();
        MyPhotos photos = Robolectric.buildActivity(MyPhotos.class, intent).setup().get();
        GridView grid = photos.findViewById(R.id.gridView);
        assertEquals(3, grid.getCount());
        // The list is expected to be the listing reversed: with three files, entry 0 is listing
        // entry 2.
        assertEquals(listed[2].getPath(), MyPhotos.imagePaths.get(0));
        final ImageView tile = grid.getChildAt(1).findViewById(R.id.img_id);
        // Thumbnails load in the background, so the tap waits until the tile has a drawable.
        waitFor(() -> tile.getDrawable() != null);
        tile.performClick();
        Intent open = shadowOf(photos).getNextStartedActivity();
        assertEquals(LargeImageActivity.class.getName(), open.getComponent().getClassName());
        // Position 1 is the middle entry in both orders, so the tile opens listing entry 1.
        assertEquals(listed[1].getPath(), open.getStringExtra("iimage"));
    }

    @Test
    public void viewerPagesCountsDeletesAndShares() throws Exception {
        File[] files = saved("a.jpg", "b.jpg", "c.jpg");
        // Fills the static path list that the viewer pages through.
        Robolectric.buildActivity(MyPhotos.class).setup();
        LargeImageActivity viewer = viewer(new File(MyPhotos.imagePaths.get(1)), null);
        TextView count = viewer.findViewById(R.id.txt_current_item);
        // Opening at list index 1 of 3 shows a count that starts at one, "2 of 3".
        assertEquals("2 of 3", count.getText().toString());
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        pager.setCurrentItem(2);
        // The counter follows the pager, so index 2 reads "3 of 3".
        assertEquals("3 of 3", count.getText().toString());

        viewer.findViewById(R.id.img_share).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared file goes out as a content URI inside the chooser's wrapped send intent.
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.privodor.pipcamera.my.package.name.provider", shared.getAuthority());

        // Read before the click, because deleting removes the current page's entry from the list.
        String gone = MyPhotos.imagePaths.get(2);
        viewer.findViewById(R.id.img_delete).performClick();
        assertFalse(new File(gone).exists());
        assertEquals(2, MyPhotos.imagePaths.size());
        assertEquals("File deleted successfully", ShadowToast.getTextOfLatestToast());
        assertTrue("back to the list", viewer.isFinishing());
        assertEquals(3, files.length);
    }

    @Test
    public void sharingToAnAppSendsThereOrSaysItIsMissing() throws Exception {
        File[] files = saved("a.jpg");
        LargeImageActivity viewer = viewer(files[0], "Saved");
        // With activity checks on, starting an intent that no activity resolves throws, so each
        // button falls back to its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        viewer.findViewById(R.id.img_whatsapp).performClick();
        assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast());
        viewer.findViewById(R.id.img_insta).performClick();
        assertEquals("Instagram have not been installed.", ShadowToast.getTextOfLatestToast());
        viewer.findViewById(R.id.img_facebook).performClick();
        assertEquals("facebook have not been installed.", ShadowToast.getTextOfLatestToast());

        // With checks off the start is simply recorded, so the send intent can be inspected.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        viewer.findViewById(R.id.img_whatsapp).performClick();
        Intent sent = shadowOf(viewer).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void backAndHomeLeadWhereTheModeSays() throws Exception {
        File[] files = saved("a.jpg");
        Robolectric.buildActivity(MyPhotos.class).setup();
        // List mode: back only finishes and returns to the list underneath.
        LargeImageActivity list = viewer(files[0], null);
        list.findViewById(R.id.img_back).performClick();
        assertTrue(list.isFinishing());

        LargeImageActivity single = viewer(files[0], "Saved");
        single.findViewById(R.id.img_back).performClick();
        assertTrue(single.isFinishing());
        // Saved mode has no list underneath, so back starts My Photos as well.
        assertEquals(MyPhotos.class.getName(), shadowOf(single).getNextStartedActivity().getComponent().getClassName());
        single.findViewById(R.id.txt_home).performClick();
        Intent home = shadowOf(single).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).create().get();
        // Home opened from the viewer skips the splash.
        assertEquals(android.view.View.GONE, main.findViewById(R.id.layout_splash).getVisibility());

        MyPhotos photos = Robolectric.buildActivity(MyPhotos.class).setup().get();
        photos.findViewById(R.id.img_back).performClick();
        Intent back = shadowOf(photos).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // The extra tells MainActivity where the user came from, which is what makes it skip the
        // splash.
        assertEquals("Myphoto", back.getStringExtra("FromPage"));
    }

    @Test
    public void viewerAdTurnsAlternateOnEachResume() throws Exception {
        File[] files = saved("a.jpg");
        ActivityController<LargeImageActivity> controller = Robolectric.buildActivity(LargeImageActivity.class,
                new Intent().putExtra("iimage", files[0].getPath()).putExtra("flag", "Saved")).setup();
        // Read after setup, which has already resumed the activity once.
        int state = controller.get().getSharedPreferences("SATE", 0).getInt("State", 0);
        controller.pause().resume();
        assertEquals(1 - state, controller.get().getSharedPreferences("SATE", 0).getInt("State", 0));
        controller.pause().resume();
        assertEquals(state, controller.get().getSharedPreferences("SATE", 0).getInt("State", 0));
    }
}
