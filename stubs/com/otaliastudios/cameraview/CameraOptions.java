// Stand-in for CameraView 1.x (com.otaliastudios.cameraview, with the app's fork members): only the members this app calls.
package com.otaliastudios.cameraview;

import java.util.Set;

public class CameraOptions {
    private final Set<Size> supportedVideoSizes;
    private final float exposureCorrectionMinValue;
    private final float exposureCorrectionMaxValue;

    CameraOptions(Set<Size> supportedVideoSizes, float exposureCorrectionMinValue, float exposureCorrectionMaxValue) {
        this.supportedVideoSizes = supportedVideoSizes;
        this.exposureCorrectionMinValue = exposureCorrectionMinValue;
        this.exposureCorrectionMaxValue = exposureCorrectionMaxValue;
    }

    public Set<Size> getSupportedVideoSizes() {
        return supportedVideoSizes;
    }

    public boolean isExposureCorrectionSupported() {
        return exposureCorrectionMinValue < exposureCorrectionMaxValue;
    }

    public float getExposureCorrectionMinValue() {
        return exposureCorrectionMinValue;
    }

    public float getExposureCorrectionMaxValue() {
        return exposureCorrectionMaxValue;
    }
}
