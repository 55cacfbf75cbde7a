/*
 * Covers the store screen opened straight from an intent. plan builds billing SkuDetails from
 * JSON, and the config in the first test shadows the billing client with ConnectedBilling, which
 * offers the plans from its static products list. Prices show with per-year and per-month
 * suffixes; choosing the yearly card and continuing leaves the store on top with no subscription.
 * The restore test checks that the store stays locked and its button keeps the free-version text.
 */
package com.qualavan.lifelapse.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import com.android.billingclient.api.ConnectedBilling;
import com.android.billingclient.api.SkuDetails;
import com.qualavan.lifelapse.LaunchApp;
import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.model.entities.StoreStatus;
import com.qualavan.lifelapse.model.managers.StoreManager;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The store shows the plans' prices; a purchase that ends unbought, or a restore, leaves the user on Free. */
@RunWith(RobolectricTestRunner.class)
public class StoreScreenTest {
    private static final String STORE = StartFlowTest.SCREENS + "store.StoreActivity";

    /**
     * The JSON gives only the id, type subs, display price and price in micros, where 1 unit is
     * 1,000,000 micros.
     */
    private static SkuDetails plan(String id, String price, long micros) throws Exception {
        return new SkuDetails("{\"productId\":\"" + id + "\",\"type\":\"subs\",\"price\":\"" + price + "\",\"price_amount_micros\":" + micros + "}");
    }

    @Test
    @Config(shadows = ConnectedBilling.class)
    public void pricesShowAndAnUnboughtPurchaseKeepsFree() throws Exception {
        // $39.99 is 39,990,000 micros and $4.99 is 4,990,000 micros; the ids name the yearly and
        // monthly plans.
        ConnectedBilling.products = Arrays.asList(plan("purchase_year_subscription", "$39.99", 39_990_000L),
                plan("purchase_month_subscription", "$4.99", 4_990_000L));
        LaunchApp.Driver driver = new LaunchApp.Driver();
        driver.launch(Class.forName(STORE).asSubclass(Activity.class),
                new Intent().setClassName(RuntimeEnvironment.getApplication(), STORE).putExtra("KEY_STORE_DATA", 1));
        Activity store = driver.settle();
        // The display price is shown with /YR for the yearly plan and /MO for the monthly plan.
        assertEquals("$39.99/YR", ((TextView) store.findViewById(R.id.textViewYearPrice)).getText().toString());
        assertEquals("$4.99/MO", ((TextView) store.findViewById(R.id.textViewMonthPrice)).getText().toString());

        store.findViewById(R.id.layoutCardYearly).performClick();
        driver.settle();
        TextView continueButton = store.findViewById(R.id.buttonContinue);
        // Choosing a card changes the button from the free-version text to continue.
        assertEquals(store.getString(R.string.continue_text), continueButton.getText().toString());
        continueButton.performClick();
        // After the purchase attempt the store is still the activity on top, and
        // getCurrentSubscription stays null, so the user is still on Free.
        assertSame(store, driver.settle());
        assertNull(StoreManager.getCurrentSubscription());
    }

    @Test
    public void restoreFindsNothing() throws Exception {
        LaunchApp.Driver driver = new LaunchApp.Driver();
        // No KEY_STORE_DATA extra and no billing shadow here.
        driver.launch(Class.forName(STORE).asSubclass(Activity.class), new Intent().setClassName(RuntimeEnvironment.getApplication(), STORE));
        Activity store = driver.settle();
        store.findViewById(R.id.storeScreenRestore).performClick();
        assertSame(store, driver.settle());
        // blockingGet waits for the unlock check, which still reports LOCK after the restore.
        assertEquals(StoreStatus.LOCK, StoreManager.checkStoreIsUnlocked().blockingGet());
        assertEquals(store.getString(R.string.free_version_text), ((TextView) store.findViewById(R.id.buttonContinue)).getText().toString());
    }
}
