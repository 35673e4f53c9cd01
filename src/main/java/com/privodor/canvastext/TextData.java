/*
 * Holds one text's words, position, font name, paint and transform, and is copied between the
 * overlay and the font editor. The copy constructor duplicates the paint and the matrix, so moving
 * or restyling a copy leaves the original alone. Serialization writes the plain fields, then the
 * paint's colour and size, then the nine matrix values, and reading rebuilds paint and matrix in
 * that order.
 */
package com.privodor.canvastext;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * One text on the picture: message drawn at xPos, yPos with textPaint, through matrix onto the
 * screen. Paint and Matrix are not serializable, so their values are written out here.
 */
public class TextData implements Serializable {

    private static final long serialVersionUID = 1L;

    public String message = "";
    public float xPos;
    public float yPos;
    public String fontFamily = "sans-serif";
    public transient Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public transient Matrix matrix = new Matrix();

    public TextData() {
        textPaint.setTextSize(60);
    }

    /**
     * New Paint and Matrix from the other's values, so the two objects share neither.
     */
    public TextData(TextData other) {
        message = other.message;
        xPos = other.xPos;
        yPos = other.yPos;
        fontFamily = other.fontFamily;
        textPaint = new Paint(other.textPaint);
        matrix = new Matrix(other.matrix);
    }

    /** Maps the text further through m. */
    public void applyMatrix(Matrix m) {
        // m is applied after the existing transform.
        matrix.postConcat(m);
    }

    /** The text's box on screen. */
    public RectF bounds() {
        // Spans the text's size above the baseline and its descent below, as wide as the measured
        // words; mapRect then gives the box that encloses it after the matrix.
        RectF box = new RectF(xPos, yPos - textPaint.getTextSize(), xPos + textPaint.measureText(message),
                yPos + textPaint.descent());
        matrix.mapRect(box);
        return box;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // Reads must follow this order: colour, text size, then the matrix values.
        out.writeInt(textPaint.getColor());
        out.writeFloat(textPaint.getTextSize());
        float[] values = new float[9];
        matrix.getValues(values);
        out.writeObject(values);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(in.readInt());
        textPaint.setTextSize(in.readFloat());
        // Only colour, size and typeface come back; the typeface is rebuilt from fontFamily.
        textPaint.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
        matrix = new Matrix();
        matrix.setValues((float[]) in.readObject());
    }
}
