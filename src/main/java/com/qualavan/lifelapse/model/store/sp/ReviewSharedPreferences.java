/*
 * Tracks when to ask the user for a review, using a use counter, a reference timestamp, a status
 * code and a rated flag in one private preferences file. increaseReviewTimes counts uses, and on
 * the very first use it resets the status to waiting and stamps the date. checkShowingReviewDialog
 * reads the status, the date and the count to decide whether the dialog is due. Once the status
 * becomes reviewed, setReviewStatus ignores every later change, so that state is final.
 */
package com.qualavan.lifelapse.model.store.sp;

import android.content.Context;
import android.content.SharedPreferences;

public class ReviewSharedPreferences {

    public static final String PARAM_REVIEW_SP_FILE_NAME = "ReviewSharedPreferencesFileName";
    private static final String PARAM_REVIEW_SP_KEY_DATE = "ReviewSharedPreferencesKeyDate";
    public static final String PARAM_REVIEW_SP_KEY_TIMES = "ReviewSharedPreferencesKeyTimes";
    private static final String PARAM_REVIEW_SP_KEY_STATUS = "ReviewSharedPreferencesKeyStatus";
    private static final String PARAM_REVIEW_SP_KEY_RATED = "ReviewSharedPreferencesKeyRated";

    /**
     * Waiting is the default status when none is stored; it is private, so outside code reaches it
     * only through increaseReviewTimes.
     */
    private static final int PARAM_REVIEW_STATUS_WAIT = 0;
    public static final int PARAM_REVIEW_STATUS_REMIND = 1;
    public static final int PARAM_REVIEW_STATUS_NEVER = 2;
    public static final int PARAM_REVIEW_STATUS_REVIEWED = 3;

    public static void setReviewStatus(Context context, int status) {
        SharedPreferences prefs = context.getSharedPreferences(PARAM_REVIEW_SP_FILE_NAME, Context.MODE_PRIVATE);
        // Reviewed is terminal: any later status, including remind or never, is dropped here.
        if(prefs.getInt(PARAM_REVIEW_SP_KEY_STATUS, PARAM_REVIEW_STATUS_WAIT) == PARAM_REVIEW_STATUS_REVIEWED){
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PARAM_REVIEW_SP_KEY_STATUS, status);
        editor.apply();
    }

    public static void increaseReviewTimes(Context context){
        SharedPreferences prefs = context.getSharedPreferences(PARAM_REVIEW_SP_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // This editor is opened before the nested calls below, which each apply their own edits;
        // this editor writes only the counter.
        int currentCount = prefs.getInt(PARAM_REVIEW_SP_KEY_TIMES, 0);
        if(currentCount==0){
            setReviewStatus(context, PARAM_REVIEW_STATUS_WAIT);
            setReviewLastDate(context, System.currentTimeMillis());
        }
        editor.putInt(PARAM_REVIEW_SP_KEY_TIMES, currentCount + 1);
        editor.apply();
    }

    public static void setReviewLastDate(Context context, long time){
        SharedPreferences.Editor editor = context.getSharedPreferences(PARAM_REVIEW_SP_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(PARAM_REVIEW_SP_KEY_DATE, time);
        editor.apply();
    }

    public static boolean checkShowingReviewDialog(Context context){
        SharedPreferences prefs = context.getSharedPreferences(PARAM_REVIEW_SP_FILE_NAME, Context.MODE_PRIVATE);
        // Example: with status waiting, 12 uses and a date stamped 31 days ago, the result is true
        // because of elapsed time; with 20 uses it is true whatever the date. Any other status,
        // such as never or reviewed, goes to default and returns false.
        switch (prefs.getInt(PARAM_REVIEW_SP_KEY_STATUS, PARAM_REVIEW_STATUS_WAIT)) {
            case PARAM_REVIEW_STATUS_WAIT:
                // 30 days since the first use, or 20 uses
                return System.currentTimeMillis() - prefs.getLong(PARAM_REVIEW_SP_KEY_DATE, 0) >=
                        2592000000L ||
                        prefs.getInt(PARAM_REVIEW_SP_KEY_TIMES,0) >= 20;

            case PARAM_REVIEW_STATUS_REMIND:
                // one day since the last reminder
                return System.currentTimeMillis() - prefs.getLong(PARAM_REVIEW_SP_KEY_DATE, 0) >
                        86400000L;
            default:
                return false;
        }
    }

    public static void setRateWasSet(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PARAM_REVIEW_SP_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PARAM_REVIEW_SP_KEY_RATED, true);
        editor.apply();
    }
    public static boolean getWasRateSet(Context context){
        return context.getSharedPreferences(PARAM_REVIEW_SP_FILE_NAME, Context.MODE_PRIVATE).getBoolean(PARAM_REVIEW_SP_KEY_RATED, false);
    }
}
