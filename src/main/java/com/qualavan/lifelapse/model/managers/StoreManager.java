/*
 * Decides which paid features are open by reading purchase flags and subscription expiry times
 * from StoreSharedPreferences, and lists the product IDs the app offers for sale. The one-time
 * "purchase_all" flag is checked first in most checks, while subscriptions compare a stored expiry
 * against TimeManager.getTime(), so their result depends on the server-corrected clock. Results
 * use StoreStatus: UNLOCK marks access granted through the all-in-one purchase, PURCHASED marks
 * the specific item or an active subscription, and LOCK marks neither. checkAllIsUnlocked is the
 * one check that reports the all-in-one purchase as PURCHASED instead of UNLOCK.
 */
package com.qualavan.lifelapse.model.managers;

import android.util.Pair;

import com.qualavan.lifelapse.model.entities.ShopItem;
import com.qualavan.lifelapse.model.entities.StoreStatus;
import com.qualavan.lifelapse.model.store.AppStore;
import com.qualavan.lifelapse.model.store.sp.StoreSharedPreferences;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import timber.log.Timber;

public class StoreManager {
    //Names of all supported buying items in app
    public static final String GOOGLE_PLAY_ALL_PURCHASE_ID = "purchase_all";
    public static final String GOOGLE_PLAY_MONTH_SUBSCRIPTION_PURCHASE_ID = "purchase_month_subscription";
    public static final String GOOGLE_PLAY_YEAR_SUBSCRIPTION_PURCHASE_ID = "purchase_year_subscription";
    public static final String GOOGLE_PLAY_YEAR_SUBSCRIPTION_LONG_TRIAL_PURCHASE_ID = "purchase_year_subscription_long_trial";
    public static final String GOOGLE_PLAY_AUDIO_ELECTRIC_1_PURCHASE_ID = "purchase_audio_electric_1";
    public static final String GOOGLE_PLAY_AUDIO_FOLK_PURCHASE_ID = "purchase_audio_folk";
    public static final String GOOGLE_PLAY_AUDIO_INDIE_ROCK_PURCHASE_ID = "purchase_audio_indie_rock";
    public static final String GOOGLE_PLAY_AUDIO_POP_3_PURCHASE_ID = "purchase_audio_pop_3";
    public static final String GOOGLE_PLAY_AUDIO_POP_4_PURCHASE_ID = "purchase_audio_pop_4";
    public static final String GOOGLE_PLAY_AUDIO_POP_5_PURCHASE_ID = "purchase_audio_pop_5";
    public static final String GOOGLE_PLAY_AUDIO_ROCK_2_PURCHASE_ID = "purchase_audio_rock_2";
    public static final String GOOGLE_PLAY_AUDIO_ROCK_3_PURCHASE_ID = "purchase_audio_rock_3";
    public static final String GOOGLE_PLAY_AUDIO_PIANO_2_PURCHASE_ID = "purchase_audio_piano_2";
    public static final String GOOGLE_PLAY_AUDIO_PIANO_3_PURCHASE_ID = "purchase_audio_piano_3";
    public static final String GOOGLE_PLAY_WATERMARK_PURCHASE_ID = "remove_watermark";
    public static final String GOOGLE_PLAY_IMPORT_PHOTOS_PURCHASE_ID = "purchase_import_photos";

    private static final boolean STORE_IS_UNLOCK = false;

    /**
     * Function of getting information about if store is unlocked
     */
    public static Single<StoreStatus> checkStoreIsUnlocked() {
        // The body runs only when the Single is subscribed, so the preferences and clock are read
        // at that moment, not when this method is called. One clock reading is reused for all
        // three subscription checks. Since getSubscriptionStatus yields only PURCHASED or LOCK,
        // any non-LOCK result here is PURCHASED. The yearly, long-trial yearly and monthly
        // subscriptions are tried in that order, and the monthly result, LOCK included, is the
        // final answer.
        return Single.create(emitter -> {
            //Check if everything was purchased
            if (StoreSharedPreferences.getStoreIsUnlocked(GOOGLE_PLAY_ALL_PURCHASE_ID)) {
                emitter.onSuccess(StoreStatus.UNLOCK);
            } else {
                long time = TimeManager.getTime();
                StoreStatus status = getSubscriptionStatus(GOOGLE_PLAY_YEAR_SUBSCRIPTION_PURCHASE_ID, time);
                if (status != StoreStatus.LOCK) {
                    emitter.onSuccess(status);
                } else {
                    status = getSubscriptionStatus(GOOGLE_PLAY_YEAR_SUBSCRIPTION_LONG_TRIAL_PURCHASE_ID, time);
                    if (status != StoreStatus.LOCK) {
                        emitter.onSuccess(status);
                    } else {
                        status = getSubscriptionStatus(GOOGLE_PLAY_MONTH_SUBSCRIPTION_PURCHASE_ID, time);
                        emitter.onSuccess(status);
                    }
                }
            }
        });
    }

    /**
     * Checks monthly first, then long-trial yearly, then yearly, which is the reverse of the order
     * in checkStoreIsUnlocked. If several have unexpired dates, the monthly ID is returned, and
     * null is returned when none is active.
     */
    public static String getCurrentSubscription() {
        long time = TimeManager.getTime();
        if (getSubscriptionStatus(GOOGLE_PLAY_MONTH_SUBSCRIPTION_PURCHASE_ID, time) != StoreStatus.LOCK) {
            return GOOGLE_PLAY_MONTH_SUBSCRIPTION_PURCHASE_ID;
        } else if (getSubscriptionStatus(GOOGLE_PLAY_YEAR_SUBSCRIPTION_LONG_TRIAL_PURCHASE_ID, time) != StoreStatus.LOCK) {
            return GOOGLE_PLAY_YEAR_SUBSCRIPTION_LONG_TRIAL_PURCHASE_ID;
        } else if (getSubscriptionStatus(GOOGLE_PLAY_YEAR_SUBSCRIPTION_PURCHASE_ID, time) != StoreStatus.LOCK) {
            return GOOGLE_PLAY_YEAR_SUBSCRIPTION_PURCHASE_ID;
        } else {
            return null;
        }
    }

    /**
     * Functions of getting status for different subscriptions
     */
    public static StoreStatus getSubscriptionStatus(String subscriptionId, long time) {
        // The pair's second value is treated as the expiry time, in the same units as the time
        // argument. Only it decides the result; the first value is just logged.
        Pair<Boolean, Long> params = StoreSharedPreferences.getSubscriptionParams(subscriptionId);
        Timber.i("Store status: store manager " + params.first + "; " + params.second);
        // A stored value of -1 always locks. Example: expiry 5000 with time 4000 gives PURCHASED,
        // but at time 5000 or later it gives LOCK, since the test is strictly greater.
        if (params.second != -1 && params.second > time) {
            return StoreStatus.PURCHASED;
        } else {
            return StoreStatus.LOCK;
        }
    }

    /**
     * Function which check if store is free to use
     */
    public static boolean checkStoreIsFree() {
        return false;
    }

    /**
     * Function or checking if all app is unlocked
     */
    public static StoreStatus checkAllIsUnlocked() {
        return StoreSharedPreferences.getStoreIsUnlocked(GOOGLE_PLAY_ALL_PURCHASE_ID) ?
                StoreStatus.PURCHASED : StoreStatus.LOCK;
    }

    /**
     * Function or checking if app is unlocked from built-in watermark
     */
    public static StoreStatus checkWatermarkIsUnlocked() {
        // The all-in-one purchase is checked first, so a user holding both it and the watermark
        // purchase gets UNLOCK, not PURCHASED.
        if (StoreSharedPreferences.getStoreIsUnlocked(GOOGLE_PLAY_ALL_PURCHASE_ID)) {
            return StoreStatus.UNLOCK;
        } else if (StoreSharedPreferences.getStoreIsUnlocked(GOOGLE_PLAY_WATERMARK_PURCHASE_ID)) {
            return StoreStatus.PURCHASED;
        } else {
            return StoreStatus.LOCK;
        }
    }

    /**
     * Function or checking if importing photos is unlocked
     */
    public static StoreStatus checkImportPhotosIsUnlocked() {
        // As with the watermark, the all-in-one purchase wins over the separate import purchase
        // and yields UNLOCK.
        if (StoreSharedPreferences.getStoreIsUnlocked(GOOGLE_PLAY_ALL_PURCHASE_ID)) {
            return StoreStatus.UNLOCK;
        } else if (StoreSharedPreferences.getStoreIsUnlocked(GOOGLE_PLAY_IMPORT_PHOTOS_PURCHASE_ID)) {
            return StoreStatus.PURCHASED;
        } else {
            return StoreStatus.LOCK;
        }
    }

    /**
     * Function or checking which audio shop items is unlocked
     */
    public static ArrayList<ShopItem> checkAudioShopItemsAreUnlocked(ArrayList<ShopItem> audioShopItems) {
        //Set default unlocked status for all not purchased items
        StoreStatus status = StoreSharedPreferences.getStoreIsUnlocked(GOOGLE_PLAY_ALL_PURCHASE_ID)
                ? StoreStatus.UNLOCK : StoreStatus.LOCK;
        // Items are changed in place and the same list object is returned. An ID in this set gets
        // PURCHASED even when the all-in-one purchase is held, and every other item takes the
        // shared UNLOCK or LOCK value computed above. An empty list comes back unchanged.
        HashSet<String> set = StoreSharedPreferences.getStoreAudiosIsUnlocked();
        for (ShopItem shopItem : audioShopItems) {
            if (set.contains(shopItem.getId())) {
                shopItem.setStatus(StoreStatus.PURCHASED);
            } else {
                shopItem.setStatus(status);
            }
        }
        return audioShopItems;
    }

    /**
     * Function of getting list of in-app products
     */
    public static List<String> getAppProductsList() {
        // Builds a new list on each call holding the thirteen one-time product IDs. Subscription
        // IDs are kept separately in getSubscriptionsList.
        List<String> list = new ArrayList<>();
        list.add(GOOGLE_PLAY_ALL_PURCHASE_ID);
        list.add(GOOGLE_PLAY_WATERMARK_PURCHASE_ID);
        list.add(GOOGLE_PLAY_IMPORT_PHOTOS_PURCHASE_ID);
        list.add(GOOGLE_PLAY_AUDIO_ELECTRIC_1_PURCHASE_ID);
        list.add(GOOGLE_PLAY_AUDIO_POP_3_PURCHASE_ID);
        list.add(GOOGLE_PLAY_AUDIO_POP_4_PURCHASE_ID);
        list.add(GOOGLE_PLAY_AUDIO_ROCK_2_PURCHASE_ID);
        list.add(GOOGLE_PLAY_AUDIO_FOLK_PURCHASE_ID);
        list.add(GOOGLE_PLAY_AUDIO_INDIE_ROCK_PURCHASE_ID);
        list.add(GOOGLE_PLAY_AUDIO_PIANO_2_PURCHASE_ID);
        list.add(GOOGLE_PLAY_AUDIO_ROCK_3_PURCHASE_ID);
        list.add(GOOGLE_PLAY_AUDIO_PIANO_3_PURCHASE_ID);
        list.add(GOOGLE_PLAY_AUDIO_POP_5_PURCHASE_ID);
        return list;
    }

    /**
     * Function of getting list of subscriptions
     * This can return a list that contains information about all possible subscriptions
     */
    public static List<String> getSubscriptionsList() {
        List<String> list = new ArrayList<>();
        list.add(GOOGLE_PLAY_YEAR_SUBSCRIPTION_LONG_TRIAL_PURCHASE_ID);
        list.add(GOOGLE_PLAY_YEAR_SUBSCRIPTION_PURCHASE_ID);
        list.add(GOOGLE_PLAY_MONTH_SUBSCRIPTION_PURCHASE_ID);
        return list;
    }

    /**
     * Function of getting list of currently possible subscriptions
     * This can return a list that contains information about only currently possible subscriptions
     */
    public static List<String> getSubscriptionsListForBuy() {
        List<String> list = new ArrayList<>();
        // Exactly one ID is offered: the long-trial yearly subscription when a referrer ID is
        // stored, otherwise the standard yearly one. The monthly subscription is never offered
        // here, though getSubscriptionsList includes it.
        if (!AppStore.getReferrerId().isEmpty()) {
            list.add(GOOGLE_PLAY_YEAR_SUBSCRIPTION_LONG_TRIAL_PURCHASE_ID);
        } else {
            list.add(GOOGLE_PLAY_YEAR_SUBSCRIPTION_PURCHASE_ID);
        }
        return list;
    }
}
