/*
 * Persists camera screen settings in one private SharedPreferences file: session type, photo and
 * video timers, a loop flag, grid mode, the custom grid's position, scale, rotation and point
 * placement, preview transparency, white balance, exposure, and whether exposure and white balance
 * locks are supported. Every setter opens the file, writes its key or keys through an editor and
 * calls commit, which writes to disk before returning, so a read right after a set sees the new
 * value. Every getter reads one key or a pair of keys with its own default and, where needed,
 * turns the stored number or string back into a typed value.
 */
package com.qualavan.lifelapse.model.store.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;

import com.otaliastudios.cameraview.SessionType;
import com.otaliastudios.cameraview.WhiteBalance;
import com.qualavan.lifelapse.model.entities.GridCustomType;
import com.qualavan.lifelapse.model.entities.GridType;
import com.qualavan.lifelapse.model.entities.TimerType;

public class CameraSettingsSharedPreferences {

    /**
     * Name of the preferences file shared by every key below; renaming it or any key leaves
     * earlier saved values unreachable, so the getters fall back to their defaults.
     */
    private static final String PARAM_CAMERA_SETTINGS_SP_FILE_NAME = "CameraSettingsSharedPreferencesFileName";
    private static final String PARAM_CAMERA_SETTINGS_SP_SESSION_KEY = "CameraSettingsSharedPreferencesSessionKey";
    private static final String PARAM_CAMERA_SETTINGS_SP_PHOTO_TIMER_KEY = "CameraSettingsSharedPreferencesPhotoTimerKey";
    private static final String PARAM_CAMERA_SETTINGS_SP_VIDEO_TIMER_KEY = "CameraSettingsSharedPreferencesVideoTimerKey";
    private static final String PARAM_CAMERA_SETTINGS_SP_LOOP_KEY = "CameraSettingsSharedPreferencesLoopKey";
    private static final String PARAM_CAMERA_SETTINGS_SP_GRID_TYPE_KEY = "CameraSettingsSharedPreferencesGridTypeKey";
    private static final String PARAM_CAMERA_SETTINGS_SP_CUSTOM_GRID_TYPE_KEY = "CameraSettingsSharedPreferencesCustomGridTypeKey";
    private static final String PARAM_CAMERA_SETTINGS_SP_CUSTOM_GRID_POSITION_X_KEY = "CameraSettingsSharedPreferencesCustomGridPositionXKey";
    private static final String PARAM_CAMERA_SETTINGS_SP_CUSTOM_GRID_POSITION_Y_KEY = "CameraSettingsSharedPreferencesCustomGridPositionYKey";
    private static final String PARAM_CAMERA_SETTINGS_SP_CUSTOM_GRID_SCALE_X_KEY = "CameraSettingsSharedPreferencesCustomGridScaleXKey";
    private static final String PARAM_CAMERA_SETTINGS_SP_CUSTOM_GRID_SCALE_Y_KEY = "CameraSettingsSharedPreferencesCustomGridScaleYKey";
    private static final String PARAM_CAMERA_SETTINGS_SP_CUSTOM_GRID_ROTATE_KEY = "CameraSettingsSharedPreferencesCustomGridRotateKey";
    private static final String PARAM_CAMERA_SETTINGS_SP_CUSTOM_GRID_POINT_POSITION_X_KEY = "CameraSettingsSharedPreferencesCustomGridPointPositionXKey";
    private static final String PARAM_CAMERA_SETTINGS_SP_CUSTOM_GRID_POINT_POSITION_Y_KEY = "CameraSettingsSharedPreferencesCustomGridPointPositionYKey";
    private static final String PARAM_CAMERA_SETTINGS_SP_CUSTOM_GRID_POINT_ROTATE_KEY = "CameraSettingsSharedPreferencesCustomGridPointRotateKey";
    /**
     * Holds a WhiteBalance constant name as a string, not an int.
     */
    private static final String PARAM_CAMERA_SETTINGS_SP_WB_KEY = "CameraSettingsSharedPreferencesWbKey";
    private static final String PARAM_CAMERA_SETTINGS_SP_EXP_KEY = "CameraSettingsSharedPreferencesExpKey";
    private static final String PARAM_CAMERA_SETTINGS_SP_EXP_LOCK_SUPPORTED_KEY = "CameraSettingsSharedPreferencesExpLockSupportedKey";
    private static final String PARAM_CAMERA_SETTINGS_SP_WB_LOCK_SUPPORTED_KEY = "CameraSettingsSharedPreferencesWbLockSupportedKey";
    /**
     * Holds the preview transparency value written by setPreviewAlfa.
     */
    private static final String PARAM_CAMERA_SETTINGS_SP_VISIBLE_KEY = "CameraSettingsSharedPreferencesVisibleKey";

    /**
     * Stores type as given; getDefaultSessionType reads 0 as picture and every other number as
     * video, so passing 1 or 5 both give video.
     */
    public static void setDefaultSessionType(Context context, int type)
    {
        SharedPreferences sp = context.getSharedPreferences(PARAM_CAMERA_SETTINGS_SP_FILE_NAME,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PARAM_CAMERA_SETTINGS_SP_SESSION_KEY, type);
        editor.commit();
    }

    public static SessionType getDefaultSessionType(Context context)
    {
        SessionType sessionType;
        SharedPreferences sp = context.getSharedPreferences(
                PARAM_CAMERA_SETTINGS_SP_FILE_NAME,
                Context.MODE_PRIVATE);

        // The default of 0 means the picture session is chosen until a type is saved.
        int value = sp.getInt(PARAM_CAMERA_SETTINGS_SP_SESSION_KEY, 0);
        sessionType = (value == 0) ? SessionType.PICTURE : SessionType.VIDEO;

        return sessionType;
    }

    /**
     * isPhoto picks which of the two timer keys is written, so photo and video keep separate timer
     * values.
     */
    public static void setTimerValue(Context context, int value, boolean isPhoto)
    {
        SharedPreferences sp = context.getSharedPreferences(PARAM_CAMERA_SETTINGS_SP_FILE_NAME,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(isPhoto ? PARAM_CAMERA_SETTINGS_SP_PHOTO_TIMER_KEY : PARAM_CAMERA_SETTINGS_SP_VIDEO_TIMER_KEY, value);
        editor.commit();
    }

    /**
     * Reads the stored int and maps it through TimerType.getTimerType; with nothing saved, the
     * photo default is 0 and the video default is 3.
     */
    public static TimerType getTimerValue(Context context, boolean isPhoto)
    {
        SharedPreferences sp = context.getSharedPreferences(PARAM_CAMERA_SETTINGS_SP_FILE_NAME,
                Context.MODE_PRIVATE);

        return TimerType.getTimerType(sp.getInt(isPhoto ? PARAM_CAMERA_SETTINGS_SP_PHOTO_TIMER_KEY : PARAM_CAMERA_SETTINGS_SP_VIDEO_TIMER_KEY,
                isPhoto ? 0 : 3));
    }

    /**
     * Records the loop flag; getWasPhotoLoopSet returns false until this has been called with
     * true.
     */
    public static void setPhotoLoopWasSet(Context context, boolean isSet) {
        SharedPreferences sp = context.getSharedPreferences(
                PARAM_CAMERA_SETTINGS_SP_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PARAM_CAMERA_SETTINGS_SP_LOOP_KEY, isSet);
        editor.commit();
    }

    public static boolean getWasPhotoLoopSet(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                PARAM_CAMERA_SETTINGS_SP_FILE_NAME,
                Context.MODE_PRIVATE);

        return sp.getBoolean(PARAM_CAMERA_SETTINGS_SP_LOOP_KEY, false);
    }

    /**
     * The grid type is kept as its id and mapped back through GridType.getGridType, so changing an
     * id makes previously saved values map to a different type.
     */
    public static void setGridType(Context context, GridType type) {
        SharedPreferences sp = context.getSharedPreferences(
                PARAM_CAMERA_SETTINGS_SP_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PARAM_CAMERA_SETTINGS_SP_GRID_TYPE_KEY, type.id);
        editor.commit();
    }

    public static GridType getGridType(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                PARAM_CAMERA_SETTINGS_SP_FILE_NAME,
                Context.MODE_PRIVATE);

        // With nothing saved, the id of GridType.OFF is used as the default.
        return GridType.getGridType(sp.getInt(PARAM_CAMERA_SETTINGS_SP_GRID_TYPE_KEY, GridType.OFF.id));
    }

    /**
     * Stores the custom grid type by id; getCustomGridType maps it back through
     * GridCustomType.getGridType, with CUSTOM_OFF's id as the default.
     */
    public static void setCustomGridType(Context context, GridCustomType type) {
        SharedPreferences sp = context.getSharedPreferences(
                PARAM_CAMERA_SETTINGS_SP_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PARAM_CAMERA_SETTINGS_SP_CUSTOM_GRID_TYPE_KEY, type.id);
        editor.commit();
    }

    public static GridCustomType getCustomGridType(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                PARAM_CAMERA_SETTINGS_SP_FILE_NAME,
                Context.MODE_PRIVATE);

        return GridCustomType.getGridType(sp.getInt(PARAM_CAMERA_SETTINGS_SP_CUSTOM_GRID_TYPE_KEY, GridCustomType.CUSTOM_OFF.id));
    }

    /**
     * x and y go into one editor, so both are written by the same commit.
     */
    public static void setCustomGridPosition(Context context, float x, float y) {
        SharedPreferences sp = context.getSharedPreferences(
                PARAM_CAMERA_SETTINGS_SP_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(PARAM_CAMERA_SETTINGS_SP_CUSTOM_GRID_POSITION_X_KEY, x);
        editor.putFloat(PARAM_CAMERA_SETTINGS_SP_CUSTOM_GRID_POSITION_Y_KEY, y);
        editor.commit();
    }

    /**
     * Returns -1 for any coordinate that has no saved value, so a fresh install gives (-1, -1).
     */
    public static PointF getCustomGridPosition(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                PARAM_CAMERA_SETTINGS_SP_FILE_NAME,
                Context.MODE_PRIVATE);

        return new PointF(sp.getFloat(PARAM_CAMERA_SETTINGS_SP_CUSTOM_GRID_POSITION_X_KEY, -1),
                sp.getFloat(PARAM_CAMERA_SETTINGS_SP_CUSTOM_GRID_POSITION_Y_KEY, -1));
    }

    /**
     * Stores the scale pair in one commit, like setCustomGridPosition.
     */
    public static void setCustomGridScale(Context context, float x, float y) {
        SharedPreferences sp = context.getSharedPreferences(
                PARAM_CAMERA_SETTINGS_SP_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(PARAM_CAMERA_SETTINGS_SP_CUSTOM_GRID_SCALE_X_KEY, x);
        editor.putFloat(PARAM_CAMERA_SETTINGS_SP_CUSTOM_GRID_SCALE_Y_KEY, y);
        editor.commit();
    }

    /**
     * Both axes default to 2 when no scale has been saved.
     */
    public static PointF getCustomGridScale(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                PARAM_CAMERA_SETTINGS_SP_FILE_NAME,
                Context.MODE_PRIVATE);

        return new PointF(sp.getFloat(PARAM_CAMERA_SETTINGS_SP_CUSTOM_GRID_SCALE_X_KEY, 2),
                sp.getFloat(PARAM_CAMERA_SETTINGS_SP_CUSTOM_GRID_SCALE_Y_KEY, 2));
    }

    /**
     * Stores one float rotation for the custom grid; the getter returns 0 until it is set.
     */
    public static void setCustomGridRotate(Context context, float rotate) {
        SharedPreferences sp = context.getSharedPreferences(
                PARAM_CAMERA_SETTINGS_SP_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(PARAM_CAMERA_SETTINGS_SP_CUSTOM_GRID_ROTATE_KEY, rotate);
        editor.commit();
    }

    public static float getCustomGridRotate(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                PARAM_CAMERA_SETTINGS_SP_FILE_NAME,
                Context.MODE_PRIVATE);

        return sp.getFloat(PARAM_CAMERA_SETTINGS_SP_CUSTOM_GRID_ROTATE_KEY, 0);
    }

    /**
     * Stores the point position under keys separate from the grid position, so the two are saved
     * and read independently.
     */
    public static void setCustomGridPointPosition(Context context, float x, float y) {
        SharedPreferences sp = context.getSharedPreferences(
                PARAM_CAMERA_SETTINGS_SP_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(PARAM_CAMERA_SETTINGS_SP_CUSTOM_GRID_POINT_POSITION_X_KEY, x);
        editor.putFloat(PARAM_CAMERA_SETTINGS_SP_CUSTOM_GRID_POINT_POSITION_Y_KEY, y);
        editor.commit();
    }

    /**
     * Returns -1 for each missing coordinate, like getCustomGridPosition.
     */
    public static PointF getCustomGridPointPosition(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                PARAM_CAMERA_SETTINGS_SP_FILE_NAME,
                Context.MODE_PRIVATE);

        return new PointF(sp.getFloat(PARAM_CAMERA_SETTINGS_SP_CUSTOM_GRID_POINT_POSITION_X_KEY, -1),
                sp.getFloat(PARAM_CAMERA_SETTINGS_SP_CUSTOM_GRID_POINT_POSITION_Y_KEY, -1));
    }

    /**
     * Stores the point rotation; getCustomGridPointRotate returns 0 until it is set.
     */
    public static void setCustomGridPointRotate(Context context, float rotate) {
        SharedPreferences sp = context.getSharedPreferences(
                PARAM_CAMERA_SETTINGS_SP_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(PARAM_CAMERA_SETTINGS_SP_CUSTOM_GRID_POINT_ROTATE_KEY, rotate);
        editor.commit();
    }

    public static float getCustomGridPointRotate(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                PARAM_CAMERA_SETTINGS_SP_FILE_NAME,
                Context.MODE_PRIVATE);

        return sp.getFloat(PARAM_CAMERA_SETTINGS_SP_CUSTOM_GRID_POINT_ROTATE_KEY, 0);
    }

    /**
     * Stores the preview transparency under the VISIBLE key as an int; the getter defaults to 50.
     */
    public static void setPreviewAlfa(Context context, int alfa) {
        SharedPreferences sp = context.getSharedPreferences(
                PARAM_CAMERA_SETTINGS_SP_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PARAM_CAMERA_SETTINGS_SP_VISIBLE_KEY, alfa);
        editor.commit();
    }

    public static int getPreviewAlfa(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                PARAM_CAMERA_SETTINGS_SP_FILE_NAME,
                Context.MODE_PRIVATE);

        return sp.getInt(PARAM_CAMERA_SETTINGS_SP_VISIBLE_KEY, 50);
    }

    /**
     * mode must be the name of a WhiteBalance constant, because getWbMode turns it back into a
     * constant with valueOf.
     */
    public static void setWbMode(Context context, String mode) {
        SharedPreferences sp = context.getSharedPreferences(
                PARAM_CAMERA_SETTINGS_SP_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PARAM_CAMERA_SETTINGS_SP_WB_KEY, mode);
        editor.commit();
    }

    public static WhiteBalance getWbMode(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                PARAM_CAMERA_SETTINGS_SP_FILE_NAME,
                Context.MODE_PRIVATE);

        // valueOf throws IllegalArgumentException when the stored string is not a constant name;
        // with nothing saved, AUTO's name is used, so the default always resolves.
        return WhiteBalance.valueOf(sp.getString(PARAM_CAMERA_SETTINGS_SP_WB_KEY, WhiteBalance.AUTO.name()));
    }

    /**
     * Stores the exposure value as a float; getExpValue returns 0 when it is unset.
     */
    public static void setExpValue(Context context, float exp) {
        SharedPreferences sp = context.getSharedPreferences(
                PARAM_CAMERA_SETTINGS_SP_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(PARAM_CAMERA_SETTINGS_SP_EXP_KEY, exp);
        editor.commit();
    }

    public static float getExpValue(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                PARAM_CAMERA_SETTINGS_SP_FILE_NAME,
                Context.MODE_PRIVATE);

        return sp.getFloat(PARAM_CAMERA_SETTINGS_SP_EXP_KEY, 0);
    }

    /**
     * Records whether the exposure lock is supported.
     */
    public static void setExpLockSupportedValue(Context context, boolean exp) {
        SharedPreferences sp = context.getSharedPreferences(
                PARAM_CAMERA_SETTINGS_SP_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PARAM_CAMERA_SETTINGS_SP_EXP_LOCK_SUPPORTED_KEY, exp);
        editor.commit();
    }

    public static boolean getExpLockSupportedValue(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                PARAM_CAMERA_SETTINGS_SP_FILE_NAME,
                Context.MODE_PRIVATE);

        // Defaults to true, so lock support is assumed until false has been saved.
        return sp.getBoolean(PARAM_CAMERA_SETTINGS_SP_EXP_LOCK_SUPPORTED_KEY, true);
    }

    public static void setWbLockSupportedValue(Context context, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(
                PARAM_CAMERA_SETTINGS_SP_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PARAM_CAMERA_SETTINGS_SP_WB_LOCK_SUPPORTED_KEY, value);
        editor.commit();
    }

    public static boolean getWbLockSupportedValue(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                PARAM_CAMERA_SETTINGS_SP_FILE_NAME,
                Context.MODE_PRIVATE);

        // Same default of true as getExpLockSupportedValue.
        return sp.getBoolean(PARAM_CAMERA_SETTINGS_SP_WB_LOCK_SUPPORTED_KEY, true);
    }

}
