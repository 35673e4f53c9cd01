package com.elvalia.lyrebirdlibrary;

/**
 * The settings of one edit: imageId is the id of the image they belong to; filterIndex the chosen
 * effect (-1 none); brightness, contrast and saturation from -100 to 100; tilt-shift and the
 * height of its sharp band, as a part of the image height.
 */
public class Parameter {

    public int imageId;
    public int filterIndex = -1;
    public int brightness;
    public int contrast;
    public int saturation;
    public boolean tiltShift;
    public float tiltFocus = 0.5f;

    public Parameter() {
    }

    public Parameter(Parameter other) {
        imageId = other.imageId;
        filterIndex = other.filterIndex;
        brightness = other.brightness;
        contrast = other.contrast;
        saturation = other.saturation;
        tiltShift = other.tiltShift;
        tiltFocus = other.tiltFocus;
    }
}
