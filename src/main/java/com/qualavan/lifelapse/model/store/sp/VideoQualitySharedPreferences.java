/*
 * Keeps a set of video quality strings in a private preferences file; commit writes it
 * synchronously, and the getter reads it back as stored.
 */
package com.qualavan.lifelapse.model.store.sp;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class VideoQualitySharedPreferences {

    private static final String PARAM_VIDEO_QUALITY_SP_FILE_NAME = "VideoQualitySharedPreferencesFileName";
    private static final String PARAM_VIDEO_QUALITY_SP_KEY_SIZES = "VideoQualitySharedPreferencesKeyQualitySizesUpdated20210819";

    public static void setVideoQualityParams(Context context, Set<String> value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PARAM_VIDEO_QUALITY_SP_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putStringSet(PARAM_VIDEO_QUALITY_SP_KEY_SIZES, value);
        editor.commit();
    }

    public static Set<String> getVideoQualityParams(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PARAM_VIDEO_QUALITY_SP_FILE_NAME, Context.MODE_PRIVATE);
        // Returns null when nothing was ever saved, so callers must handle that; the returned set
        // should not be modified in place.
        return prefs.getStringSet(PARAM_VIDEO_QUALITY_SP_KEY_SIZES, null);
    }
}
