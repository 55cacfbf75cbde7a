/*
 * Checks that a products query gets no SKU details once BillingManager has been set up where
 * billing is unavailable. SKUs from the callback collect into a list, which must still be empty
 * after the main looper has been pumped. Hawk is initialised and wiped first so stored values from
 * other tests cannot change the result.
 */
package com.qualavan.lifelapse.model.managers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import com.android.billingclient.api.SkuDetails;
import com.orhanobut.hawk.Hawk;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The billing engine's connect branch: with billing unavailable, a query is dropped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BillingManagerTest {
    private Context context;
    private final List<String> skus = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Hawk.init(context).build();
        Hawk.deleteAll();
    }

    private void query() {
        // Records each SKU the callback gets. The lambda returns null because the callback type
        // expects a return value.
        BillingManager.INSTANCE.queryProductsDetails(null, list -> {
            for (SkuDetails details : list) skus.add(details.getSku());
            return null;
        });
    }

    /**
     * Fifty rounds of looper idling with 10 ms sleeps, about half a second, so posted callbacks
     * and replies from other threads have time to arrive.
     */
    private void idle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void unavailableBillingDropsTheQuery() throws Exception {
        BillingManager.INSTANCE.init(context, null);
        query();
        idle();
        assertTrue(skus.isEmpty());
    }
}
