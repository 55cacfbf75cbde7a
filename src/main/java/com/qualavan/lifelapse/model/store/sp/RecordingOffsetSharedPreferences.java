/*
 * Keeps one recording offset for each audio mode in a private SharedPreferences file, so
 * recordings with audio and recordings without audio each have their own value, and saving one
 * mode never changes the other.
 */
package com.qualavan.lifelapse.model.store.sp;

import android.content.Context;
import android.content.SharedPreferences;

public class RecordingOffsetSharedPreferences {

    private static final String PARAM_RECORDING_OFFSET_SP_FILE_NAME = "RecordingOffsetSharedPreferencesFileName";
    private static final String PARAM_RECORDING_OFFSET_SP_KEY_AUDIO_ON = "RecordingOffsetSharedPreferencesKeyAudioOn";
    private static final String PARAM_RECORDING_OFFSET_SP_KEY_AUDIO_OFF = "RecordingOffsetSharedPreferencesKeyAudioOff";

    public static void setRecordingOffset(Context context, long time, boolean audioIsOn){
        SharedPreferences.Editor editor = context.getSharedPreferences(PARAM_RECORDING_OFFSET_SP_FILE_NAME, Context.MODE_PRIVATE).edit();
        if(audioIsOn) {
            editor.putLong(PARAM_RECORDING_OFFSET_SP_KEY_AUDIO_ON, time);
        }else{
            editor.putLong(PARAM_RECORDING_OFFSET_SP_KEY_AUDIO_OFF, time);
        }
        // commit writes to disk before it returns, unlike the apply calls used by the review
        // preferences.
        editor.commit();
    }

    public static long getRecordingOffset(Context context, boolean audioIsOn) {
        SharedPreferences prefs = context.getSharedPreferences(PARAM_RECORDING_OFFSET_SP_FILE_NAME, Context.MODE_PRIVATE);
        if(audioIsOn){
            // -1 marks a mode whose offset was never stored, so callers must check for it before
            // using the value.
            return prefs.getLong(PARAM_RECORDING_OFFSET_SP_KEY_AUDIO_ON, (long) -1);
        }else {
            return prefs.getLong(PARAM_RECORDING_OFFSET_SP_KEY_AUDIO_OFF, (long) -1);
        }
    }
}
