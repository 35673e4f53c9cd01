/*
 * Drives the camera path end to end under Robolectric. shoot() clicks the home screen's camera
 * button, finds the capture request, puts a test photo where the app expects the shot, delivers
 * the result and builds the CameraActivity that the home screen then starts. Each test takes that
 * activity's FULL_EFFECT fragment and checks what it shows, how filters and adjustments change its
 * bitmap, what saving writes to disk and which dialogs and activities follow. The photo is
 * asserted red at pixel (10,10), and the filter checks rely on that.
 */
package com.elvalia.lyrebirdlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

import com.privodor.imagesavelib.LargeImageActivity;
import com.privodor.photoactivity.PhotoActivity;
import com.privodor.pipcamera.AppTest;
import com.privodor.pipcamera.CameraActivity;
import com.privodor.pipcamera.MainActivity;
import com.privodor.pipcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * A camera shot, opened from the home screen's camera button into the filter editor.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTest extends AppTest {

    /** Takes the shot as the camera would and returns the editor the home screen opens on it. */
    public static ActivityController<CameraActivity> shoot() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launchIntent()).setup().get();
        home.findViewById(R.id.pip_collage_camera).performClick();
        // Other activities may be started for a result before the capture; the loop skips them
        // until request code 44 comes up.
        ShadowActivity.IntentForResult capture = shadowOf(home).getNextStartedActivityForResult();
        while (capture.requestCode != 44) {
            capture = shadowOf(home).getNextStartedActivityForResult();
        }
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.privodor.pipcamera.my.package.name.provider", output.getAuthority());
        // The app reads the shot from pic.jpg in its cache folder, so the 600x400 test photo is
        // moved there before the result arrives.
        File shot = new File(PhotoActivity.getCacheFolder(home), "pic.jpg");
        File made = photo("made.jpg", 600, 400);
        assertTrue(made.renameTo(shot));
        // Passing the capture intent back with RESULT_OK and no data intent makes the home screen
        // start the editor on that file.
        shadowOf(home).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(shot.getPath(), editor.getStringExtra("selected_image_path"));
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, editor).setup();
        // Runs pending work so the editor holds its bitmap before the tests look at it.
        idle(100);
        return controller;
    }

    static FullEffectFragmentCamera editor(CameraActivity camera) {
        return (FullEffectFragmentCamera) camera.getSupportFragmentManager().findFragmentByTag("FULL_EFFECT");
    }

    static void click(CameraActivity camera, View host, int id) {
        // Calls the activity's click handler directly with the view, then idles so its effects
        // land before the next assertion.
        camera.myClickHandler(host.findViewById(id));
        idle(10);
    }

    @Test
    public void cameraShotOpensInTheFilterEditor() throws Exception {
        CameraActivity camera = shoot().get();
        assertEquals(0, camera.collageView.shapeIndex);
        FullEffectFragmentCamera editor = editor(camera);
        // The full bitmap is loaded, and the image view shows the working bitmap itself, not a
        // copy.
        assertTrue(editor.fullBitmapReady != null);
        Bitmap shown = ((BitmapDrawable) editor.imageView.getDrawable()).getBitmap();
        assertSame(editor.bitmap, shown);
        assertTrue(Color.red(shown.getPixel(10, 10)) > 200);
        assertNotNull(editor.effectFragment.getView());
        assertSame(editor.effectFragment, editor.getChildFragmentManager().findFragmentById(R.id.fragment_container));
    }

    @Test
    public void quickEffectDialogAppliesTheChosenEffectInTheEditor() throws Exception {
        CameraActivity camera = shoot().get();
        FullEffectFragmentCamera editor = editor(camera);
        camera.collageView.performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 2 is the effect the assertions treat as inverting: red above 200 drops below 80.
        shadowOf(dialog).clickOnItem(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals(2, camera.selectedItem);
        Bitmap shown = ((BitmapDrawable) editor.imageView.getDrawable()).getBitmap();
        assertTrue("the editor shows it inverted", Color.red(shown.getPixel(10, 10)) < 80);

        click(camera, editor.getView(), R.id.button_apply_filter);
        // The save dialog may not be up at once, so waitFor polls until it shows.
        waitFor(() -> editor.saveDialog != null && editor.saveDialog.isShowing());
        editor.saveDialog.findViewById(R.id.save_img).performClick();
        idle(5000);
        Bitmap jpeg = BitmapFactory.decodeFile(editor.savedFileName);
        assertTrue("and saves it inverted", Color.red(jpeg.getPixel(10, 10)) < 80);
    }

    @Test
    public void filterStripAdjustmentsAndTiltShiftReachTheImageAndTheHeader() throws Exception {
        CameraActivity camera = shoot().get();
        FullEffectFragmentCamera editor = editor(camera);
        View panel = editor.effectFragment.getView();
        View header = editor.getView().findViewById(R.id.full_fragment_apply_filter_header);

        RecyclerView strip = panel.findViewById(R.id.lib_filter_recycler);
        // Strip item 2 is the same inverting effect, applied here straight to editor.bitmap.
        strip.getChildAt(2).performClick();
        assertTrue("inverted", Color.red(editor.bitmap.getPixel(10, 10)) < 80);
        assertSame(editor.bitmap, ((BitmapDrawable) editor.imageView.getDrawable()).getBitmap());

        click(camera, panel, R.id.button_lib_adjust);
        // Opening the adjust panel hides the header; cancel shows the header again and hides the
        // panel.
        assertEquals(View.INVISIBLE, header.getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.lib_adjust_panel).getVisibility());
        SeekBar brightness = panel.findViewById(R.id.seekbar_brightness);
        int dark = Color.red(editor.bitmap.getPixel(10, 10));
        // Calls the listener directly, as if the user had dragged brightness to 180; red must rise
        // by more than 50 over the inverted value.
        shadowOf(brightness).getOnSeekBarChangeListener().onProgressChanged(brightness, 180, true);
        assertTrue(Color.red(editor.bitmap.getPixel(10, 10)) > dark + 50);
        click(camera, panel, R.id.button_lib_cancel);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.lib_adjust_panel).getVisibility());
        // Cancel restores the pixel as it was before adjusting, within a difference of 2.
        assertEquals(dark, Color.red(editor.bitmap.getPixel(10, 10)), 2);

        click(camera, panel, R.id.button_lib_adjust);
        click(camera, panel, R.id.button_auto_set_parameters);
        Bitmap auto = editor.bitmap;
        click(camera, panel, R.id.button_filter_reset);
        // Reset produces a new bitmap and zeroes brightness, undoing the automatic parameters.
        assertNotSame(auto, editor.bitmap);
        assertEquals(0, editor.effectFragment.parameter.brightness);
        click(camera, panel, R.id.button_lib_ok);
        assertEquals(View.VISIBLE, header.getVisibility());

        click(camera, panel, R.id.button_lib_tilt);
        assertEquals(View.INVISIBLE, header.getVisibility());
        Bitmap tilted = editor.bitmap;
        // Samples near the top edge, which is row 8 for a 400-pixel-high bitmap, just left of the
        // middle column. Blue from the right half can only appear there if the tilt-shift blur
        // spread it.
        int top = tilted.getHeight() / 50;
        assertTrue("blurred at the top edge where red meets blue",
                Color.blue(tilted.getPixel(tilted.getWidth() / 2 - 2, top)) > 40);
        click(camera, panel, R.id.tilt_ok);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertTrue(editor.effectFragment.parameter.tiltShift);
    }

    @Test
    public void applySavesTheWatermarkedShotAndCancelAsksFirst() throws Exception {
        ActivityController<CameraActivity> controller = shoot();
        CameraActivity camera = controller.get();
        FullEffectFragmentCamera editor = editor(camera);
        click(camera, editor.getView(), R.id.button_apply_filter);
        waitFor(() -> editor.saveDialog != null && editor.saveDialog.isShowing());
        // Applying writes a hidden copy first; the test checks that it exists before the save
        // click and is gone once saving has finished.
        File hidden = new File(editor.hiddenFilePath);
        assertTrue(hidden.exists());
        editor.saveDialog.findViewById(R.id.save_img).performClick();
        File saved = new File(editor.savedFileName);
        // The saved file lies in the external storage directory joined with the directory string
        // resource.
        assertEquals(new File(Environment.getExternalStorageDirectory() + camera.getString(R.string.directory)),
                saved.getParentFile());
        idle(5000);
        assertFalse(hidden.exists());
        Intent viewer = shadowOf(camera).getNextStartedActivity();
        assertEquals(LargeImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(saved.getPath(), viewer.getStringExtra("iimage"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Image has been saved"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        // mark is the watermark's side. The sample is the middle of a mark-sized square set 50 px
        // in from the bottom-right corner, so if mark is 60 in a 600x400 jpeg, the point is (520,
        // 320).
        int mark = (int) MainActivity.dpToPx(camera, jpeg.getWidth() / 10);
        int middle = jpeg.getPixel(jpeg.getWidth() - 50 - mark / 2, jpeg.getHeight() - 50 - mark / 2);
        assertTrue("the gold watermark", Color.red(middle) > 200 && Color.green(middle) > 170 && Color.blue(middle) < 80);

        click(camera, editor.getView(), R.id.button_cancel_filter);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Would you like to save image ?", shadowOf(ask).getMessage().toString());
        // Negative keeps the editor open; neutral, on a second cancel, finishes the activity.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertFalse(camera.isFinishing());
        click(camera, editor.getView(), R.id.button_cancel_filter);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(10);
        assertTrue(camera.isFinishing());
    }

    @Test
    public void nothingIsSavedWithoutAPictureOrAWritableFolder() throws Exception {
        CameraActivity camera = shoot().get();
        FullEffectFragmentCamera editor = editor(camera);
        File hidden = new File(Environment.getExternalStorageDirectory() + camera.getString(R.string.directoryHidden));
        Bitmap delivered = editor.bitmap;
        // With no bitmap, pressing positive on the cancel dialog must write nothing into the
        // hidden folder.
        editor.bitmap = null;
        click(camera, editor.getView(), R.id.button_cancel_filter);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse("no picture yet: nothing written", hidden.exists() && hidden.list().length > 0);

        editor.bitmap = delivered;
        // A plain file at the hidden folder's path stops the folder from being made, so applying
        // must fail with the toast and show no save dialog.
        hidden.getParentFile().mkdirs();
        assertTrue(hidden.createNewFile());
        click(camera, editor.getView(), R.id.button_apply_filter);
        waitFor(() -> "Could not save the image".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(editor.saveDialog == null);
    }

    @Test
    public void editorLivesThroughPauseResumeAndDestroy() throws Exception {
        ActivityController<CameraActivity> controller = shoot();
        FullEffectFragmentCamera editor = editor(controller.get());
        // After destroy, the fragment must be detached or have lost its activity.
        controller.pause().resume().pause().stop().destroy();
        assertTrue(editor.isDetached() || editor.getActivity() == null);
    }
}
