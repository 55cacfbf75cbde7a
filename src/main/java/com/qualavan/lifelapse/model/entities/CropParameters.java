package com.qualavan.lifelapse.model.entities;

import android.graphics.Matrix;

/**
 * A crop of a photo, stored as JSON in ProjectItem: the photo is scaled so that its short side
 * fits the container, the image rectangle is cut from it through the matrix, and the result is
 * fitted to the preview size. The matrix is kept as its nine values so that it survives JSON.
 */
public class CropParameters {

    private final float scale;
    private final int imageX;
    private final int imageY;
    private final int imageWidth;
    private final int imageHeight;
    private final int previewWidth;
    private final int previewHeight;
    private final int containerWidth;
    private final int containerHeight;
    private final float[] matrixValues = new float[9];

    public CropParameters(float scale, int imageX, int imageY, int imageWidth, int imageHeight,
                          int previewWidth, int previewHeight, int containerWidth, int containerHeight,
                          Matrix matrix) {
        this.scale = scale;
        this.imageX = imageX;
        this.imageY = imageY;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.containerWidth = containerWidth;
        this.containerHeight = containerHeight;
        (matrix == null ? new Matrix() : matrix).getValues(matrixValues);
    }

    public int getImageX() {
        return imageX;
    }

    public int getImageY() {
        return imageY;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public int getContainerWidth() {
        return containerWidth;
    }

    public int getContainerHeight() {
        return containerHeight;
    }

    public Matrix getMatrix() {
        Matrix matrix = new Matrix();
        matrix.setValues(matrixValues);
        return matrix;
    }
}
