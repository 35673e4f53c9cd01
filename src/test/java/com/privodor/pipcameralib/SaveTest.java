/*
 * Saves from the PIP editor in two stages. The save button first exports the composite into a
 * hidden folder and shows a dialog. The dialog's save then writes a watermarked JPEG into the
 * public folder, removes the export and opens a viewer. Other tests force write failures by
 * putting plain files where the folders go, check the logo's retry snackbar and the hint, and walk
 * the back-press flow that ends in a save prompt.
 */
package com.privodor.pipcameralib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodor.collagelib.Utility;
import com.privodor.imagesavelib.LargeImageActivity;
import com.privodor.pipcamera.AppTest;
import com.privodor.pipcamera.MainActivity;
import com.privodor.pipcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Saving from the PIP editor.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveTest extends AppTest {

    /**
     * The string resource is appended as it stands to the external storage root, so the path only
     * lands inside that root if the string starts with a separator.
     */
    static File folder(PipActivity pip, int name) {
        return new File(Environment.getExternalStorageDirectory() + pip.getString(name));
    }

    static Dialog saveDialog(final PipActivity pip) throws Exception {
        // The dialog only appears after the export, so this waits until the field is set and the
        // dialog is showing.
        pip.findViewById(R.id.button_save_pip_image).performClick();
        waitFor(() -> pip.saveDialog != null && pip.saveDialog.isShowing());
        return pip.saveDialog;
    }

    @Test
    public void saveButtonExportsTheCompositeAndShowsTheSaveDialog() throws Exception {
        MainActivity.adsEnabled = false;
        PipActivity pip = PipTest.open(photo("p.jpg", 400, 400));
        Dialog dialog = saveDialog(pip);
        File export = new File(pip.tempPath);
        assertEquals(folder(pip, R.string.directoryHidden), export.getParentFile());
        Bitmap exported = BitmapFactory.decodeFile(export.getPath());
        // The export's width equals the collage library's save size, not the 400 px source.
        assertEquals(Utility.maxSizeForSave(), exported.getWidth());
        assertNotNull(((ImageView) dialog.findViewById(R.id.img_save)).getDrawable());
        // The first time the dialog opens, the logo must be animating and the hint visible.
        assertNotNull(dialog.findViewById(R.id.img_logo).getAnimation());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_hint).getVisibility());
    }

    @Test
    public void saveInTheDialogWritesTheWatermarkedJpegAndOpensIt() throws Exception {
        PipActivity pip = PipTest.open(photo("p.jpg", 400, 400));
        Dialog dialog = saveDialog(pip);
        File export = new File(pip.tempPath);
        // The JPEG path is set right away, but the export is deleted, the dialog closed and the
        // toast shown only by the end of the 5000 ms idle.
        dialog.findViewById(R.id.save_img).performClick();
        File saved = new File(pip.savedPath);
        assertEquals(folder(pip, R.string.directory), saved.getParentFile());
        assertTrue(export.exists());
        idle(5000);
        assertFalse(export.exists());
        assertFalse(dialog.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Image has been saved"));
        // The viewer gets the saved path under "iimage" and the flag "Saved".
        Intent viewer = shadowOf(pip).getNextStartedActivity();
        assertEquals(LargeImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(saved.getPath(), viewer.getStringExtra("iimage"));
        assertEquals("Saved", viewer.getStringExtra("flag"));

        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(Utility.maxSizeForSave(), jpeg.getWidth());
        // The watermark's side is dpToPx(width / 10), with the integer division done first. The
        // sample is taken half a side further in from a point 50 px from the right and bottom
        // edges.
        int mark = (int) MainActivity.dpToPx(pip, jpeg.getWidth() / 10);
        int middle = jpeg.getPixel(jpeg.getWidth() - 50 - mark / 2, jpeg.getHeight() - 50 - mark / 2);
        assertTrue("the gold watermark", Color.red(middle) > 200 && Color.green(middle) > 170 && Color.blue(middle) < 80);
    }

    @Test
    public void aFailedWriteSaysSoAndOpensNothing() throws Exception {
        PipActivity pip = PipTest.open(photo("p.jpg", 400, 400));
        Dialog dialog = saveDialog(pip);
        // A plain file where the public folder should be makes the JPEG write fail.
        File folder = folder(pip, R.string.directory);
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        pip.saveImage(false);
        idle(5000);
        assertFalse(dialog.isShowing());
        assertEquals("Could not save the image", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(pip).getNextStartedActivity());
        assertFalse(pip.isFinishing());

        // Second case: clear the dialog and toast, then turn the hidden export folder into a plain
        // file so that the export itself fails and no dialog appears.
        pip.saveDialog = null;
        ShadowToast.reset();
        File hidden = new File(pip.tempPath).getParentFile();
        for (File file : hidden.listFiles()) {
            file.delete();
        }
        assertTrue(hidden.delete() && hidden.createNewFile());
        pip.findViewById(R.id.button_save_pip_image).performClick();
        waitFor(() -> "Could not save the image".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, pip.saveDialog);
    }

    @Test
    public void logoOffersARetryThatLocksAndUnlocksTheButtonsAndHintStaysHidden() throws Exception {
        MainActivity.adsEnabled = false;
        PipActivity pip = PipTest.open(photo("p.jpg", 400, 400));
        Dialog dialog = saveDialog(pip);
        idle(100);
        // The logo raises a snackbar whose RETRY action locks the save button until the 100 ms
        // idle has passed, then reports the connection toast.
        dialog.findViewById(R.id.img_logo).performClick();
        Snackbar snackbar = pip.snackbar;
        assertTrue(snackbar.isShownOrQueued());
        TextView action = snackbar.getView().findViewById(android.support.design.R.id.snackbar_action);
        assertEquals("RETRY", action.getText().toString());
        action.performClick();
        assertFalse(dialog.findViewById(R.id.save_img).isClickable());
        idle(100);
        assertTrue(dialog.findViewById(R.id.save_img).isClickable());
        assertEquals("Something wrong with internet connection... Please try again...", ShadowToast.getTextOfLatestToast());

        // Tapping the hint hides it, and it stays hidden when the dialog is opened again.
        dialog.findViewById(R.id.layout_hint).performClick();
        assertEquals(View.GONE, dialog.findViewById(R.id.layout_hint).getVisibility());
        dialog.findViewById(R.id.img_back).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, saveDialog(pip).findViewById(R.id.layout_hint).getVisibility());
    }

    @Test
    public void backGoesToTheLastPageThenAsksToSave() throws Exception {
        PipActivity pip = PipTest.open(photo("p.jpg", 400, 400));
        // From page 0, the first back press goes to page 2 instead of leaving. Later presses ask:
        // negative stays, positive opens the save dialog, neutral finishes.
        pip.onBackPressed();
        assertEquals(2, ((android.widget.ViewFlipper) pip.findViewById(R.id.pip_view_flipper)).getDisplayedChild());
        pip.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertFalse(ask.isShowing());
        assertFalse(pip.isFinishing());

        pip.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> pip.saveDialog != null && pip.saveDialog.isShowing());
        pip.saveDialog.dismiss();

        pip.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(10);
        assertTrue(pip.isFinishing());
    }
}
