// Stand-in for CameraView 1.x (com.otaliastudios.cameraview, with the app's fork members): only the members this app calls.
package com.otaliastudios.cameraview;

public enum VideoQuality {
    MAX_480P, MAX_720P, MAX_1080P
}
