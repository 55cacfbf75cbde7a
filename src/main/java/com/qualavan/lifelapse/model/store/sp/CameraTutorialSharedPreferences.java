/*
 * Counts camera tutorial showings in a private preferences file and reports that the tutorial
 * needs showing while fewer than two showings are recorded.
 */
package com.qualavan.lifelapse.model.store.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.qualavan.lifelapse.model.entities.CameraTutorialStatus;

public class CameraTutorialSharedPreferences {

    private static final String PARAM_CAMERA_TUTORIAL_SP_FILE_NAME = "CameraTutorialSharedPreferencesFileName";
    private static final String PARAM_CAMERA_TUTORIAL_SP_KEY = "CameraTutorialSharedPreferencesKey";

    /**
     * Adds one to the stored count, starting from 0; apply writes to disk in the background, but
     * reads see the new value in memory at once.
     */
    public static void setCameraTutorialWasShowed(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences(
                PARAM_CAMERA_TUTORIAL_SP_FILE_NAME,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PARAM_CAMERA_TUTORIAL_SP_KEY, sp.getInt(PARAM_CAMERA_TUTORIAL_SP_KEY, 0) + 1);
        editor.apply();
    }

    public static CameraTutorialStatus needShowCameraTutorial(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences(
                PARAM_CAMERA_TUTORIAL_SP_FILE_NAME,
                Context.MODE_PRIVATE);

        // Counts 0 and 1 give NEED_SHOW; after two calls to setCameraTutorialWasShowed the count
        // is 2 and NEED_NOT_SHOW is returned.
        return sp.getInt(PARAM_CAMERA_TUTORIAL_SP_KEY, 0) < 2
                ? CameraTutorialStatus.NEED_SHOW : CameraTutorialStatus.NEED_NOT_SHOW;
    }
}
