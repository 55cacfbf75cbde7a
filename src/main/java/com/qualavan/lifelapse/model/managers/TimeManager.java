/*
 * Estimates server time by storing one pair of server and device clock readings and adding their
 * difference to the current device time. A background fetch fills that pair, and until one
 * succeeds the static flag makes each getTime call start another fetch while returning the device
 * clock.
 */
package com.qualavan.lifelapse.model.managers;

import com.qualavan.lifelapse.model.store.sp.ServerTimeSharedPreferences;
import com.qualavan.lifelapse.tools.heavy_tools.DateAndTimeUtils;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;


public class TimeManager {

    private static boolean timeWasNotUpdated = true;

    public static void init() {
        updateServerTime();
    }

    /**
     * Function of getting information about actual time
     */
    public static long getTime() {
        //If server time wasn't received yet then request it again
        if (timeWasNotUpdated) {
            // The fetch is asynchronous, so this call still returns the current estimate without
            // waiting for it.
            updateServerTime();
        }
        return getLocalTime();
    }

    /**
     * Function of getting time with difference between server and local device time
     */
    private static long getLocalTime() {
        long localTime = System.currentTimeMillis();
        long[] serverTimes = ServerTimeSharedPreferences.getServerTime();
        // Example: server time 10000 stored with device time 9000 gives an offset of 1000, so a
        // device reading of 9500 yields 10500. Without a valid stored pair the flag is set again,
        // so the next getTime retries the fetch.
        if (serverTimes[0] > 0 && serverTimes[1] > -1) {
            return localTime + serverTimes[0] - serverTimes[1];
        } else {
            timeWasNotUpdated = true;
            return localTime;
        }
    }

    /**
     * Function of setting information about server time
     */
    private static void updateServerTime() {
        // Fetches on the IO scheduler and clears the flag on the main thread only after the pair
        // is stored. Errors are swallowed, which leaves the flag set so the next getTime retries.
        Completable.create(emitter -> {
            long serverTime = DateAndTimeUtils.getUTCTime();
            long localTime = System.currentTimeMillis();
            if (serverTime > 0 && localTime > 0) {
                ServerTimeSharedPreferences.setServerTime(serverTime, localTime);
                emitter.onComplete();
            } else {
                emitter.onError(new IllegalStateException("Server time unavailable"));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> timeWasNotUpdated = false, error -> {
                });
    }
}
