/*
 * Shows the texts on top of the picture and lets the user drag, add or re-edit them before
 * applying. It works on its own copies of the given TextData, so cancel leaves the originals
 * unchanged. A tap without movement records the text as being edited and passes a copy to
 * SingleTap; the edited result then returns through applyTextData, which either updates that text
 * or adds a new one. Apply and cancel report through applyTextListener, which must be set before
 * either button is pressed.
 */
package com.privodor.canvastext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * The text editing overlay: copies of the texts, each draggable; a tap hands one to SingleTap
 * for editing. Apply hands the edited copies on, cancel leaves the texts as they were.
 */
public class CustomRelativeLayout extends RelativeLayout {

    /**
     * Drawn in list order, so later items appear on top.
     */
    private final ArrayList<TextData> items = new ArrayList<TextData>();
    private final Matrix canvasMatrix;
    private final SingleTap singleTap;
    private ApplyTextInterface applyTextListener;
    private TextData editing, dragging;
    private float downX, downY, lastX, lastY;

    public CustomRelativeLayout(Context context, ArrayList<TextData> textItems, Matrix canvasMatrix, SingleTap singleTap) {
        super(context);
        this.canvasMatrix = canvasMatrix;
        this.singleTap = singleTap;
        for (TextData t : textItems) {
            items.add(new TextData(t));
        }
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // A ViewGroup skips onDraw by default; this turns drawing on so the texts are painted.
        setWillNotDraw(false);
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        Button apply = new Button(context);
        apply.setText("Apply");
        buttons.addView(cancel);
        buttons.addView(apply);
        addView(buttons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                applyTextListener.ignoreText();
            }
        });
        apply.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                applyTextListener.applyText(items);
            }
        });
    }

    public void setApplyTextListener(ApplyTextInterface listener) {
        applyTextListener = listener;
    }

    /** Updates the text being edited with data, or adds data as a new text in the middle. */
    public void applyTextData(TextData data) {
        // editing is set by a tap in onTouchEvent and cleared here, so the next call without a tap
        // adds a text.
        if (editing != null) {
            editing.message = data.message;
            editing.fontFamily = data.fontFamily;
            editing.textPaint = data.textPaint;
            editing = null;
        } else {
            TextData added = new TextData(data);
            // Centres the text by its measured width and puts its baseline at the view's vertical
            // middle.
            added.matrix.setTranslate((getWidth() - added.textPaint.measureText(added.message)) / 2f, getHeight() / 2f);
            items.add(added);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (TextData t : items) {
            canvas.save();
            canvas.concat(t.matrix);
            canvas.drawText(t.message, t.xPos, t.yPos, t.textPaint);
            canvas.restore();
        }
    }

    private TextData itemAt(float x, float y) {
        // Searches from last to first, so the topmost drawn text wins where boxes overlap.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).bounds().contains(x, y)) {
                return items.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = itemAt(x, y);
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging != null) {
                    // Moves by the change since the previous event; lastX and lastY are updated at
                    // the end of every event.
                    dragging.matrix.postTranslate(x - lastX, y - lastY);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Movement under the touch slop counts as a tap: the text is remembered for
                // applyTextData and a copy goes out, so the font editor never changes it directly.
                if (dragging != null && Math.hypot(x - downX, y - downY) < slop) {
                    editing = dragging;
                    singleTap.onSingleTap(new TextData(dragging));
                }
                dragging = null;
                break;
            // Any other action, such as a cancel, ends the drag.
            default:
                dragging = null;
        }
        lastX = x;
        lastY = y;
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
