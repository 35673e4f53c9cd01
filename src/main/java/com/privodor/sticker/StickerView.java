/*
 * Draws one sticker bitmap through its StickerData matrix, with the remove and scale icons kept
 * upright at the mapped top-left and bottom-right corners. Touches are hit-tested in screen space:
 * corners against the icons, and the body by mapping the touch back through the inverse matrix. A
 * move changes only the matrix, translating it for a drag or scaling and rotating it about the
 * mapped centre for the scale handle, and each frame is redrawn from that matrix.
 */
package com.privodor.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * One placed sticker, filling its container. A drag on it moves it, a drag of the scale handle
 * (bottom right) scales and turns it about its centre, a tap on the remove handle (top left)
 * removes it; a touch tells the StickerViewSelectedListener. The sticker container fills the
 * window, so this view's coordinates are the screen's.
 */
public class StickerView extends View {

    public interface StickerViewSelectedListener {
        void onStickerViewSelected(StickerView stickerView);
    }

    public final Bitmap bitmap;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Bitmap removeIcon, scaleIcon;
    private final StickerData data;
    private boolean placed;
    private StickerViewSelectedListener selectedListener;
    private static final int NONE = 0, DRAG = 1, SCALE = 2;
    private int mode = NONE;
    private float lastX, lastY;
    private final float[] point = new float[2];

    public StickerView(Context context, Bitmap bitmap, StickerData data, Bitmap removeIcon, Bitmap scaleIcon,
                       int resId) {
        super(context);
        this.bitmap = bitmap;
        this.removeIcon = removeIcon;
        this.scaleIcon = scaleIcon;
        // With no saved data the sticker starts fresh and unplaced, so onSizeChanged centres it;
        // saved data keeps its matrix.
        this.data = data != null ? data : new StickerData(resId);
        placed = data != null;
    }

    public void setStickerViewSelectedListener(StickerViewSelectedListener listener) {
        selectedListener = listener;
    }

    public StickerData getStickerData() {
        return data;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!placed && w > 0) {
            // Centres the bitmap once, on the first non-zero size. A 1080x1920 view and a 200x100
            // bitmap give a translation of (440, 910).
            data.canvasMatrix.setTranslate((w - bitmap.getWidth()) / 2f, (h - bitmap.getHeight()) / 2f);
            placed = true;
        }
    }

    // A corner of the bitmap (0 or 1 along each side) as it stands on screen.
    private float[] corner(float fx, float fy) {
        float[] p = {data.xPos + fx * bitmap.getWidth(), data.yPos + fy * bitmap.getHeight()};
        data.canvasMatrix.mapPoints(p);
        return p;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The matrix applies only to the sticker; restoring before the icons are drawn keeps them
        // unscaled and unrotated.
        canvas.save();
        canvas.concat(data.canvasMatrix);
        canvas.drawBitmap(bitmap, data.xPos, data.yPos, paint);
        canvas.restore();
        float[] remove = corner(0, 0), scale = corner(1, 1);
        canvas.drawBitmap(removeIcon, remove[0] - removeIcon.getWidth() / 2f, remove[1] - removeIcon.getHeight() / 2f, null);
        canvas.drawBitmap(scaleIcon, scale[0] - scaleIcon.getWidth() / 2f, scale[1] - scaleIcon.getHeight() / 2f, null);
    }

    private static boolean near(float[] p, float x, float y, Bitmap icon) {
        // The hit area is a box the size of the icon centred on the point, not a circle.
        return Math.abs(p[0] - x) <= icon.getWidth() / 2f && Math.abs(p[1] - y) <= icon.getHeight() / 2f;
    }

    private boolean inside(float x, float y) {
        Matrix inverse = new Matrix();
        // Mapping the touch back into bitmap coordinates keeps the rectangle test correct for a
        // rotated or scaled sticker.
        data.canvasMatrix.invert(inverse);
        point[0] = x;
        point[1] = y;
        inverse.mapPoints(point);
        return point[0] >= data.xPos && point[0] <= data.xPos + bitmap.getWidth()
                && point[1] >= data.yPos && point[1] <= data.yPos + bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Checked first, so a touch on the remove icon wins even where it overlaps the
                // body or the scale icon.
                if (near(corner(0, 0), x, y, removeIcon)) {
                    ((ViewGroup) getParent()).removeView(this);
                    return true;
                }
                mode = near(corner(1, 1), x, y, scaleIcon) ? SCALE : inside(x, y) ? DRAG : NONE;
                if (mode == NONE) {
                    // Returning false on a miss lets the touch go on to views below, such as other
                    // stickers in the same container.
                    return false;
                }
                if (selectedListener != null) {
                    selectedListener.onStickerViewSelected(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    data.canvasMatrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == SCALE) {
                    float[] c = corner(0.5f, 0.5f);
                    // Scale is the ratio of finger distances from the centre, so going from 100 px
                    // to 150 px gives 1.5. Moving the finger from due right of the centre to due
                    // below it adds a 90 degree turn.
                    float before = (float) Math.hypot(lastX - c[0], lastY - c[1]);
                    float after = (float) Math.hypot(x - c[0], y - c[1]);
                    // A distance of zero would divide by zero and give no angle, so that move is
                    // skipped.
                    if (before > 0 && after > 0) {
                        data.canvasMatrix.postScale(after / before, after / before, c[0], c[1]);
                        data.canvasMatrix.postRotate((float) Math.toDegrees(Math.atan2(y - c[1], x - c[0])
                                - Math.atan2(lastY - c[1], lastX - c[0])), c[0], c[1]);
                    }
                }
                invalidate();
                break;
            default:
                // Up, cancel and any other action end the gesture.
                mode = NONE;
        }
        // Stored on every handled event, touch-down included, so the first move is measured from
        // where the finger went down.
        lastX = x;
        lastY = y;
        return true;
    }
}
