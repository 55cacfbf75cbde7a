/*
 * Records store purchases in Hawk storage. These are a plain unlocked flag for each item, one
 * shared set of unlocked audio names, a status and an end time for each subscription, and a raw
 * token string. Keys and stored strings are Base64-encoded text, and each getter decodes them back
 * or returns a default when nothing is stored.
 */
package com.qualavan.lifelapse.model.store.sp;

import android.util.Base64;
import android.util.Pair;

import com.orhanobut.hawk.Hawk;

import java.util.HashSet;
import java.util.Set;

public class StoreSharedPreferences {

    private static final String PARAM_STORE_SP_KEY_FREE = "StoreSharedPreferencesKeyFree";
    private static final String PARAM_STORE_SP_KEY_AUDIO = "StoreSharedPreferencesKeyAudio";


    @Deprecated
    public static void setFreeIsAvailable(boolean available) {

        Hawk.put(
                Base64.encodeToString(PARAM_STORE_SP_KEY_FREE.getBytes(), Base64.NO_WRAP),
                Base64.encodeToString(String.valueOf(available).getBytes(), Base64.NO_WRAP)
        );
    }

    public static void setStoreIsUnlocked(String item) {
        Hawk.put(
                Base64.encodeToString(item.getBytes(), Base64.NO_WRAP),
                Base64.encodeToString("true".getBytes(), Base64.NO_WRAP)
        );
    }

    /**
     * Only a stored value that decodes to exactly "true" counts as unlocked.
     */
    public static boolean getStoreIsUnlocked(String item) {
        byte[] valueDecoded = Base64.decode(Hawk.get(Base64.encodeToString(item.getBytes(), Base64.NO_WRAP), ""), Base64.NO_WRAP);
        return (new String(valueDecoded)).equals("true");
    }

    public static void setStoreAudiosIsUnlocked(String item) {
        // Reads, changes and rewrites the whole set; the item is added as Base64 text, so adding
        // the same name twice leaves one entry.
        Set<String> audioNames = Hawk.get(
                Base64.encodeToString(PARAM_STORE_SP_KEY_AUDIO.getBytes(), Base64.NO_WRAP),
                new HashSet<String>()
        );
        audioNames.add(Base64.encodeToString(item.getBytes(), Base64.NO_WRAP));
        Hawk.put(Base64.encodeToString(PARAM_STORE_SP_KEY_AUDIO.getBytes(), Base64.NO_WRAP), audioNames);
    }

    public static HashSet<String> getStoreAudiosIsUnlocked() {
        Set<String> audioNames = Hawk.get(Base64.encodeToString(PARAM_STORE_SP_KEY_AUDIO.getBytes(), Base64.NO_WRAP), new HashSet<String>());
        HashSet<String> items = new HashSet<>();
        byte[] itemDecoded;
        // Each stored entry is decoded back to a plain name; when nothing is stored the result is
        // an empty set, never null.
        if(audioNames.size()>0) for(String item: audioNames){
            itemDecoded = Base64.decode(item, Base64.NO_WRAP);
            items.add(new String(itemDecoded));
        }
        return items;
    }

    public static void setSubscriptionParams(String item, boolean status, long endTime) {

        // A set has no order, so the two values are told apart by their content when read back.
        // The item key has the same form as in setStoreIsUnlocked, so one item name holds either a
        // flag or these params.
        Set<String> values = new HashSet<String>();
        values.add(Base64.encodeToString(String.valueOf(status).getBytes(), Base64.NO_WRAP));
        values.add(Base64.encodeToString(String.valueOf(endTime).getBytes(), Base64.NO_WRAP));

        Hawk.put(Base64.encodeToString(item.getBytes(), Base64.NO_WRAP), values);
    }

    public static Pair<Boolean, Long> getSubscriptionParams(String item) {

        Set<String> values = Hawk.get(Base64.encodeToString(item.getBytes(), Base64.NO_WRAP), new HashSet<String>());
        boolean status = false;
        long endTime = -1;
        if(values.size()>0) for(String itemEncoded: values){
            byte[] valueDecoded = Base64.decode(itemEncoded, Base64.NO_WRAP);
            String value = new String(valueDecoded);
            if(!value.isEmpty()) {
                // Example: status true and end time 5000 are stored as encodings of "true" and
                // "5000". On reading, the text containing true or false sets the status and the
                // other text is parsed, giving (true, 5000). Missing entries give (false, -1).
                if(value.contains("true") || value.contains("false")) status = Boolean.valueOf(value);
                else endTime = Long.valueOf(value);
            }
        }
        return new Pair<>(status, endTime);
    }

    public static void setSubscriptionToken(String item, String value) {
        // Unlike the other values, the token is stored as given; only the key is encoded.
        Hawk.put(Base64.encodeToString((item + "_token").getBytes(), Base64.NO_WRAP), value);
    }
    public static String getSubscriptionToken(String item) {
        return Hawk.get(Base64.encodeToString((item + "_token").getBytes(), Base64.NO_WRAP), "");
    }
}
