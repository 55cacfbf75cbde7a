/*
 * Selfie or back camera, converted to and from ordinals; invalid input throws.
 */
package com.qualavan.lifelapse.model.entities;

public enum CameraType {
    SELFIE, BACK;

    public static int getCameraTypeId(String name) {
        return valueOf(name).ordinal();
    }

    public static CameraType getCameraType(int id) {
        return CameraType.values()[id];
    }
}
