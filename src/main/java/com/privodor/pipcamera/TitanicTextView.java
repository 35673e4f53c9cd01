package com.privodor.pipcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A title whose letters fill with a wave. Once the view has a size it builds the wave shader,
 * sets isSetUp and tells the AnimationSetupCallback; Titanic then moves the wave through maskX and maskY.
 */
public class TitanicTextView extends TextView {

    /** True once the wave shader is ready. */
    public boolean isSetUp;
    private AnimationSetupCallback animationSetupCallback;
    private BitmapShader shader;
    private final Matrix shaderMatrix = new Matrix();
    private float maskX, maskY;
    boolean sinking;

    public TitanicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationSetupCallback(AnimationSetupCallback callback) {
        animationSetupCallback = callback;
    }

    public void setMaskX(float maskX) {
        this.maskX = maskX;
        invalidate();
    }

    public void setMaskY(float maskY) {
        this.maskY = maskY;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        // One wave period, filled below the curve with the text colour and left pale above it.
        int waveWidth = h;
        Bitmap wave = Bitmap.createBitmap(waveWidth, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(wave);
        canvas.drawColor(Color.argb(60, Color.red(getCurrentTextColor()),
                Color.green(getCurrentTextColor()), Color.blue(getCurrentTextColor())));
        Path path = new Path();
        path.moveTo(0, h / 2f);
        for (int x = 0; x <= waveWidth; x++) {
            path.lineTo(x, (float) (h / 2f + h / 10f * Math.sin(2 * Math.PI * x / waveWidth)));
        }
        path.lineTo(waveWidth, h);
        path.lineTo(0, h);
        path.close();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getCurrentTextColor());
        canvas.drawPath(path, paint);
        shader = new BitmapShader(wave, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        getPaint().setShader(shader);
        isSetUp = true;
        if (animationSetupCallback != null) {
            animationSetupCallback.onSetupAnimation(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shader != null) {
            // Without an animation the wave rests at the middle of the letters.
            shaderMatrix.setTranslate(maskX, sinking ? maskY : 0);
            shader.setLocalMatrix(shaderMatrix);
        }
        super.onDraw(canvas);
    }
}
