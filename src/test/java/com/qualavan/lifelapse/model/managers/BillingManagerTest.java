package com.qualavan.lifelapse.model.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.orhanobut.hawk.Hawk;
import com.qualavan.lifelapse.model.entities.StoreStatus;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** F4: the billing engine's connect, query and purchase branches; a purchase not signed with the app's key buys nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BillingManagerTest {
    private Context context;
    private final List<String> skus = new ArrayList<>();
    private int updates;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Hawk.init(context).build();
        Hawk.deleteAll();
    }

    @After
    public void tearDown() {
        BillingClient.answerUnpaidForTests();
        BillingManager.INSTANCE.setBillingUpdateListener(null);
    }

    private void query() {
        BillingManager.INSTANCE.queryProductsDetails(null, list -> {
            for (SkuDetails details : list) skus.add(details.getSku());
            return null;
        });
    }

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

    @Test
    public void connectedQueryListsPlansAndAnUnsignedPurchaseStaysLocked() throws Exception {
        Purchase unsigned = new Purchase("{\"productId\":\"purchase_month_subscription\",\"purchaseToken\":\"t2\",\"purchaseState\":0}", "");
        BillingClient.answerPaidForTests(Arrays.asList(
                new SkuDetails("{\"productId\":\"purchase_month_subscription\",\"type\":\"subs\",\"price\":\"$4.99\",\"price_amount_micros\":4990000}"),
                new SkuDetails("{\"productId\":\"purchase_all\",\"type\":\"inapp\"}")), Collections.singletonList(unsigned));
        BillingManager.INSTANCE.init(context, null);
        idle();
        query();
        idle();
        assertEquals(Collections.singletonList("purchase_month_subscription"), skus);

        BillingManager.INSTANCE.setBillingUpdateListener(() -> updates++);
        BillingManager.INSTANCE.openPurchase(Robolectric.buildActivity(Activity.class).get(), "purchase_month_subscription");
        idle();
        assertTrue(updates > 0);
        assertEquals(StoreStatus.LOCK, StoreManager.checkStoreIsUnlocked().blockingGet());
        assertNull(StoreManager.getCurrentSubscription());
    }
}
