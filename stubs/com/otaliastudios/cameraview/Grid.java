// Stand-in for CameraView 1.x (com.otaliastudios.cameraview, with the app's fork members): only the members this app calls.
package com.otaliastudios.cameraview;

public enum Grid {
    OFF, DRAW_2X2, DRAW_3X3
}
