// Stand-in for CameraView 1.x (com.otaliastudios.cameraview, with the app's fork members): only the members this app calls.
package com.otaliastudios.cameraview;

public final class Size {
    private final int width;
    private final int height;

    Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Size && ((Size) o).width == width && ((Size) o).height == height;
    }

    @Override
    public int hashCode() {
        return width * 31 + height;
    }
}
