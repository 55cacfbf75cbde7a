// Stand-in for mobile-ffmpeg (com.arthenica.mobileffmpeg): only the members this app calls. The log and
// statistics callbacks are called on the thread that reads ffmpeg's output; without a log callback the
// output goes to the Android log.
package com.arthenica.mobileffmpeg;

import android.util.Log;

public class Config {
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;

    private static volatile LogCallback logCallback;
    private static volatile StatisticsCallback statisticsCallback;

    public static void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    static void log(String text) {
        LogCallback callback = logCallback;
        if (callback != null) callback.apply(new LogMessage(text));
        else Log.d("mobile-ffmpeg", text);
    }

    static void statistics(Statistics statistics) {
        StatisticsCallback callback = statisticsCallback;
        if (callback != null) callback.apply(statistics);
    }
}
