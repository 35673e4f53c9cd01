package com.privodor.collagelib;

import android.graphics.RectF;

/**
 * A collage layout: its shapes, each a rectangle in parts of the collage's side (0 to 1).
 */
public class ShapeLayoutCamera {

    public final RectF[] shapes;

    public ShapeLayoutCamera(RectF... shapes) {
        this.shapes = shapes;
    }
}
