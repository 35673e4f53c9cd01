/*
 * Runs a picture-in-picture photo editor. The photo named in the launching intent becomes the
 * foreground, and a centred square of it, shrunk and blurred, becomes the background.
 * PipCanvasView draws the background, then the foreground clipped by an alpha mask, then a
 * decorative frame picked from a horizontal list. Filters are drawn into copies of the two layer
 * bitmaps, and fxMode decides which copies replace their originals on screen. Saving runs in a
 * fixed order: SaveImageTask writes a hidden export, its post step builds a watermarked copy and a
 * dialog, and that dialog's buttons or a rewarded video write the visible JPEG. All bitmaps are
 * shared activity fields, and the canvas matrices are derived from their sizes, so updateMatrices
 * is called again whenever one of them is replaced.
 */
package com.privodor.pipcameralib;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.elvalia.hdrlightlib.HdrLightHelper;
import com.elvalia.lyrebirdlibrary.EffectFragment;
import com.elvalia.lyrebirdlibrary.LibUtility;
import com.elvalia.lyrebirdlibrary.MyRecyclerViewAdapter;
import com.privodor.canvastext.ApplyTextInterface;
import com.privodor.canvastext.CustomRelativeLayout;
import com.privodor.canvastext.FontFragment;
import com.privodor.canvastext.SingleTap;
import com.privodor.canvastext.TextData;
import com.privodor.collagelib.Utility;
import com.privodor.imagesavelib.ImageLoader;
import com.privodor.imagesavelib.ImageUtility;
import com.privodor.imagesavelib.LargeImageActivity;
import com.privodor.pipcamera.MainActivity;
import com.privodor.pipcamera.R;
import com.privodor.sticker.StickerData;
import com.privodor.sticker.StickerGalleryFragment;
import com.privodor.sticker.StickerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The annotation only affects lint checks of API levels. onCreate still tests SDK_INT before it
 * calls Display.getSize.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class PipActivity extends FragmentActivity {

    protected static final String TAG = "PipActivity";

    /**
     * Path of the last visible JPEG written by saveImage or by the dialog's save button. A failed
     * write sets it to null, and the delayed step then shows an error toast instead of opening the
     * viewer. exportComposite also sets it to the hidden path first, and the visible save
     * overwrites that value later.
     */
    String savedPath = "";

    /**
     * Created the first time a filter index above 33 is chosen, and reused for every later choice.
     */
    protected HdrLightHelper hdrHelper;

    /**
     * Set by the onRewarded callback of either rewarded ad and read when that ad closes, to choose
     * the plain bitmap over the watermarked one. Nothing in this class sets it back to false.
     */
    boolean rewardGranted = false;
    /**
     * The 600 is replaced in onCreate by the MAX_SIZE extra. Bundle.getInt yields 0 when that key
     * is missing.
     */
    int maxSize = 600;

    /**
     * The task argument used when saving from the back-button dialog. SaveImageTask only stores it
     * in sampleSize.
     */
    int defaultFxMode = 4;

    int defaultPipCount = 5;

    /**
     * The task argument used by the save button. Like defaultFxMode, it ends up in
     * SaveImageTask.sampleSize.
     */
    int saveQuality = 3;

    /**
     * Built in onCreate from the UtilityPip tables in reverse order, so position 0 of the list
     * holds the last table entry. selectPipEntity and updateMatrices index into it with
     * selectedIndex.
     */
    PipEntity[] pipEntities;

    /**
     * frameBitmap is decoded straight from the selected entity's frame resource. maskBitmap is an
     * ALPHA_8 copy of its mask resource, so only the mask's alpha takes part when the foreground
     * is clipped.
     */
    Bitmap frameBitmap;
    Bitmap maskBitmap;

    /**
     * sourceBitmap is the foreground photo. blurredBackground starts as a 40% centre square of
     * that photo, blurred, and is replaced when the user picks a separate background.
     */
    Bitmap sourceBitmap;
    Bitmap blurredBackground;

    /**
     * Mutable copies of sourceBitmap and blurredBackground that filters draw into. Each copy is
     * reset from its original before a new filter is applied, so effects never stack. A copy is
     * drawn with its original's matrix, which works because copy() keeps the size.
     */
    Bitmap fgEffectBitmap;
    Bitmap effectBlurBitmap;

    /**
     * Rebuilt from scratch by updateMatrices. fgMatrix is also changed by dragging and pinching,
     * so choosing another frame or photo discards the user's pan and zoom.
     */
    Matrix fgMatrix;
    Matrix bgMatrix;
    Matrix frameMatrix;
    Matrix maskMatrix;

    /**
     * Points at the activity itself. The anonymous listeners and inner classes use it wherever a
     * Context is needed.
     */
    Context context = this;

    private RecycleAdapter pipAdapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    // Animations for tabs
    private Animation inLeftAnim;
    private Animation outLeftAnim;
    private Animation inRightAnim;
    private Animation outRightAnim;

    /**
     * Index into pipEntities of the frame currently shown. selectPipEntity clamps it to the array
     * range before storing it.
     */
    int selectedIndex = 0;
    int initialOffset = 0;

    /**
     * Starts at 2, so a filter shows on both layers until an fx button is pressed. drawLayers
     * reads it on every draw, so changing it only needs an invalidate.
     */
    int fxMode = 2;
    // mode for fx button.
    // mode=0 -> foreground, mode=1 -> background, mode=2 -> both

    // Text variables
    CustomRelativeLayout textLayout;
    /**
     * The committed text items, each carrying its own matrix. applyText and onRestoreInstanceState
     * replace the whole list, and both onDraw and exportComposite draw from it.
     */
    ArrayList<TextData> textItems = new ArrayList<TextData>();

    // View fields
    RelativeLayout mainLayout;
    PipCanvasView pipView;
    /**
     * Looked up on first use by updateFxButtons and updateModeButtons. The array order is the
     * index those methods highlight: foreground, background, both for the fx buttons, and frame,
     * filter for the mode buttons.
     */
    View[] footerButtons;
    View[] modeButtons;
    /**
     * Page 0 lists frames, page 1 lists filters, and page 2 is used by the text and sticker
     * buttons. setFlipperPage does nothing until onCreate has found this view.
     */
    ViewFlipper flipper;

    /**
     * Holds the most recently created font fragment. Both the text button and a tap on an existing
     * text create a new one. Back-press, fontChosenListener and onSaveInstanceState remove
     * whichever fragment this field names.
     */
    FontFragment fontFragment;

    /**
     * Every child is a StickerView. The export, instance-state saving and the sticker gallery's
     * count all read its children.
     */
    FrameLayout stickerContainer;
    ArrayList<StickerView> stickerViews;

    /**
     * Found by the tag myStickerFragmentTag when it already exists, so the gallery is shown again
     * instead of added twice.
     */
    StickerGalleryFragment stickerFragment;

    /**
     * setupFilters builds a new adapter each time it runs. selectedFilter follows the adapter's
     * selected-index callback.
     */
    MyRecyclerViewAdapter filterAdapter;
    int selectedFilter;

    // Views for save dialog
    Dialog saveDialog;
    /**
     * Both are set by SaveImageTask.onPostExecute. photoBitmap is the hidden export decoded back
     * from disk. watermarkedBitmap is the same image with a blurred patch and the watermark icon
     * near its lower-right corner. saveImage and the save button later write one of them.
     */
    Bitmap photoBitmap, watermarkedBitmap;
    LinearLayout nativeAdView, nativeAdContainer;
    NativeAd nativeAd;
    /**
     * The first ad is created and loaded in onCreate. The second exists only after the snackbar's
     * retry action. The lifecycle methods forward resume, pause and destroy to whichever of them
     * exists.
     */
    RewardedVideoAd rewardedVideoAd, retryRewardedVideoAd;
    /**
     * Found inside the save dialog, so saveImage and the save button can only run after
     * onPostExecute has built that dialog.
     */
    ProgressBar progressBar;
    Snackbar snackbar;

    /**
     * The retry ad exists only after a retry has been requested, which is why both ad fields are
     * checked for null.
     */
    @Override
    public void onResume() {
        if (rewardedVideoAd != null)
            rewardedVideoAd.resume(this);
        if (retryRewardedVideoAd != null)
            retryRewardedVideoAd.resume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        if (rewardedVideoAd != null)
            rewardedVideoAd.pause(this);
        if (retryRewardedVideoAd != null)
            retryRewardedVideoAd.pause(this);
        super.onPause();
    }

    // save the image, without watermark when the reward was granted
    final void saveImage(boolean rewarded) {
        // Called when either rewarded ad closes. The progress animation lasts 5000 ms, the same as
        // the delay posted at the end, so the bar is full when the dialog closes. It needs
        // progressBar, saveDialog, photoBitmap, watermarkedBitmap and tempPath, all set by
        // SaveImageTask.onPostExecute.
        progressBar.setVisibility(View.VISIBLE);
        ObjectAnimator progressAnimator = ObjectAnimator.ofInt(progressBar, "progress",
                0, 100);
        progressAnimator.setDuration(5000);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.start();

        // The file is named by the current time in milliseconds, placed under the
        // R.string.directory path below the external storage root.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String path = Environment.getExternalStorageDirectory().toString()
                + getString(R.string.directory) + timeStamp + ".jpg";
        savedPath = path;

        // Creates the missing parent directories, and its boolean result is ignored. If creation
        // fails, the FileOutputStream below throws FileNotFoundException, and that clears
        // savedPath.
        new File(path).getParentFile().mkdirs();

        // A granted reward writes the plain export. Otherwise the watermarked copy is written.
        Bitmap bitmap = rewarded ? photoBitmap : watermarkedBitmap;
        // A failed write clears savedPath, so the dialog closes with an error and no viewer.
        try (OutputStream oStream = new FileOutputStream(path)) {
            // compress reports failure by returning false rather than by throwing. Throwing here
            // sends that case down the same catch path as stream errors. 90 is the JPEG quality on
            // a 0 to 100 scale.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, oStream)) {
                throw new IOException("JPEG not written");
            }
            oStream.flush();
            // The constructor only starts connecting to the media scanner. The file is scanned
            // later, in onMediaScannerConnected.
            new MediaScanner(getApplicationContext(), new File(path));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            savedPath = null;
        } catch (IOException e1) {
            e1.printStackTrace();
            savedPath = null;
        }

        // The runnable runs after 5000 ms on the looper of the thread that called saveImage,
        // matching the progress animation.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                saveDialog.dismiss();

                // tempPath is the hidden export written by SaveImageTask. It is deleted whether or
                // not the visible save succeeded.
                File file = new File(tempPath);
                file.delete();
                if (savedPath == null) {
                    Toast.makeText(PipActivity.this, "Could not save the image", Toast.LENGTH_LONG).show();
                    return;
                }

                Toast.makeText(PipActivity.this,
                        "Image has been saved to the /SD"
                                + getString(R.string.directory) + " folder.",
                        Toast.LENGTH_LONG).show();

                // The viewer receives the saved path and a flag string. finish() then removes this
                // editor, so the viewer does not return to it.
                startActivity(new Intent(PipActivity.this,
                        LargeImageActivity.class).putExtra("iimage", savedPath).putExtra("flag", "Saved"));
                finish();
            }
        }, 5000);
    }

    /**
     * Recycles the four layer bitmaps and clears their fields. drawLayers checks every layer for
     * null and isRecycled before drawing, so a late draw skips these bitmaps.
     */
    @Override
    public void onDestroy() {
        if (rewardedVideoAd != null)
            rewardedVideoAd.destroy(this);
        if (retryRewardedVideoAd != null)
            retryRewardedVideoAd.destroy(this);
        if (blurredBackground != null)
            blurredBackground.recycle();
        blurredBackground = null;

        if (maskBitmap != null)
            maskBitmap.recycle();
        maskBitmap = null;

        if (frameBitmap != null)
            frameBitmap.recycle();
        frameBitmap = null;

        if (sourceBitmap != null)
            sourceBitmap.recycle();
        sourceBitmap = null;
        super.onDestroy();
    }

    /**
     * Dispatches on the id of the clicked view. Each of the five tool buttons retints all five
     * icons, so only its own icon carries the selection colour; all except replace also change the
     * flipper page. The fx buttons set fxMode and redraw. Save starts SaveImageTask. Cancel calls
     * the superclass back handling directly and skips this class's onBackPressed override.
     */
    public void myClickHandler(View v) {
        int id = v.getId();
        if (id == R.id.button_pip_replace) {
            // open images in gallery
            tintIcon(R.drawable.pip_icon, R.color.pip_deselection_code);
            tintIcon(R.drawable.pip_replace_icon, R.color.pip_selection_code);
            tintIcon(R.drawable.pip_adjustment, R.color.pip_deselection_code);
            tintIcon(R.drawable.pip_text_icon, R.color.pip_deselection_code);
            tintIcon(R.drawable.pip_sticker_icon, R.color.pip_deselection_code);
            // Cancel is index 2, which neither branch below handles, so choosing it just closes
            // the dialog.
            CharSequence[] options = {"Foreground", "Background", "Cancel"};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Select Image");
            DialogInterface.OnClickListener onclick = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        // foreground
                        Intent photoPickerIntent = new Intent();
                        photoPickerIntent.setType("image/*");
                        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
                        // A new loader is created before each pick. onActivityResult reuses it,
                        // and onImageLoaded reads its selectedImagePath.
                        initImageLoader();
                        // The request code comes back in onActivityResult, which stores it in
                        // pendingRequest so onImageLoaded knows which layer to replace.
                        startActivityForResult(
                                Intent.createChooser(photoPickerIntent, "Select Picture"), FOREGROUND);

                    }
                    if (which == 1) {
                        // background
                        Intent photoPickerIntent = new Intent();
                        photoPickerIntent.setType("image/*");
                        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
                        initImageLoader();
                        startActivityForResult(
                                Intent.createChooser(photoPickerIntent, "Select Picture"), BACKGROUND);

                    }
                }
            };
            builder.setItems(options, onclick);
            Dialog dialog = builder.create();
            dialog.show();
        } else if (id == R.id.button_pip_sticker) {
            // An existing gallery fragment is shown again rather than added a second time. Its
            // listener is attached on both paths; getStickerListener returns one cached instance,
            // so repeated taps give the same listener.
            setFlipperPage(2);
            // launch sticker gallery
            FragmentManager fm = getSupportFragmentManager();
            stickerFragment =
                    (StickerGalleryFragment) fm.findFragmentByTag("myStickerFragmentTag");
            if (stickerFragment == null) {
                stickerFragment = new StickerGalleryFragment();
                final FragmentTransaction transaction = fm.beginTransaction();
                transaction.add(R.id.sticker_grid_fragment_container, stickerFragment,
                        "myStickerFragmentTag");
                transaction.commit();
                // commit() only schedules the transaction, so the listener is set before the
                // fragment's views are created.
                stickerFragment.galleryListener = getStickerListener();
            } else {
                // reuse it
                stickerFragment.galleryListener = getStickerListener();
                getSupportFragmentManager().beginTransaction().show(stickerFragment).commit();
            }
            // Passes the number of stickers already on the canvas to the gallery.
            stickerFragment.onChangeIstances(stickerContainer.getChildCount());

            tintIcon(R.drawable.pip_icon, R.color.pip_deselection_code);
            tintIcon(R.drawable.pip_replace_icon, R.color.pip_deselection_code);
            tintIcon(R.drawable.pip_adjustment, R.color.pip_deselection_code);
            tintIcon(R.drawable.pip_text_icon, R.color.pip_deselection_code);
            tintIcon(R.drawable.pip_sticker_icon, R.color.pip_selection_code);
        } else if (id == R.id.button_pip_text) {
            // Opens a text overlay above the canvas. Committed texts are hidden from the canvas
            // while the overlay is open. Both overlay callbacks set textVisible back to true and
            // remove the overlay.
            setFlipperPage(2);

            // The overlay receives the current text list and canvasMatrix. A single tap on one of
            // its texts opens a new font fragment loaded with that TextData through the text_data
            // argument.
            textLayout = new CustomRelativeLayout(context, textItems, canvasMatrix,
                    new SingleTap() {

                        @Override
                        public void onSingleTap(TextData t) {
                            fontFragment = new FontFragment();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("text_data", t);
                            fontFragment.setArguments(bundle);
                            getSupportFragmentManager().beginTransaction().replace(R.id.pip_text_view_fragment_container, fontFragment,
                                    "FONT_FRAGMENT").commit();
                            fontFragment.fontChoosedListener = fontChosenListener;
                        }
                    });
            // set apply text listener
            textLayout.setApplyTextListener(new ApplyTextInterface() {

                @Override
                public void applyText(ArrayList<TextData> data) {
                    for (TextData t : data) {
                        if (t != null) {
                            t.applyMatrix(canvasMatrix);
                        }
                    }
                    textItems = data;
                    textVisible = true;
                    // mainLayout is normally set in onCreate. It is looked up again here in case
                    // it is null.
                    if (mainLayout == null) {
                        mainLayout =
                                (RelativeLayout) findViewById(R.id.layout_pip_main);
                    }
                    // Removing the overlay and invalidating lets onDraw paint the committed texts
                    // on the canvas again.
                    mainLayout.removeView(textLayout);
                    pipView.postInvalidate();

                }

                @Override
                public void ignoreText() {
                    textVisible = true;
                    mainLayout.removeView(textLayout);
                    pipView.postInvalidate();
                }
            });
            // hide existing text
            textVisible = false;
            // Redrawing with textVisible false hides the committed texts, so they are not shown
            // both on the canvas and in the overlay.
            pipView.invalidate();

            // The overlay is added after the canvas, so it sits above it in mainLayout.
            mainLayout.addView(textLayout);
            // start font gallery
            RelativeLayout flipperLayout =
                    (RelativeLayout) findViewById(R.id.pip_text_view_fragment_container);
            // The fragment container is raised above the overlay just added, so the font picker
            // stays visible and can be touched.
            flipperLayout.bringToFront();
            fontFragment = new FontFragment();
            fontFragment.setArguments(new Bundle());
            getSupportFragmentManager().beginTransaction().add(R.id.pip_text_view_fragment_container, fontFragment, "FONT_FRAGMENT")
                    .commit();
            fontFragment.fontChoosedListener = fontChosenListener;

            tintIcon(R.drawable.pip_icon, R.color.pip_deselection_code);
            tintIcon(R.drawable.pip_replace_icon, R.color.pip_deselection_code);
            tintIcon(R.drawable.pip_adjustment, R.color.pip_deselection_code);
            tintIcon(R.drawable.pip_text_icon, R.color.pip_selection_code);
            tintIcon(R.drawable.pip_sticker_icon, R.color.pip_deselection_code);
        } else if (id == R.id.button_pip_adj) {
            // set 1 page of flipper
            setFlipperPage(1);
            // If a newly picked photo or background cleared a filter copy, setupFilters recreates
            // it before a filter can be chosen.
            setupFilters();

            tintIcon(R.drawable.pip_icon, R.color.pip_deselection_code);
            tintIcon(R.drawable.pip_replace_icon, R.color.pip_deselection_code);
            tintIcon(R.drawable.pip_adjustment, R.color.pip_selection_code);
            tintIcon(R.drawable.pip_text_icon, R.color.pip_deselection_code);
            tintIcon(R.drawable.pip_sticker_icon, R.color.pip_deselection_code);

        } else if (id == R.id.button_pip) {
            // set 0 page of flipper
            setFlipperPage(0);

            tintIcon(R.drawable.pip_icon, R.color.pip_selection_code);
            tintIcon(R.drawable.pip_replace_icon, R.color.pip_deselection_code);
            tintIcon(R.drawable.pip_adjustment, R.color.pip_deselection_code);
            tintIcon(R.drawable.pip_text_icon, R.color.pip_deselection_code);
            tintIcon(R.drawable.pip_sticker_icon, R.color.pip_deselection_code);
        } else if (id == R.id.button_pip_fx_fg) {
            // Only the choice of which bitmap drawLayers uses changes. The filtered copies are
            // left as they are, so switching modes recomputes nothing.
            fxMode = 0;
            updateFxButtons(fxMode);
            pipView.invalidate();
        } else if (id == R.id.button_pip_fx_bg) {
            fxMode = 1;
            updateFxButtons(fxMode);
            pipView.invalidate();
        } else if (id == R.id.button_pip_fx_both) {
            fxMode = 2;
            updateFxButtons(fxMode);
            pipView.invalidate();
        } else if (id == R.id.button_cancel_pip_image) {
            // close current activity and return to main
            super.onBackPressed();
        } else if (id == R.id.button_save_pip_image) {
            // saveQuality is passed only to be stored by the task. The export itself happens in
            // onPreExecute, on this thread.
            new SaveImageTask().execute(saveQuality);
        }
    }

    /**
     * Sets a MULTIPLY colour filter on the drawable loaded for the icon resource. With an opaque
     * colour, the icon's alpha is kept and its colour channels are multiplied by the colour.
     */
    private void tintIcon(int iconId, int colorId) {

        Drawable d = context.getResources().getDrawable(iconId);
        d.setColorFilter(new PorterDuffColorFilter(getResources().getColor(colorId),
                PorterDuff.Mode.MULTIPLY));
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    // change background color and text color depending on filter selection
    private void updateFxButtons(int fxMode) {
        // pressedColor is a colour resource and notPressedColor is a drawable;
        // setBackgroundResource accepts either kind. Every button is reset before the chosen one
        // is marked, and a negative mode leaves all three unmarked. fxMode must be below 3, the
        // length of the array.
        final int pressedColor = R.color.footer_button_color_pressed;
        final int notPressedColor = R.drawable.collage_footer_button;
        if (footerButtons == null) {
            footerButtons = new View[3];
            footerButtons[0] = findViewById(R.id.button_pip_fx_fg);
            footerButtons[1] = findViewById(R.id.button_pip_fx_bg);
            footerButtons[2] = findViewById(R.id.button_pip_fx_both);
        }

        for (int i = 0; i < footerButtons.length; i++) {
            footerButtons[i].setBackgroundResource(notPressedColor);
        }

        if (fxMode >= 0) {
            footerButtons[fxMode].setBackgroundResource(pressedColor);
        }
    }

    /**
     * Only the frame and filter buttons have a selected state. setFlipperPage passes -1 for page
     * 2, so neither is marked then.
     */
    private void updateModeButtons(int selectedMode) {
        final int selectedColor = R.color.footer_button_color_pressed;
        final int notSelectedColor = R.drawable.collage_footer_button;
        if (modeButtons == null) {
            modeButtons = new View[2];
            modeButtons[0] = findViewById(R.id.button_pip);
            modeButtons[1] = findViewById(R.id.button_pip_adj);
        }

        for (int i = 0; i < modeButtons.length; i++) {
            modeButtons[i].setBackgroundResource(notSelectedColor);
        }

        if (selectedMode >= 0) {
            modeButtons[selectedMode].setBackgroundResource(selectedColor);
        }
    }

    // set view flipper page
    private void setFlipperPage(int i) {
        // Chooses the animations by direction. Moving to a higher page uses slide_in_right with
        // slide_out_left, and moving to a lower page uses slide_in_left with slide_out_right. The
        // mode buttons are updated before each early return, so tapping the current page still
        // refreshes them. Values other than 0, 1 and 2 only return after the null check.
        if (flipper == null) {
            return;
        }

        int curChild = flipper.getDisplayedChild();
        if (i == 0) {
            updateModeButtons(0);
            if (curChild == 0) {
                return;
            }

            flipper.setInAnimation(inLeftAnim);
            flipper.setOutAnimation(outRightAnim);

            flipper.setDisplayedChild(0);
        }

        if (i == 1) {
            updateModeButtons(1);
            if (curChild == 1) {
                return;
            }

            if (curChild == 0) {
                // slide left to right
                flipper.setInAnimation(inRightAnim);
                flipper.setOutAnimation(outLeftAnim);
            } else {
                // slide right to left
                flipper.setInAnimation(inLeftAnim);
                flipper.setOutAnimation(outRightAnim);
            }

            flipper.setDisplayedChild(1);
        }

        if (i == 2) {
            updateModeButtons(-1);
            if (curChild == 2) {
                return;
            }

            flipper.setInAnimation(inRightAnim);
            flipper.setOutAnimation(outLeftAnim);

            flipper.setDisplayedChild(2);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is added, so these calls come
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pip);

        // Any failure while adding the banner is caught and ignored, and the editor still opens.
        try {
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(AppsoulCont.bannerAdUnitId);
            RelativeLayout adContainer =
                    (RelativeLayout) findViewById(R.id.adView);
            adContainer.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception ex) {

        }

        // The rewarded ad is loaded here, well before the save dialog can show it. Its close
        // callback passes rewardGranted to saveImage, so closing the ad without earning the reward
        // writes the watermarked copy.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);

        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoAdLoaded() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                if (rewardGranted) {
                    saveImage(true);
                } else {
                    saveImage(false);
                }

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                rewardGranted = true;
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }
        });

        rewardedVideoAd.loadAd(getString(R.string.video_ad_id),
                new AdRequest.Builder().build());

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // getExtras() is used without a null check, so the launching intent must carry
        // selectedImagePath and MAX_SIZE.
        String filePath = extras.getString("selectedImagePath");
        maxSize = extras.getInt("MAX_SIZE");

        // A null decode result ends the activity after a centred toast. Everything below relies on
        // sourceBitmap being set.
        sourceBitmap =
                ImageUtility.decodeBitmap(filePath, maxSize);
        if (sourceBitmap == null) {
            Toast toast = Toast.makeText(context,
                    "Could not load the photo, please use another GALLERY app!",
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            finish();
            return;
        }

        final Bitmap w = sourceBitmap;
        // sqrt(w·w/1e6) is w/1000, so the radius is 9·w/1000 rounded, with a floor of 2. A 1080 px
        // wide photo gives round(9.72) = 10, and a 200 px one gives 1.8, which is raised to 2.
        int blurRadius = Math.round(9.0f * (float) Math.sqrt(w.getWidth() * w.getWidth() / 1000000f));
        blurRadius = blurRadius < 2 ? 2 : blurRadius;
        Bitmap result = null;

        // Takes the centred square whose side is the shorter dimension, scaled to 40%. For
        // example, 1200×800 gives x = 600 − 400 = 200, y = 0, side 800, and a 320×320 result. A
        // square photo takes the else branch with an offset of 0.
        if (w.getWidth() > w.getHeight()) {
            result = cropScaled(w,
                    (w.getWidth() / 2 - w.getHeight() / 2), 0, w.getHeight(),
                    w.getHeight());
        } else {
            result = cropScaled(w, 0,
                    (w.getHeight() / 2 - w.getWidth() / 2), w.getWidth(),
                    w.getWidth());
        }
        // The square is blurred with the radius computed above and kept as the starting
        // background. onDestroy recycles it.
        EffectFragment.functionToBlur(result, blurRadius);
        blurredBackground = result;

        // find size of screen
        WindowManager windowManager = getWindowManager();
        // screenWidth becomes srcSize, the side length of the square canvas that every layer is
        // scaled to.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            Display d = windowManager.getDefaultDisplay();
            screenWidth = d.getWidth();
            screenHeight = d.getHeight();
        }

        // set up recycler_view for selecting pip frames
        recyclerView = (RecyclerView) findViewById(R.id.pip_recyler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Entity i takes table entry length − 1 − i, and reads its mask position from
        // maskPositions[2·index] and [2·index + 1]. With 10 masks, entity 0 uses entry 9 and
        // positions 18 and 19.
        pipEntities = new PipEntity[UtilityPip.masks.length];
        for (int i = 0; i < pipEntities.length; i++) {
            // entities are listed in reverse order
            int index = pipEntities.length - i - 1;
            pipEntities[i] = new PipEntity(UtilityPip.maskPositions[2 * index],
                    UtilityPip.maskPositions[2 * index + 1],
                    UtilityPip.framesIcons[index],
                    UtilityPip.masks[index],
                    UtilityPip.frames[index]);
        }
        pipAdapter = new RecycleAdapter(pipEntities);
        // A tap on the frame already in use is ignored, so its bitmaps are not decoded again.
        pipAdapter.indexChangedListener = new RecycleAdapter.PipRecyclerIndexChanged() {

            @Override
            public void onIndexChanged(int index) {
                // change the pip effect.
                if (selectedIndex == index)
                    return;
                selectPipEntity(index);

            }
        };

        // select the first index
        selectPipEntity(selectedIndex);

        recyclerView.setAdapter(pipAdapter);

        mainLayout = (RelativeLayout) findViewById(R.id.layout_pip_main);

        // pipView is created only after selectPipEntity has loaded frameBitmap and maskBitmap,
        // because its constructor calls updateMatrices, which reads both. selectPipEntity skipped
        // that call while pipView was still null.
        pipView = new PipCanvasView(this);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The view is centred in mainLayout and measures itself as a square, using the smaller of
        // the available width and height.
        rp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mainLayout.addView(pipView, rp);
        // find footer and set in front
        View footer = findViewById(R.id.pip_footer);
        // Each bringToFront raises its view above its siblings. The footer, sticker container,
        // sticker gallery container and flipper are raised in that order, so within a shared
        // parent the later ones end up on top.
        footer.bringToFront();

        stickerViews = new ArrayList<StickerView>();
        // get the sticker container
        stickerContainer =
                (FrameLayout) findViewById(R.id.sticker_view_container);
        stickerContainer.bringToFront();

        View stickerFrame =
                findViewById(R.id.sticker_grid_fragment_container);
        stickerFrame.bringToFront();

        // setupFilters creates filterAdapter, so it has to run before that adapter is attached to
        // the filter list below.
        setupFilters();
        RecyclerView fxRecycler =
                (RecyclerView) findViewById(R.id.pip_filter_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        fxRecycler.setLayoutManager(layoutManager);
        fxRecycler.setAdapter(filterAdapter);
        fxRecycler.setItemAnimator(new DefaultItemAnimator());

        // find the flipper
        flipper =
                (ViewFlipper) findViewById(R.id.pip_view_flipper);
        flipper.bringToFront();

        inLeftAnim = AnimationUtils.loadAnimation(PipActivity.this,
                R.anim.slide_in_left);
        outLeftAnim = AnimationUtils.loadAnimation(PipActivity.this,
                R.anim.slide_out_left);

        inRightAnim =
                AnimationUtils.loadAnimation(PipActivity.this, R.anim.slide_in_right);
        outRightAnim = AnimationUtils.loadAnimation(PipActivity.this,
                R.anim.slide_out_right);

        // Marks the frame mode button. Page 0 is already displayed at this point, so no animation
        // runs.
        setFlipperPage(0);

        tintIcon(R.drawable.pip_icon, R.color.pip_selection_code);

    }

    // select the pip index.
    private void selectPipEntity(int i) {
        // Clamps the index to 0..length − 1: −3 becomes 0, and 99 with 10 entries becomes 9. The
        // old frame and mask are recycled before the new ones are decoded, so nothing may draw the
        // old bitmaps after this call.
        i = Math.max(0, i);
        selectedIndex = Math.min(i, pipEntities.length - 1);

        if (frameBitmap != null) {
            frameBitmap.recycle();
        }
        // find frame and mask respective to index
        frameBitmap = BitmapFactory.decodeResource(getResources(),
                pipEntities[selectedIndex].frameResId);

        if (maskBitmap != null) {
            maskBitmap.recycle();
        }

        int mask = pipEntities[selectedIndex].maskResId;
        Bitmap b = BitmapFactory.decodeResource(getResources(), mask);
        // The mask resource is drawn into an ALPHA_8 bitmap, which keeps only alpha. drawLayers
        // needs that alpha for the SRC_IN step.
        Bitmap alphaChannel = Bitmap.createBitmap(b.getWidth(), b.getHeight(),
                Bitmap.Config.ALPHA_8);
        Canvas alphaCanvas = new Canvas(alphaChannel);

        alphaCanvas.drawBitmap(b, 0, 0, null);
        b.recycle();
        // update matrices of source, mask and frame bitmap
        maskBitmap = alphaChannel;
        if (pipView != null) {
            pipView.updateMatrices();
            pipView.invalidate();
        }
        Utility.onBitmapsReplaced();
    }

    /**
     * Set in onCreate before pipView is built. The PipCanvasView constructor and updateMatrices
     * copy screenWidth into srcSize.
     */
    int screenWidth = 0;
    int screenHeight = 0;

    // pip canvas view
    final class PipCanvasView extends View {

        /**
         * bitmapPaint draws the plain layers. maskPaint uses SRC_IN, so inside the saved layer the
         * photo keeps only the pixels where the mask has already put alpha.
         */
        Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        /**
         * The lowest zoom the pinch handler allows: the ratio that makes the photo cover the mask,
         * times the frame ratio. updateMatrices computes it.
         */
        float scale = 1;

        /**
         * The mask's rectangle in view coordinates. A drag starts only inside it, and
         * clampTranslation keeps the photo covering it.
         */
        RectF bounds = new RectF();

        Matrix mMatrix = new Matrix();

        int minSize = 1080;

        float lastTouchX;
        float lastTouchY;
        /**
         * Id of the pointer that drives the drag. It is reset to 1 on up and on cancel.
         */
        private int activePointerId = 1;

        float[] touchPoints = new float[2];

        float srcSize;

        RectF rect = new RectF();

        RectF tempRect = new RectF();

        float[] values = new float[9];

        /**
         * True when the last ACTION_DOWN landed outside bounds. ACTION_MOVE then returns false and
         * leaves the photo where it is.
         */
        boolean isOnSurface = true;

        private ScaleGestureDetector mScaleDetector;

        /**
         * updateMatrices runs in the constructor, so maskBitmap, sourceBitmap, frameBitmap and
         * blurredBackground must all be set before this view is created.
         */
        public PipCanvasView(Context context) {
            super(context);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            srcSize = screenWidth;

            updateMatrices();

            mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        }

        /**
         * Scales the photo by sRatio so it covers the mask, and centres it on the mask. Every
         * layer is then scaled by fRatio, which makes the frame as wide as the canvas. Example: a
         * 400×400 mask, an 800×600 photo, a 1000 px frame and a 1080 px screen give sRatio 0.667,
         * a photo of about 533×400, tx −66.7, ty 0, fRatio 1.08 and scale 0.72.
         */
        public final void updateMatrices() {
            // This should scale up the image such that the smaller side fits
            // the mask

            srcSize = screenWidth;

            float mw = maskBitmap.getWidth();
            float mh = maskBitmap.getHeight();
            float sw = sourceBitmap.getWidth();
            float sh = sourceBitmap.getHeight();

            // Taking max rather than min makes the photo cover the whole mask. The excess along
            // the longer side lies outside the mask and is cut away by it.
            float sRatio = Math.max(mw / sw, mh / sh);

            scale = sRatio;

            fgMatrix = new Matrix();
            fgMatrix.reset();

            fgMatrix.postScale(sRatio, sRatio);

            // scaled source bitmap dimensions
            float sw1 = sw * sRatio;
            float sh1 = sh * sRatio;

            // tx and ty centre the scaled photo over the mask, measured in mask pixels. They are
            // multiplied by fRatio below because the frame scale is applied after them.
            float tx = -(sw1 - mw) / 2;
            float ty = -(sh1 - mh) / 2;

            // Size of frame
            float fRatio = srcSize / frameBitmap.getWidth();

            frameMatrix = new Matrix();
            frameMatrix.reset();
            frameMatrix.postScale(fRatio, fRatio);

            // blurred background
            float bRatio = srcSize / blurredBackground.getWidth();
            bgMatrix = new Matrix();
            bgMatrix.reset();
            bgMatrix.postScale(bRatio, bRatio);

            maskMatrix = new Matrix();
            maskMatrix.reset();
            scale = scale * fRatio;
            maskMatrix.postScale(fRatio, fRatio);
            fgMatrix.postScale(fRatio, fRatio);

            // positionRatio equals fRatio, so maskX and maskY are measured in frame pixels, the
            // position of the mask's top-left corner within the frame.
            float positionRatio = srcSize / frameBitmap.getWidth();

            float cx = pipEntities[selectedIndex].maskX * positionRatio;
            float cy = pipEntities[selectedIndex].maskY * positionRatio;

            maskMatrix.postTranslate(cx, cy);
            // Both matrices get the same offset in frame space, which keeps the photo centred on
            // the mask after scaling.
            fgMatrix.postTranslate(cx + tx * fRatio, cy + ty * fRatio);

            // bounds ends up as the mask's rectangle in view coordinates. The touch handler and
            // clampTranslation test against it.
            bounds.set(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());

            maskMatrix.mapRect(bounds);

        }

        /**
         * Texts are drawn after the layers, each through its own matrix. While the text overlay is
         * open, textVisible is false and they are skipped.
         */
        @Override
        public void onDraw(Canvas c) {
            drawLayers(c);

            if (textVisible) {
                // draw all text items on canvas
                for (int i = 0; i < textItems.size(); i++) {
                    // set matrix
                    mMatrix.set(textItems.get(i).matrix);

                    c.setMatrix(mMatrix);
                    c.drawText(textItems.get(i).message, textItems.get(i).xPos,
                            textItems.get(i).yPos, textItems.get(i).textPaint);
                    // reset the matrix
                    c.setMatrix(canvasMatrix);
                }
            }
        }

        /**
         * Draws the background, the masked photo and the frame, in that order. The same method
         * draws the screen and the export, where the caller's canvas matrix scales the result. A
         * filtered copy replaces its original only when it exists, has not been recycled, and
         * fxMode includes that layer.
         */
        private void drawLayers(Canvas c) {

            // draw background
            if (blurredBackground != null && !blurredBackground.isRecycled()) {
                if (effectBlurBitmap != null && !effectBlurBitmap.isRecycled()
                        && (fxMode == 1 || fxMode == 2)) {
                    c.drawBitmap(effectBlurBitmap, bgMatrix, bitmapPaint);
                } else {
                    c.drawBitmap(blurredBackground, bgMatrix, bitmapPaint);
                }
            }

            // create a layer
            tempRect.set(0, 0, srcSize, srcSize);

            if (maskBitmap != null && !maskBitmap.isRecycled()) {
                // The offscreen layer covers the whole square, so SRC_IN combines only the mask
                // and the photo, not the background beneath them. restoreToCount then composites
                // the masked photo over the background.
                final int flags = Canvas.MATRIX_SAVE_FLAG |
                        Canvas.CLIP_SAVE_FLAG |
                        Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                        Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                        Canvas.CLIP_TO_LAYER_SAVE_FLAG;
                int saveId = c.saveLayer(tempRect, null, flags);

                // we know that the selected image is the mask
                c.drawBitmap(maskBitmap, maskMatrix, bitmapPaint);

                if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                    if (fgEffectBitmap != null && !fgEffectBitmap.isRecycled()
                            && (fxMode == 0 || fxMode == 2)) {
                        // maskPaint keeps the photo only where the mask has alpha.
                        c.drawBitmap(fgEffectBitmap, fgMatrix, maskPaint);
                    } else {
                        c.drawBitmap(sourceBitmap, fgMatrix, maskPaint);
                    }
                }

                // restore the counts
                c.restoreToCount(saveId);
            }

            // draw frame if its available
            if (frameBitmap != null && !frameBitmap.isRecycled()) {
                c.drawBitmap(frameBitmap, frameMatrix, bitmapPaint);
            }
        }

        /**
         * Measures a square from the smaller of the two spec sizes and ignores the spec modes. A
         * 1080 by 1700 space gives 1080 by 1080.
         */
        @Override
        public void onMeasure(int wSpec, int hSpec) {
            final int width, height;
            int wSize = android.view.View.MeasureSpec.getSize(wSpec);

            width = wSize;

            int hSize = android.view.View.MeasureSpec.getSize(hSpec);

            height = hSize;
            int size = Math.min(width, height);
            this.setMeasuredDimension(size, size);
        }

        /**
         * Every event goes to the scale detector first. A move drags fgMatrix, and
         * clampTranslation then stops the photo from leaving any edge of the mask uncovered. The
         * method returns true except for a move whose gesture began outside the mask.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            mScaleDetector.onTouchEvent(event);

            final int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    final float x = event.getX();
                    final float y = event.getY();

                    lastTouchX = x;
                    lastTouchY = y;
                    activePointerId = event.getPointerId(0);

                    // A touch inside the mask bounds sets isOnSurface to false, which allows
                    // dragging. A touch outside sets it to true.
                    if (!(x >= bounds.left && x <= bounds.right && y >= bounds.top && y <= bounds.bottom))
                        isOnSurface = true;
                    else
                        isOnSurface = false;
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    if (isOnSurface)
                        return false;

                    final int pointerIndex = event.findPointerIndex(activePointerId);
                    final float x = event.getX(pointerIndex);
                    final float y = event.getY(pointerIndex);

                    final float dx = x - lastTouchX;
                    final float dy = y - lastTouchY;

                    // The drag offset is in view pixels and is added after the existing scale, so
                    // it moves the photo one-to-one with the finger.
                    fgMatrix.postTranslate(dx, dy);
                    clampTranslation();

                    lastTouchX = x;
                    lastTouchY = y;

                    invalidate();
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    activePointerId = 1;

                    break;
                }

                case MotionEvent.ACTION_CANCEL: {
                    activePointerId = 1;

                    break;
                }

                case MotionEvent.ACTION_POINTER_UP: {
                    final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = event.getPointerId(pointerIndex);

                    // When the driving pointer lifts, the other of the first two pointers takes
                    // over. Index 1 is used if index 0 lifted, and index 0 otherwise. The last
                    // touch position is reset so the next move does not jump.
                    if (pointerId == activePointerId) {
                        // This was our active pointer going up. Choose a new
                        // active pointer and adjust accordingly.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        lastTouchX = event.getX(newPointerIndex);
                        lastTouchY = event.getY(newPointerIndex);
                        activePointerId = event.getPointerId(newPointerIndex);
                    }
                    break;
                }
            }

            return true;
        }

        /**
         * Pinch zoom for the photo. Each event's factor is clamped to 0.1..5, the zoom never drops
         * below the initial cover scale, and the pivot is the mask's centre rather than the
         * fingers' focus point.
         */
        final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {

                // apply scale to fgMatrix
                float scaleFactor = detector.getScaleFactor();

                detector.isInProgress();

                // should scale around the point in the middle of the mask
                touchPoints[0] = maskBitmap.getWidth() / 2.0f;
                touchPoints[1] = maskBitmap.getHeight() / 2.0f;

                // The mask's centre, in its own pixels, is mapped through maskMatrix into view
                // coordinates and used as the pivot.
                maskMatrix.mapPoints(touchPoints);

                float curX = touchPoints[0];
                float curY = touchPoints[1];

                float[] focusC = new float[] {
                        curX, curY
                };

                // Clamps each event's factor, so one event can at most multiply the zoom by 5 or
                // divide it by 10.
                float factor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                fgMatrix.postScale(factor, factor, focusC[0], focusC[1]);
                fgMatrix.getValues(values);
                // MSCALE_X is the zoom because fgMatrix only ever receives scales and
                // translations. Example: with scale 0.72, a current 0.75 and a factor of 0.9, the
                // result is 0.675, so an extra 0.72/0.675 ≈ 1.067 brings it back to 0.72.
                float cScale = values[Matrix.MSCALE_X];
                // keep at least the initial scale
                if (cScale < scale) {
                    fgMatrix.postScale(scale / cScale, scale / cScale, focusC[0], focusC[1]);
                }

                clampTranslation();
                invalidate();
                return true;
            }
        }

        /**
         * Maps the photo's full rectangle through fgMatrix and shifts it so no edge of bounds is
         * left uncovered. Example: rect.left 20 with bounds.left 0 gives dx −20. The right and
         * bottom checks run last and overwrite dx and dy, so a photo smaller than bounds would
         * align to the right and bottom edges; the pinch floor keeps it at least as large.
         */
        private void clampTranslation() {
            // clamp translation.
            rect.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());

            fgMatrix.mapRect(rect);

            float dx = 0, dy = 0;
            // bounds
            if (rect.left > bounds.left) {
                // calculate the x delta.
                dx = bounds.left - rect.left;
            }

            if (rect.top > bounds.top) {
                // calculate the y delta.
                dy = bounds.top - rect.top;
            }

            if (rect.right < bounds.right) {
                // calculate the x delta.
                dx = bounds.right - rect.right;
            }

            if (rect.bottom < bounds.bottom) {
                // calculate the y delta.
                dy = bounds.bottom - rect.bottom;
            }

            fgMatrix.postTranslate(dx, dy);
        }

        // export/ save image in specified path.
        private String exportComposite() {
            // Renders the composite off screen at the size reported by Utility.maxSizeForSave,
            // writes it as a JPEG into the hidden directory, and returns the path. It runs on the
            // UI thread, from SaveImageTask.onPreExecute.
            int recommendedSize = Utility.maxSizeForSave();

            // ow and oh both equal srcSize, so the export is square: r = recommended/srcSize and w
            // = h ≈ srcSize·r. For example, 2048 and 1080 give r ≈ 1.896 and a bitmap of about
            // 2048×2048. A size that truncates to 0 falls back to srcSize.
            int ow = (int) srcSize;
            int oh = (int) srcSize;

            float r = ((float) recommendedSize) / Math.max(ow, oh);
            int w = (int) (oh * r);
            int h = (int) (ow * r);

            w = w > 0 ? w : oh;
            h = h > 0 ? h : ow;

            Bitmap composite = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

            // create a canvas
            Canvas c = new Canvas(composite);

            // create a matrix
            Matrix m = new Matrix();
            m.reset();

            float dx = 0;
            float dy = 0;

            // With zero offsets only the scale by r remains, so drawLayers renders the on-screen
            // layout enlarged to the export size.
            m.postTranslate(dx, dy);
            m.postScale(r, r);

            c.setMatrix(m);

            int[] loc = new int[2];

            // Text and sticker matrices are in screen coordinates. Subtracting this view's screen
            // position moves them into the view's own space before the scale by r.
            this.getLocationOnScreen(loc);

            drawLayers(c);

            // Texts are exported whether or not textVisible is set, so the committed texts are
            // saved even while the overlay is open.
            if (textItems != null) {
                // draw all text items on canvas
                for (int i = 0; i < textItems.size(); i++) {

                    // create a new matrix
                    Matrix mMatrix = new Matrix();
                    // set matrix
                    mMatrix.set(textItems.get(i).matrix);

                    // shift origin to 0,0 of the view
                    float ox = loc[0];
                    float oy = loc[1];

                    mMatrix.postTranslate(-ox, -oy);
                    mMatrix.postScale(r, r);
                    c.setMatrix(mMatrix);
                    c.drawText(textItems.get(i).message, textItems.get(i).xPos,
                            textItems.get(i).yPos, textItems.get(i).textPaint);
                }
            }

            // add stickers to canvas
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                // setup matrix
                Matrix mMatrix = new Matrix();
                // Stickers are drawn in child order. Selecting one calls bringToFront, so the
                // export stacks them as they appear on screen.
                StickerView child =
                        (StickerView) stickerContainer.getChildAt(i);
                StickerData data = child.getStickerData();
                mMatrix.set(data.canvasMatrix);

                // shift origin to 0,0 of the view
                float ox = loc[0];
                float oy = loc[1];

                mMatrix.postTranslate(-ox, -oy);
                mMatrix.postScale(r, r);
                c.setMatrix(mMatrix);
                // draw sticker
                if (child.bitmap != null && !child.bitmap.isRecycled()) {
                    c.drawBitmap(child.bitmap, data.xPos,
                            data.yPos, child.paint);
                }
            }

            String timeStamp = String.valueOf(System.currentTimeMillis());

            // The export goes to the hidden directory and its path becomes tempPath. The delayed
            // steps after saving delete it once the visible copy has been written. A failed write
            // returns null.
            String path = Environment
                    .getExternalStorageDirectory().toString()
                    + getString(R.string.directoryHidden)
                    + timeStamp + ".jpg";
            // This hidden path is also stored in savedPath. A later visible save overwrites it.
            savedPath = path;

            File storageDir = new File(path).getParentFile();

            storageDir.mkdirs(); // make the directory if it doesn't already exist.
            try (OutputStream oStream = new FileOutputStream(path)) {
                if (!composite.compress(Bitmap.CompressFormat.JPEG, 90, oStream)) {
                    throw new IOException("JPEG not written");
                }
                oStream.flush();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                path = null;
            } catch (IOException e1) {
                e1.printStackTrace();
                path = null;
            }
            // The offscreen bitmap is freed whether or not the write succeeded. onPostExecute
            // decodes the file instead of reusing this bitmap.
            composite.recycle();
            return path;
        }
    }

    /**
     * False only while the text overlay is open; onDraw skips the committed texts then.
     */
    boolean textVisible = false;

    // display new chosen font string in text view
    FontFragment.FontChoosedListener fontChosenListener = new FontFragment.FontChoosedListener() {

        @Override
        public void onFontChoosed(TextData data) { // apply the chosen font on text view
            // textLayout is null once back-press has closed the overlay. In that case only the
            // fragment is removed.
            if (textLayout != null) {
                textLayout.applyTextData(data);
            }
            // remove from fragment
            getSupportFragmentManager().beginTransaction().remove(fontFragment).commit();
        }
    };

    /**
     * Starts as the identity matrix. It is shared with the text overlay, and onDraw restores it
     * after drawing each text.
     */
    Matrix canvasMatrix = new Matrix();

    // save instance state
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The text list is saved as a Serializable and the stickers as a Parcelable array. A
        // visible font fragment is removed before the state is written.
        outState.putBoolean("show_text", textVisible);

        outState.putSerializable("text_data", textItems);

        // remove existing font fragment.
        if (fontFragment != null && fontFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().remove(fontFragment).commit();
        }

        // now store all stickers
        if (stickerContainer != null && stickerContainer.getChildCount() > 0) {
            // initialize array
            int size = stickerContainer.getChildCount();
            StickerData[] data = new StickerData[size];
            for (int i = 0; i < size; i++) {
                data[i] = ((StickerView) stickerContainer.getChildAt(i)).getStickerData();
            }
            // The key is written only when at least one sticker exists.
            outState.putParcelableArray("sticker_data_array", data);
        }

        super.onSaveInstanceState(outState);
    }

    // restore the previous instance state
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // textItems becomes the saved list, or an empty one when none was saved. Each sticker is
        // rebuilt from its saved data and resource id, using the same two control bitmaps and the
        // same selection listener as newly added stickers.
        super.onRestoreInstanceState(savedInstanceState);

        textVisible = savedInstanceState.getBoolean("show_text");
        // restore text items
        textItems = (ArrayList<TextData>) savedInstanceState.getSerializable("text_data");

        if (textItems == null) {
            textItems = new ArrayList<TextData>();
        }

        // restore the stickers data
        StickerData[] savedData = StickerData.toStickerDataArray(savedInstanceState
                .getParcelableArray("sticker_data_array"));

        if (savedData != null) {
            // create the stickers and add it to sticker view.
            Bitmap rBitmap = BitmapFactory
                    .decodeResource(getResources(),
                            R.drawable.remove_text);
            Bitmap sBitmap = BitmapFactory
                    .decodeResource(getResources(),
                            R.drawable.scale_text);

            for (int i = 0; i < savedData.length; i++) {

                Bitmap sceneBitmap = BitmapFactory
                        .decodeResource(getResources(), savedData[i].resId);
                StickerView sticker = new StickerView(context, sceneBitmap,
                        savedData[i], rBitmap, sBitmap, savedData[i].resId);

                sticker.setStickerViewSelectedListener(stickerSelectedListener);
                if (stickerContainer == null) {
                    stickerContainer =
                            (FrameLayout) findViewById(R.id.sticker_view_container);
                }
                stickerContainer.addView(sticker);
            }
        }

    }

    /**
     * Replaces any earlier loader and wires in imageLoadedListener, which reads pendingRequest to
     * decide which layer the picked image replaces.
     */
    final void initImageLoader() {
        this.imageLoader = new ImageLoader(this);
        this.imageLoader.imageLoadedListener = this.imageLoadedListener;
    }

    ImageLoader imageLoader;

    /**
     * Called once the loader has resolved the picked image into selectedImagePath. FOREGROUND
     * replaces sourceBitmap and drops its filtered copy. BACKGROUND replaces the background with a
     * centred square crop, blurred, and drops its filtered copy. In both cases the matrices are
     * recomputed and pendingRequest is cleared.
     */
    ImageLoader.ImageLoaded imageLoadedListener = new ImageLoader.ImageLoaded() {

        @Override
        public void onImageLoaded() {

            // update bitmap with new path
            Context context = PipActivity.this.context;
            // The size limit here comes from Utility.maxSizeForDimension, not from the MAX_SIZE
            // extra used for the first photo.
            int maxSize = Utility.maxSizeForDimension(1, 600.0f);
            String imgPath = imageLoader.selectedImagePath;

            if (pendingRequest == FOREGROUND) {

                // downscaling is required.
                Bitmap bitmap =
                        ImageUtility.decodeBitmap(imgPath, maxSize);

                // A failed decode keeps the current photo and returns before the shared refresh
                // below, since nothing has changed.
                if (bitmap == null) {
                    // keep the old bitmap
                    pendingRequest = -1;
                    return;
                }

                // change original bitmap
                if (sourceBitmap != null) {
                    sourceBitmap.recycle();
                }

                sourceBitmap = bitmap;
                // refresh the fxbitmaps
                if (fgEffectBitmap != null) {
                    fgEffectBitmap.recycle();
                }
                // The filtered copy is dropped rather than refreshed, so the new photo appears
                // unfiltered until setupFilters or the filter callback creates a new copy.
                fgEffectBitmap = null;

                if (pipView != null) {
                    pipView.updateMatrices();
                    pipView.invalidate();
                }
                pendingRequest = -1;

            }

            if (pendingRequest == BACKGROUND) {
                // downscaling is required
                // The background is decoded at half the foreground size limit, since it is only
                // shown blurred. A failed decode keeps the current background.
                Bitmap bitmap =
                        ImageUtility.decodeBitmap(imgPath, maxSize / 2);
                if (bitmap != null) {
                    if (blurredBackground != null) {
                        blurredBackground.recycle();
                    }
                    blurredBackground = bitmap;
                    // first crop and blur it

                    final Bitmap w = blurredBackground;

                    Bitmap b = null;

                    // A square picture matches neither branch and keeps the decoded bitmap
                    // unchanged.
                    if (w.getWidth() > w.getHeight()) {
                        b = cropRegion(w,
                                (w.getWidth() / 2 - w.getHeight() / 2), 0, w.getHeight(),
                                w.getHeight());
                    } else if (w.getWidth() < w.getHeight()) {
                        b = cropRegion(w, 0,
                                (w.getHeight() / 2 - w.getWidth() / 2), w.getWidth(),
                                w.getWidth());
                    }

                    // cropRegion returns a new bitmap, so the crop is swapped in and the uncropped
                    // decode is freed.
                    if (b != null && blurredBackground != b) {
                        // assign cropped bitmap to blurred bitmap
                        if (blurredBackground != null) {
                            blurredBackground.recycle();
                        }
                        blurredBackground = b;
                    }

                    // blur again
                    if (effectBlurBitmap != null)
                        effectBlurBitmap.recycle();

                    effectBlurBitmap = null;

                    // sqrt(w·w/160000) is w/400, so the radius is 9·w/400 rounded, with a floor of
                    // 2. A 300 px square gives round(6.75) = 7.
                    int blurRadius = Math.round(9.0f * (float) Math.sqrt(
                            blurredBackground.getWidth() * blurredBackground.getWidth() / 160000f));
                    blurRadius = blurRadius < 2 ? 2 : blurRadius;

                    EffectFragment.functionToBlur(blurredBackground, blurRadius);

                }

            }

            if (pipView != null) {
                pipView.updateMatrices();
                pipView.invalidate();
            }
            pendingRequest = -1;

        }
    };

    // cropping copied bitmap.
    private static Bitmap cropRegion(Bitmap bitmap, int x, int y, int w, int h) {
        // Copies the w×h window that starts at (x, y) by drawing the source shifted by −x, −y onto
        // a new ARGB bitmap. Pixels outside the source stay transparent. Filtering is off because
        // nothing is scaled.
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setFilterBitmap(false);
        canvas.drawBitmap(bitmap, -x, -y, paint);
        return result;
    }

    // crop a region and scale it down to 40%
    private static Bitmap cropScaled(Bitmap bitmap, int x, int y, int w, int h) {

        // Takes the same window as cropRegion, drawn at 40%. The source is scaled first and then
        // shifted by the scaled offset. Example: x 200 and side 800 give a shift of −80 and a
        // 320×320 bitmap.
        final float sc = 0.4f;
        final float scaleX = 0.4f;
        final float scaleY = 0.4f;
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY);

        matrix.postTranslate(-x * scaleX, -y * scaleY);
        Bitmap result =
                Bitmap.createBitmap((int) (w * sc), (int) (h * sc), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setFilterBitmap(false);
        canvas.drawBitmap(bitmap, matrix, paint);
        return result;
    }

    /**
     * The request codes for the two picker intents. onActivityResult and onImageLoaded compare
     * against these same constants.
     */
    static final int FOREGROUND = 443, BACKGROUND = 221;

    /**
     * −1 means no pick is pending. It is set from the request code when a result arrives and
     * cleared in onImageLoaded.
     */
    private int pendingRequest = -1;

    /**
     * Cancelled picks are ignored. The loader is recreated if it is null, which happens when the
     * activity was recreated while the picker was open; its callback then completes the
     * replacement.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        if (resultCode == RESULT_OK) {
            if (imageLoader == null) {
                initImageLoader();
            }

            if (requestCode == FOREGROUND) {
                pendingRequest = requestCode;

                imageLoader.loadImage(imageReturnedIntent);
            }

            if (requestCode == BACKGROUND) {

                pendingRequest = requestCode;
                imageLoader.loadImage(imageReturnedIntent);
            }

        }

    }

    StickerGalleryFragment.StickerGalleryListener stickerListener;
    /**
     * Raises the tapped sticker above its siblings. Before KITKAT, bringToFront does not lay out
     * the parent again by itself, hence the explicit requestLayout.
     */
    StickerView.StickerViewSelectedListener stickerSelectedListener =
            new StickerView.StickerViewSelectedListener() {

                @Override
                public void onStickerViewSelected(StickerView s) {
                    // bring the selected sticker to front
                    s.bringToFront();

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        stickerContainer.requestLayout();
                    }
                }
            };

    // get the sticker listener object.
    private StickerGalleryFragment.StickerGalleryListener getStickerListener() {

        // Built once and cached, so every gallery fragment gets the same listener. Accept adds one
        // StickerView per chosen resource id, all sharing one pair of control bitmaps, then hides
        // the fragment. Cancel only hides it.
        if (stickerListener == null) {
            stickerListener =
                    new StickerGalleryFragment.StickerGalleryListener() {

                        @Override
                        public void onStickerSelectAccept(int[] selectedStickers) {

                            Bitmap rBitmap = BitmapFactory
                                    .decodeResource(getResources(),
                                            R.drawable.remove_text);
                            Bitmap sBitmap = BitmapFactory
                                    .decodeResource(getResources(),
                                            R.drawable.scale_text);

                            for (int j = 0; j < selectedStickers.length; j++) {
                                Bitmap sceneBitmap = BitmapFactory
                                        .decodeResource(getResources(), selectedStickers[j]);
                                StickerView sticker = new StickerView(context,
                                        sceneBitmap, null, rBitmap, sBitmap, selectedStickers[j]);
                                sticker.setStickerViewSelectedListener(stickerSelectedListener);
                                if (stickerContainer == null) {
                                    stickerContainer =
                                            (FrameLayout) findViewById(R.id.sticker_view_container);
                                }
                                stickerContainer.addView(sticker);
                            }
                            // hide the fragment
                            FragmentManager fm = getSupportFragmentManager();
                            if (stickerFragment == null) {
                                stickerFragment =
                                        (StickerGalleryFragment) fm.findFragmentByTag("myFragmentTag");
                            }
                            final FragmentTransaction transaction = fm.beginTransaction();
                            transaction.hide(stickerFragment).commit();
                        }

                        @Override
                        public void onStickerSelectCancel() {
                            // hide it
                            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.hide(stickerFragment).commit();
                        }
                    };

        }
        return stickerListener;

    }

    // Set up all the filters
    private void setupFilters() {

        // Creates the mutable effect copies only when they are missing, so filters already applied
        // stay when the page is opened again. The shared effect table is initialised only while
        // EffectFragment.effectData is null.
        if (fgEffectBitmap == null) {
            // create a copy bitmap
            fgEffectBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        if (effectBlurBitmap == null) {
            effectBlurBitmap = blurredBackground.copy(Bitmap.Config.ARGB_8888, true);
        }

        // works only for first time
        if (EffectFragment.effectData == null) {
            EffectFragment.initEffectData();
        }

        filterAdapter =
                new MyRecyclerViewAdapter(LibUtility.filterIcons, new MyRecyclerViewAdapter.RecyclerAdapterIndexChangedListener() {

                    @Override
                    public void recyclerAdapterIndexChangedListener(int index) {
                        // select a new effect
                        if (fgEffectBitmap == null) {
                            fgEffectBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        } else {
                            // Drawing the original over the copy resets it first, so each choice
                            // shows only that filter and effects do not stack.
                            Canvas c = new Canvas(fgEffectBitmap);
                            c.drawBitmap(sourceBitmap, 0.0f, 0.0f, new Paint());
                        }

                        if (effectBlurBitmap == null) {
                            effectBlurBitmap = blurredBackground.copy(Bitmap.Config.ARGB_8888, true);
                        } else {
                            Canvas c = new Canvas(effectBlurBitmap);
                            c.drawBitmap(blurredBackground, 0.0f, 0.0f, new Paint());
                        }

                        // Indices 0 to 33 go to EffectFragment. Index 34 and above go to the
                        // helper as index − 34, so 36 becomes 2.
                        if (index <= 33) {
                            EffectFragment.applyEffect(index, fgEffectBitmap);
                            EffectFragment.applyEffect(index, effectBlurBitmap);
                        } else {
                            if (hdrHelper == null) {
                                hdrHelper = new HdrLightHelper(context);
                            }
                            hdrHelper.applyEffect(fgEffectBitmap, index - 34);
                            hdrHelper.applyEffect(effectBlurBitmap, index - 34);
                        }
                        // Both copies are filtered every time. fxMode only decides which of them
                        // are shown.
                        pipView.invalidate();
                    }
                }, false);

        filterAdapter.selectedIndexChangedListener = new MyRecyclerViewAdapter.SelectedIndexChangedListener() {

            @Override
            public void selectedIndexChanged(int index) {
                // Records the adapter's current selection each time it changes.
                selectedFilter = index;
            }
        };
    }

    /**
     * Back closes one layer at a time: first an open font picker, then the sticker gallery
     * (accepting its choice), then the text overlay (showing the committed texts again). After
     * that it moves to page 2, and only on page 2 does it ask about saving. Yes saves, No finishes
     * without saving, and Cancel just closes the dialog.
     */
    @Override
    public void onBackPressed() {
        if (fontFragment != null && fontFragment.isVisible()) {
            // remove this fragment
            getSupportFragmentManager().beginTransaction().remove(fontFragment).commit();
        } else if (stickerFragment != null && stickerFragment.isVisible()) {
            stickerFragment.onStickerAccept();
        } else if (!textVisible && textLayout != null) {
            // remove and apply the text
            textVisible = true;
            mainLayout.removeView(textLayout);
            pipView.postInvalidate();
            // Clearing textLayout means a later back press skips this branch until the text button
            // creates a new overlay.
            textLayout = null;
        } else {
            // go to the 2nd page
            if (flipper.getDisplayedChild() != 2) {
                setFlipperPage(2);
            } else {
                // ask whether to save the image
                AlertDialog.Builder adb = new AlertDialog.Builder(context);
                adb.setMessage("Would you like to save image ?");
                adb.setCancelable(true);

                DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // save the image to gallery
                        new SaveImageTask().execute(defaultFxMode);
                    }
                };
                adb.setPositiveButton("Yes", yes);

                DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // should not do anything
                    }
                };

                adb.setNegativeButton("Cancel", cancel);

                DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // dont save
                        PipActivity.this.finish();
                    }
                };

                adb.setNeutralButton("No", no);

                dialog = adb.create();
                dialog.show();

            }
        }
    }

    AlertDialog dialog;

    /**
     * Runs all of its work on the main thread. onPreExecute renders and writes the hidden export,
     * doInBackground only records its argument, and onPostExecute builds the save dialog with the
     * watermarked preview, the native ad and the three image buttons.
     */
    final class SaveImageTask extends AsyncTask<Object, Object, Object> {

        int sampleSize = 0;
        String exportedPath = null;

        @Override
        protected void onPostExecute(Object result) {
            // A null path means the export failed, and no dialog is shown.
            String path = exportedPath;
            if (path == null) {
                Toast.makeText(PipActivity.this, "Could not save the image", Toast.LENGTH_LONG).show();
                return;
            }
            // The hidden export is passed to the media scanner as well.
            new MediaScanner(getApplicationContext(), new File(path));

            // tempPath lets the delayed steps after the final save delete this hidden file.
            tempPath = path;

            saveDialog = new Dialog(context);
            saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            saveDialog.setContentView(R.layout.dialog_save);
            saveDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            saveDialog.setCanceledOnTouchOutside(false);
            // Touching outside and pressing back do not close the dialog. Only img_back and the
            // delayed save steps dismiss it.
            saveDialog.setCancelable(false);

            final RelativeLayout dialog_layout =
                    (RelativeLayout) saveDialog.findViewById(R.id.dialog);
            final Animation myAnim = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.blink);

            final LinearLayout layout_hint = (LinearLayout) saveDialog
                    .findViewById(R.id.layout_hint);
            // The hint is hidden once MainActivity.adsEnabled is true, and tapping the hint sets
            // that flag.
            if (MainActivity.adsEnabled) {

                layout_hint.setVisibility(View.GONE);
            }

            final ImageView img_save = (ImageView) saveDialog
                    .findViewById(R.id.img_save);
            final ImageView img_logo = (ImageView) saveDialog
                    .findViewById(R.id.img_logo);
            final ImageView img_back = (ImageView) saveDialog
                    .findViewById(R.id.img_back);
            final ImageView save_img = (ImageView) saveDialog
                    .findViewById(R.id.save_img);

            img_logo.startAnimation(myAnim);

            /************************ watermark code ********************************/
            Drawable dr = getResources().getDrawable(R.drawable.ic_watermark);
            Bitmap icon = ((BitmapDrawable) dr).getBitmap();

            BitmapFactory.Options options = new BitmapFactory.Options();
            // The export is decoded back from disk. Both the plain bitmap and the watermarked
            // bitmap come from this decode.
            Bitmap photo = BitmapFactory.decodeFile(path, options);

            int width = photo.getWidth();
            Bitmap waterMark = null;
            // The divisor depends on the screen density, and the result goes through dpToPx. The
            // division is integer division, so a 2048 px wide photo at density 3.0 passes 2048/25
            // = 81.
            if (context.getResources().getDisplayMetrics().density >= 4.0) {
                waterMark =
                        Bitmap.createScaledBitmap(icon,
                                (int) MainActivity.dpToPx(context, width / 34),
                                (int) MainActivity.dpToPx(context, width / 34), false);
            } else if (context.getResources().getDisplayMetrics().density >= 3.0
                    && context.getResources().getDisplayMetrics().density < 4.0) {
                waterMark =
                        Bitmap.createScaledBitmap(icon,
                                (int) MainActivity.dpToPx(context, width / 25),
                                (int) MainActivity.dpToPx(context, width / 25), false);
            } else if (context.getResources().getDisplayMetrics().density >= 2.0) {
                waterMark =
                        Bitmap.createScaledBitmap(icon,
                                (int) MainActivity.dpToPx(context, width / 17),
                                (int) MainActivity.dpToPx(context, width / 17), false);
            } else if (context.getResources().getDisplayMetrics().density >= 1.5
                    && context.getResources().getDisplayMetrics().density < 2) {
                waterMark =
                        Bitmap.createScaledBitmap(icon,
                                (int) MainActivity.dpToPx(context, width / 12),
                                (int) MainActivity.dpToPx(context, width / 12), false);
            } else if (context.getResources().getDisplayMetrics().density >= 1.0
                    && context.getResources().getDisplayMetrics().density < 1.5) {
                waterMark =
                        Bitmap.createScaledBitmap(icon,
                                (int) MainActivity.dpToPx(context, width / 10),
                                (int) MainActivity.dpToPx(context, width / 10), false);
            } else {
                waterMark =
                        Bitmap.createScaledBitmap(icon,
                                (int) MainActivity.dpToPx(context, width / 6),
                                (int) MainActivity.dpToPx(context, width / 6), false);
            }
            // watermarked has the photo's size and config. The photo is drawn first, then the
            // blurred patch, then the icon on top.
            Bitmap watermarked =
                    Bitmap.createBitmap(width, photo.getHeight(), photo.getConfig());
            Canvas canvas = new Canvas(watermarked);
            canvas.drawBitmap(photo, 0, 0, null);
            /****************************** blur code **********************************/
            Bitmap b =
                    Bitmap.createBitmap(photo, canvas.getWidth() - (waterMark.getWidth() + 50),
                            canvas.getHeight() - (waterMark.getHeight() + 50),
                            waterMark.getWidth(), waterMark.getHeight());

            // The patch is the region under the watermark, 50 px in from the right and bottom
            // edges; a 2048 px photo with a 240 px mark starts it at x = 1758. The region must lie
            // inside the photo for createBitmap to succeed. Radius 25 is the largest
            // ScriptIntrinsicBlur accepts. The allocation is both input and output, and copyTo
            // writes the result back into b.
            RenderScript rs = RenderScript.create(context);

            Allocation input = Allocation.createFromBitmap(rs, b);

            ScriptIntrinsicBlur script =
                    ScriptIntrinsicBlur.create(rs, input.getElement());

            script.setInput(input);
            script.setRadius(25f);
            script.forEach(input);

            input.copyTo(b);

            rs.destroy();
            canvas.drawBitmap(b, canvas.getWidth() - (waterMark.getWidth() + 50),
                    canvas.getHeight() - (waterMark.getHeight() + 50), null);
            /****************************** blur ends ********************************/
            canvas.drawBitmap(waterMark, canvas.getWidth() - (waterMark.getWidth() + 50),
                    canvas.getHeight() - (waterMark.getHeight() + 50), null);

            // Kept for saveImage and the save button, which write one of the two later.
            photoBitmap = photo;
            watermarkedBitmap = watermarked;
            img_save.setImageBitmap(photo);
            /*********
             * Native Ads
             ******/

            nativeAd =
                    new NativeAd(PipActivity.this,
                            getString(R.string.facebook_native_inside));
            nativeAdContainer =
                    (LinearLayout) saveDialog.findViewById(R.id.native_ad_container);

            // When the ad loads, its layout is inflated into the dialog's container and filled
            // from the ad's fields. Only the icon, media and call-to-action views are registered
            // as clickable. Errors are only logged, so the dialog works without an ad.
            nativeAd.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    Log.e("onAdLoaded", "onAdLoaded");
                    if (nativeAd != null) {
                        // Any earlier registration is undone before the views are registered again
                        // at the end of this callback.
                        nativeAd.unregisterView();
                    }
                    LayoutInflater inflater = LayoutInflater.from(PipActivity.this);
                    nativeAdView =
                            (LinearLayout) inflater.inflate(R.layout.native_ad_layout_save,
                                    nativeAdContainer, false);

                    nativeAdContainer.addView(nativeAdView);
                    ImageView adIcon =
                            (ImageView) nativeAdView.findViewById(R.id.native_ad_icon);
                    TextView adTitle =
                            (TextView) nativeAdView.findViewById(R.id.native_ad_title);
                    MediaView adMedia =
                            (MediaView) nativeAdView.findViewById(R.id.native_ad_media);
                    TextView adSocialContext =
                            (TextView) nativeAdView
                                    .findViewById(R.id.native_ad_social_context);
                    TextView adBody =
                            (TextView) nativeAdView.findViewById(R.id.native_ad_body);
                    Button adCallToAction =
                            (Button) nativeAdView
                                    .findViewById(R.id.native_ad_call_to_action);

                    adTitle.setText(nativeAd.getAdTitle());
                    adSocialContext.setText(nativeAd.getAdSocialContext());
                    adBody.setText(nativeAd.getAdBody());
                    adCallToAction.setText(nativeAd.getAdCallToAction());

                    NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);

                    adMedia.setNativeAd(nativeAd);

                    LinearLayout adChoicesContainer =
                            (LinearLayout) saveDialog
                                    .findViewById(R.id.ad_choices_container);
                    AdChoicesView adChoicesView =
                            new AdChoicesView(PipActivity.this, nativeAd);
                    adChoicesContainer.addView(adChoicesView);

                    List<View> clickableViews = new ArrayList<View>();
                    clickableViews.add(adIcon);
                    clickableViews.add(adMedia);
                    clickableViews.add(adCallToAction);
                    nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);
                }

                @Override
                public void onError(AdError error) {
                    Log.e("onError", "onError");
                }

                @Override
                public void onAdClicked() {
                    Log.e("onAdClicked", "onAdClicked");
                }

                @Override
                public void onLoggingImpression() {

                    Log.e("onLoggingImpression",
                            "onLoggingImpression");
                }
            });
            nativeAd.loadAd();

            progressBar =
                    (ProgressBar) saveDialog.findViewById(R.id.my_progressBar);

            layout_hint.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    layout_hint.setVisibility(View.GONE);
                    MainActivity.adsEnabled = true;
                }
            });

            // Closes the dialog without writing a visible copy. tempPath is deleted only by the
            // delayed save steps.
            img_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    saveDialog.dismiss();
                }
            });

            // Saves without a video: it writes watermarkedBitmap and disables the buttons so the
            // save runs once. After the same 5000 ms it deletes the hidden export and opens the
            // viewer. Unlike saveImage, it does not finish the activity.
            save_img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    img_back.setClickable(false);
                    save_img.setClickable(false);
                    img_logo.setClickable(false);
                    save_img.setVisibility(View.INVISIBLE);
                    String timeStamp = String.valueOf(System.currentTimeMillis());

                    String path1 = Environment.getExternalStorageDirectory().toString()
                            + getString(R.string.directory) + timeStamp + ".jpg";
                    savedPath = path1;

                    File storageDir = new File(path1).getParentFile();

                    storageDir.mkdirs(); // make the directory if it doesn't already exist.
                    try (OutputStream oStream = new FileOutputStream(path1)) {
                        // A false return is turned into IOException so that it clears savedPath
                        // like any other write error.
                        if (!watermarkedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, oStream)) {
                            throw new IOException("JPEG not written");
                        }
                        oStream.flush();

                        new MediaScanner(getApplicationContext(), new File(path1));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        savedPath = null;
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        savedPath = null;
                    }

                    progressBar.setVisibility(View.VISIBLE);
                    ObjectAnimator progressAnimator = ObjectAnimator.ofInt(progressBar, "progress",
                            0, 100);
                    progressAnimator.setDuration(5000);
                    progressAnimator.setInterpolator(new LinearInterpolator());
                    progressAnimator.start();

                    new Handler().postDelayed(
                            new Runnable() {

                                @Override
                                public void run() {
                                    // This method will be executed once the timer is over
                                    saveDialog.dismiss();

                                    File file = new File(tempPath);
                                    file.delete();
                                    if (savedPath == null) {
                                        Toast.makeText(PipActivity.this, "Could not save the image", Toast.LENGTH_LONG).show();
                                        return;
                                    }

                                    Toast.makeText( PipActivity.this,
                                            "Image has been saved to the /SD"
                                                    + getString(R.string.directory) + " folder.",
                                            Toast.LENGTH_LONG).show();

                                    startActivity(new Intent(PipActivity.this,
                                            LargeImageActivity.class).putExtra("iimage", savedPath).putExtra("flag", "Saved"));
                                }

                            }, 5000);
                }
            });

            // If the rewarded ad has loaded, the buttons are locked and the ad is shown; its close
            // callback from onCreate then calls saveImage. If not, and a network is reported, a
            // snackbar offers a retry. With no network the tap does nothing.
            img_logo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (rewardedVideoAd.isLoaded()) {
                        img_back.setClickable(false);
                        save_img.setClickable(false);
                        img_logo.setClickable(false);
                        rewardedVideoAd.show();
                    } else {
                        if (MainActivity.isNetworkAvailable(context)) {
                            snackbar =
                                    Snackbar
                                            .make(dialog_layout,
                                                    "Something wrong with internet connection...", Snackbar.LENGTH_INDEFINITE)
                                            .setAction("RETRY",
                                                    new View.OnClickListener() {

                                                        @Override
                                                        public void onClick(View arg0) {

                                                            // reconnect
                                                            final Snackbar bar =
                                                                    Snackbar
                                                                            .make(dialog_layout,
                                                                                    "Please wait...", Snackbar.LENGTH_INDEFINITE);
                                                            bar.show();

                                                            // The retry creates another rewarded ad instance,
                                                            // loads it, and shows it as soon as it loads. Its
                                                            // listener handles close and reward like the first
                                                            // ad's, and re-enables the buttons if loading fails.
                                                            retryRewardedVideoAd =
                                                                    MobileAds.getRewardedVideoAdInstance(context);
                                                            retryRewardedVideoAd
                                                                    .loadAd(getString(R.string.video_ad_id),
                                                                            new AdRequest.Builder()
                                                                                    .build());

                                                            retryRewardedVideoAd
                                                                    .setRewardedVideoAdListener(new RewardedVideoAdListener() {
                                                                        @Override
                                                                        public void onRewardedVideoAdOpened() {

                                                                        }

                                                                        @Override
                                                                        public void onRewardedVideoAdLoaded() {
                                                                            bar.dismiss();
                                                                            retryRewardedVideoAd
                                                                                    .show();
                                                                        }

                                                                        @Override
                                                                        public void onRewardedVideoAdClosed() {
                                                                            if (rewardGranted) {
                                                                                saveImage(true);
                                                                            } else {
                                                                                saveImage(false);
                                                                            }
                                                                        }

                                                                        @Override
                                                                        public void onRewardedVideoAdFailedToLoad(int i) {
                                                                            bar.dismiss();

                                                                            img_back.setClickable(true);
                                                                            save_img.setClickable(true);
                                                                            img_logo.setClickable(true);

                                                                            Toast
                                                                                    .makeText(
                                                                                            PipActivity.this,
                                                                                            "Something wrong with internet connection... Please try again...",
                                                                                            Toast.LENGTH_SHORT)
                                                                                    .show();
                                                                        }

                                                                        @Override
                                                                        public void onRewardedVideoStarted() {

                                                                        }

                                                                        @Override
                                                                        public void onRewardedVideoAdLeftApplication() {
                                                                        }

                                                                        @Override
                                                                        public void onRewarded(
                                                                                RewardItem rewardItem) {
                                                                            rewardGranted = true;
                                                                        }
                                                                    });

                                                            // The buttons stay locked while the retry ad loads.
                                                            // Only a load failure unlocks them.
                                                            img_back.setClickable(false);
                                                            save_img.setClickable(false);
                                                            img_logo.setClickable(false);

                                                            snackbar.dismiss();

                                                        }
                                                    });
                            snackbar.show();
                        }
                    }
                }
            });

            WindowManager wm = (WindowManager) context.getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            int dialogWidth = WindowManager.LayoutParams.MATCH_PARENT;

            // MATCH_PARENT is used for both width and height, so the dialog window fills the
            // screen.
            saveDialog.getWindow().setLayout(dialogWidth, dialogWidth);
            saveDialog.show();

        }

        @Override
        protected void onPreExecute() {
            // The export reads the views, texts and stickers, so it runs on the UI thread, before
            // they can change. All dialog, watermark and ad work happens in onPostExecute.
            exportedPath = pipView.exportComposite();
        }

        @Override
        protected Object doInBackground(Object... params) {
            if (params != null) {
                sampleSize = (Integer) params[0];
            }
            return null;
        }

    }

    /**
     * Path of the hidden export from the most recent SaveImageTask. Both delayed save steps delete
     * this file.
     */
    String tempPath = "";

    // media scanner
    final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        private String mimeType;
        private MediaScannerConnection mMediaScannerConnection;
        private String filePath;

        /**
         * Connecting is asynchronous. The scan is requested in onMediaScannerConnected and the
         * connection is closed in onScanCompleted, so each instance scans one file and then
         * releases its connection.
         */
        public MediaScanner(Context context, File f) {
            this.filePath = f.getAbsolutePath();
            mMediaScannerConnection = new MediaScannerConnection(context, this);
            mMediaScannerConnection.connect();
        }

        @Override
        public void onMediaScannerConnected() {

            // mimeType is never assigned, so a null MIME type is passed and the scanner
            // infers the type from the .jpg extension.
            mMediaScannerConnection.scanFile(filePath, mimeType);

        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            mMediaScannerConnection.disconnect();
        }

    }

}
