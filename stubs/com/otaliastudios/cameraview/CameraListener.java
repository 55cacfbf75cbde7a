// Stand-in for CameraView 1.x (com.otaliastudios.cameraview, with the app's fork members): only the members this app calls.
package com.otaliastudios.cameraview;

import java.io.File;

public abstract class CameraListener {
    public void onCameraOpened(CameraOptions options) {
    }

    public void onPictureTaken(byte[] jpeg) {
    }

    public void onStartRecordVideo() {
    }

    public void onStopRecordVideo() {
    }

    public void onVideoTaken(File video) {
    }
}
