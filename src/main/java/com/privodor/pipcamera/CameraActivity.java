/*
 * Shows a camera photo in a one-shape collage view and connects shape selection to the filter
 * editor. onCreate decodes the photo from the "selected_image_path" extra, puts a CollageView into
 * its container and posts a runnable to run after onCreate. CollageView draws each shape's bitmap
 * cropped to fill its rectangle. While isShapeSelectMode is set, a tap records the shape in
 * shapeIndex and opens FullEffectFragmentCamera with that bitmap. The long-press dialog stores its
 * choice in selectedItem, which the activity shares with the dialog's OK listener.
 */
package com.privodor.pipcamera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.elvalia.lyrebirdlibrary.EffectFragment;
import com.elvalia.lyrebirdlibrary.FullEffectFragmentCamera;
import com.privodor.collagelib.ShapeLayoutCamera;
import com.privodor.collagelib.Utility;
import com.privodor.imagesavelib.ImageUtility;

import java.util.ArrayList;

/**
 * Opens a camera shot ("selected_image_path") in its one-shape collage and puts the filter editor
 * over the chosen shape. A long press on a shape offers a quick effect for it.
 */
public class CameraActivity extends FragmentActivity {

    public CollageView collageView;
    public View selectShapeHint;
    /**
     * Touches choose a shape only while this is true; choosing one clears it.
     */
    public boolean isShapeSelectMode;
    /**
     * Index into the quick-effect list. It is kept between dialogs, so the last choice is
     * preselected the next time.
     */
    public int selectedItem;
    /**
     * Null until a shape has been chosen; myClickHandler checks this.
     */
    FullEffectFragmentCamera fullEffectFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        Bitmap photo = ImageUtility.decodeBitmap(getIntent().getStringExtra("selected_image_path"),
                Utility.maxSizeForDimension(1, 600f));
        if (photo == null) {
            Toast.makeText(this, "Could not load the photo", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        selectShapeHint = findViewById(R.id.select_shape_hint);
        collageView = new CollageView(this, photo);
        ((FrameLayout) findViewById(R.id.camera_collage_container)).addView(collageView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The runnable runs on the main thread after onCreate has returned.
        collageView.post(new CameraActivityCollageRunnable(this));
    }

    /** Shows footer menu menu; 5 is the one for choosing a shape, where the shapes stay in view. */
    public void showMenu(int menu) {
        // Any value other than 5 shows the editor container; openFilterFragment passes -1 for
        // this.
        findViewById(R.id.camera_fragment_container).setVisibility(menu == 5 ? View.GONE : View.VISIBLE);
    }

    /** The layout's buttons reach the filter editor through here. */
    public void myClickHandler(View view) {
        if (fullEffectFragment != null) {
            fullEffectFragment.myClickHandler(view);
        }
    }

    public final class CollageView extends View {

        public final ArrayList<ShapeLayoutCamera> shapeLayoutList = new ArrayList<ShapeLayoutCamera>();
        /**
         * -1 means no shape has been chosen yet.
         */
        public int shapeIndex = -1;
        /**
         * One bitmap per shape of the first layout, at the same index.
         */
        final Bitmap[] shapeBitmaps;
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        /**
         * source and target are reused on every draw instead of being allocated in onDraw.
         */
        private final Rect source = new Rect();
        private final RectF target = new RectF();

        CollageView(Context context, Bitmap photo) {
            super(context);
            // A single shape that covers the whole view.
            shapeLayoutList.add(new ShapeLayoutCamera(new RectF(0, 0, 1, 1)));
            shapeBitmaps = new Bitmap[]{photo};
            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // With no shape chosen, returning false leaves the press to normal handling.
                    if (shapeIndex < 0) {
                        return false;
                    }
                    // The labels are "Fx 1" to "Fx 34"; the dialog reports the zero-based
                    // position.
                    String[] effects = new String[34];
                    for (int i = 0; i < effects.length; i++) {
                        effects[i] = "Fx " + (i + 1);
                    }
                    new AlertDialog.Builder(getContext()).setTitle("Quick effect")
                            .setSingleChoiceItems(effects, selectedItem, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    selectedItem = which;
                                }
                            })
                            .setPositiveButton("OK", new CameraActivityDialogListener(CameraActivity.this))
                            .setNegativeButton("Cancel", null).show();
                    return true;
                }
            });
        }

        private RectF shapeRect(int index) {
            // Only the first layout is used. Its fractions scale by the view size, so (0, 0, 1, 1)
            // on a 1080x1400 view gives the whole view.
            RectF shape = shapeLayoutList.get(0).shapes[index];
            return new RectF(shape.left * getWidth(), shape.top * getHeight(), shape.right * getWidth(),
                    shape.bottom * getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (int i = 0; i < shapeBitmaps.length; i++) {
                Bitmap bitmap = shapeBitmaps[i];
                RectF rect = shapeRect(i);
                // The photo fills its shape, cropped to the shape's proportions.
                float scale = Math.max(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
                // With a 1000x800 shape and a 600x400 photo, scale is max(1.67, 2) = 2, so w = 500
                // and h = 400, and the source rect is (50, 0, 550, 400).
                int w = (int) (rect.width() / scale), h = (int) (rect.height() / scale);
                source.set((bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2,
                        (bitmap.getWidth() + w) / 2, (bitmap.getHeight() + h) / 2);
                target.set(rect);
                canvas.drawBitmap(bitmap, source, target, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (isShapeSelectMode && event.getAction() == MotionEvent.ACTION_UP) {
                for (int i = 0; i < shapeBitmaps.length; i++) {
                    // The first shape containing the point wins, in index order.
                    if (shapeRect(i).contains(event.getX(), event.getY())) {
                        shapeIndex = i;
                        isShapeSelectMode = false;
                        selectShapeHint.setVisibility(View.GONE);
                        openFilterFragment();
                        return true;
                    }
                }
            }
            return super.onTouchEvent(event);
        }

        /** Puts the filter editor over the chosen shape, with that shape's photo. */
        public void openFilterFragment() {
            showMenu(-1);
            fullEffectFragment = new FullEffectFragmentCamera();
            fullEffectFragment.fullBitmapReady = new CameraActivityBitmapListener(CameraActivity.this);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.camera_fragment_container, fullEffectFragment, "FULL_EFFECT").commitNow();
            fullEffectFragment.updateEffectBitmap(shapeBitmaps[shapeIndex], null);
        }

        /** Applies effect to the photo of shape and hands the result to the open filter editor. */
        public void applyEffect(int shape, int effect) {
            // The effect is drawn onto a mutable ARGB_8888 copy, which then replaces the shape's
            // bitmap.
            Bitmap bitmap = shapeBitmaps[shape].copy(Bitmap.Config.ARGB_8888, true);
            EffectFragment.applyEffect(effect, bitmap);
            shapeBitmaps[shape] = bitmap;
            // Needs openFilterFragment to have run first, since fullEffectFragment is used without
            // a check.
            fullEffectFragment.updateEffectBitmap(bitmap, null);
            invalidate();
        }
    }
}
