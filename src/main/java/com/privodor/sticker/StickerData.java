/*
 * Carries a sticker's placement through a Parcel as the nine matrix values, then xPos, yPos and
 * resId, in that order. toStickerDataArray turns a parcelable array back into sticker data.
 */
package com.privodor.sticker;

import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a sticker stands: canvasMatrix maps its bitmap, drawn at xPos, yPos, onto the screen;
 * resId is its art.
 */
public class StickerData implements Parcelable {

    public Matrix canvasMatrix = new Matrix();
    public float xPos;
    public float yPos;
    public int resId;

    public StickerData(int resId) {
        this.resId = resId;
    }

    private StickerData(Parcel in) {
        float[] values = new float[9];
        // Reads fields in exactly the order writeToParcel writes them; changing one side without
        // the other shifts every later value.
        in.readFloatArray(values);
        canvasMatrix.setValues(values);
        xPos = in.readFloat();
        yPos = in.readFloat();
        resId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        float[] values = new float[9];
        canvasMatrix.getValues(values);
        out.writeFloatArray(values);
        out.writeFloat(xPos);
        out.writeFloat(yPos);
        out.writeInt(resId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StickerData> CREATOR = new Creator<StickerData>() {
        @Override
        public StickerData createFromParcel(Parcel in) {
            return new StickerData(in);
        }

        @Override
        public StickerData[] newArray(int size) {
            return new StickerData[size];
        }
    };

    /** The parcelables as sticker data, or null for none. */
    public static StickerData[] toStickerDataArray(Parcelable[] parcelables) {
        if (parcelables == null) {
            return null;
        }
        StickerData[] data = new StickerData[parcelables.length];
        for (int i = 0; i < parcelables.length; i++) {
            // Each element must be a StickerData or the cast throws ClassCastException; an empty
            // array gives an empty array.
            data[i] = (StickerData) parcelables[i];
        }
        return data;
    }
}
