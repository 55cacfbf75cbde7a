/*
 * Four device orientations, stored by ordinal, with a lookup from each orientation to its rotation
 * in degrees.
 */
package com.qualavan.lifelapse.model.entities;

public enum OrientationType {
    ORIENTATION_PORTRAIT_NORMAL, ORIENTATION_PORTRAIT_INVERTED, ORIENTATION_LANDSCAPE_NORMAL, ORIENTATION_LANDSCAPE_INVERTED;

    public static int getOrientationTypeId(String name) {
        return valueOf(name).ordinal();
    }

    public static OrientationType getOrientationType(int id) {
        return OrientationType.values()[id];
    }

    /**
     * Portrait normal falls to the default and yields 0, while inverted portrait, landscape and
     * inverted landscape give 180, 90 and 270. A null argument throws NullPointerException at the
     * switch.
     */
    public static int getOrientationTypeDegree(OrientationType newOrientation) {
        switch (newOrientation) {
            case ORIENTATION_PORTRAIT_INVERTED:
                return 180;
            case ORIENTATION_LANDSCAPE_NORMAL:
                return 90;
            case ORIENTATION_LANDSCAPE_INVERTED:
                return 270;
            default:
                return 0;
        }
    }

}
