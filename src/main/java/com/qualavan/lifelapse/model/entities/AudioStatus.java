/*
 * Audio options mapped to and from ordinals; unknown names or out-of-range ids throw exceptions.
 */
package com.qualavan.lifelapse.model.entities;

public enum AudioStatus {
    ADD, ORIGINAL, NONE, FREE, PAID;

    public static int getAudioStatusId(String name) {
        return valueOf(name).ordinal();
    }

    public static AudioStatus getAudioStatus(int id) {
        return AudioStatus.values()[id];
    }
}
