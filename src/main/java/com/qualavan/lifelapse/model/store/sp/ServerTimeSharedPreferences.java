/*
 * Saves a server time and a device time in Hawk storage and reads them back as a two-element
 * array. Both the keys and the values are Base64 text, the keys of the key names and the values of
 * the decimal numbers, so the reader must decode and then parse each entry.
 */
package com.qualavan.lifelapse.model.store.sp;

import android.util.Base64;

import com.orhanobut.hawk.Hawk;

public class ServerTimeSharedPreferences {

    private static final String PARAM_TIME_SP_FILE_NAME = "ServerTimeSharedPreferencesFileName";
    private static final String PARAM_TIME_SP_KEY_SERVER = "ServerTimeSharedPreferencesKeyServer";
    private static final String PARAM_TIME_SP_KEY_DEVICE = "ServerTimeSharedPreferencesKeyDevice";

    public static void setServerTime(long serverTimeFull, long thisTime) {
        Hawk.put(
                Base64.encodeToString(PARAM_TIME_SP_KEY_SERVER.getBytes(), Base64.NO_WRAP),
                Base64.encodeToString(String.valueOf(serverTimeFull).getBytes(), Base64.NO_WRAP)
        );

        Hawk.put(
                Base64.encodeToString(PARAM_TIME_SP_KEY_DEVICE.getBytes(), Base64.NO_WRAP),
                Base64.encodeToString(String.valueOf(thisTime).getBytes(), Base64.NO_WRAP)
        );
    }

    /**
     * Index 0 holds the server time and index 1 the device time; each stays -1 when its entry is
     * missing. A stored string that does not decode to a decimal long makes Long.valueOf throw
     * NumberFormatException.
     */
    public static long[] getServerTime() {
        long[] values = {-1L, -1L};
        byte[] valueDecoded;
        String serverTimeFull = Hawk.get(Base64.encodeToString(PARAM_TIME_SP_KEY_SERVER.getBytes(), Base64.NO_WRAP), "");
        if(!serverTimeFull.isEmpty()){
            valueDecoded = Base64.decode(serverTimeFull, Base64.NO_WRAP);
            values[0] = Long.valueOf(new String(valueDecoded));
        }
        String serverTime = Hawk.get(Base64.encodeToString(PARAM_TIME_SP_KEY_DEVICE.getBytes(), Base64.NO_WRAP), "");
        if(!serverTime.isEmpty()){
            valueDecoded = Base64.decode(serverTime, Base64.NO_WRAP);
            values[1] = Long.valueOf(new String(valueDecoded));
        }
        return values;
    }
}
