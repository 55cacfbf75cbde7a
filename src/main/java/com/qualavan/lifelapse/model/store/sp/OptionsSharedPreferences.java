/*
 * Keeps three flags in a private preferences file: photo and video save-to-camera-settings flags
 * and a loop flag, each written with apply. The photo and video flags default to false and the
 * loop flag to true. This loop key is separate from the loop key in the camera settings file.
 */
package com.qualavan.lifelapse.model.store.sp;

import android.content.Context;
import android.content.SharedPreferences;

public class OptionsSharedPreferences {
    /**
     * The file name and photo key are public, unlike the other keys, so other classes can reach
     * them directly.
     */
    public static final String PARAM_OPTIONS_SP_FILE_NAME = "OptionsSharedPreferencesFileName";
    public static final String PARAM_OPTIONS_SP_KEY_PHOTO = "OptionsPreferencesKeyPhoto";
    private static final String PARAM_OPTIONS_SP_KEY_VIDEO = "OptionsSharedPreferencesKeyVideo";
    private static final String PARAM_OPTIONS_SP_KEY_LOOP = "OptionsSharedPreferencesKeyLoop";

    /**
     * Writes all three flags in one apply, so every call also replaces the loop flag, the same key
     * that setLoopOptions writes on its own.
     */
    public static void setSaveToCameraSettings(Context context, boolean isPhoto, boolean isVideo, boolean isLoop)
    {
        SharedPreferences sp = context.getSharedPreferences(
                PARAM_OPTIONS_SP_FILE_NAME,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PARAM_OPTIONS_SP_KEY_PHOTO, isPhoto);
        editor.putBoolean(PARAM_OPTIONS_SP_KEY_VIDEO, isVideo);
        editor.putBoolean(PARAM_OPTIONS_SP_KEY_LOOP, isLoop);
        editor.apply();
    }

    /**
     * isPhoto picks the photo or video flag; the loop flag is read only through getLoopOption.
     */
    public static boolean getSaveToCameraSettings(Context context, boolean isPhoto) {
        SharedPreferences sp = context.getSharedPreferences(PARAM_OPTIONS_SP_FILE_NAME,
                Context.MODE_PRIVATE);

        return isPhoto ? sp.getBoolean(PARAM_OPTIONS_SP_KEY_PHOTO, false)
                : sp.getBoolean(PARAM_OPTIONS_SP_KEY_VIDEO, false);
    }

    public static void setLoopOptions(Context context, boolean isLoop) {
        SharedPreferences sp = context.getSharedPreferences(
                PARAM_OPTIONS_SP_FILE_NAME,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PARAM_OPTIONS_SP_KEY_LOOP, isLoop);
        editor.apply();
    }

    public static boolean getLoopOption(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                PARAM_OPTIONS_SP_FILE_NAME,
                Context.MODE_PRIVATE);

        // Defaults to true, so looping is on until false has been saved.
        return sp.getBoolean(PARAM_OPTIONS_SP_KEY_LOOP, true);
    }
}
