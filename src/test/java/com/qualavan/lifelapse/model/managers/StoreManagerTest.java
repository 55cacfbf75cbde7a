/*
 * Feeds BillingManager a purchase whose signature does not verify, and checks that the store stays
 * locked. ConnectedBilling is installed as a shadow through @Config. setUp wipes Hawk storage, and
 * tearDown clears the listener on the singleton so it does not reach later tests. A latch that the
 * billing update listener counts down, with the main looper pumped between short waits, ensures
 * processing has ended before StoreManager is asked.
 */
package com.qualavan.lifelapse.model.managers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.billingclient.api.ConnectedBilling;
import com.android.billingclient.api.Purchase;
import com.orhanobut.hawk.Hawk;
import com.qualavan.lifelapse.model.entities.StoreStatus;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The pro decision: a purchase whose signature is not Play's leaves the store locked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ConnectedBilling.class)
public class StoreManagerTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Hawk.init(context).build();
        Hawk.deleteAll();
    }

    @After
    public void tearDown() {
        BillingManager.INSTANCE.setBillingUpdateListener(null);
    }

    @Test
    public void purchaseWithForgedSignatureDoesNotUnlock() throws Exception {
        // Purchase JSON for the purchase_all product in state 0, paired with a signature that does
        // not verify.
        Purchase forged = new Purchase("{\"productId\":\"purchase_all\",\"purchaseToken\":\"t1\",\"purchaseState\":0}", "Zm9yZ2Vk");
        BillingManager.INSTANCE.init(context, null);
        // Lets the work posted by init run before the listener is set.
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch processed = new CountDownLatch(1);
        BillingManager.INSTANCE.setBillingUpdateListener(processed::countDown);

        BillingManager.INSTANCE.loadAndProcessPurchases(Collections.singletonList(forged));
        // Up to 200 rounds of looper idling plus a 10 ms await, about two seconds, ending early
        // once the latch opens.
        for (int i = 0; i < 200 && processed.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            processed.await(10, TimeUnit.MILLISECONDS);
        }

        // The latch at zero proves the purchase was processed, so LOCK is the result of that
        // processing and not of a timeout.
        assertEquals(0, processed.getCount());
        assertEquals(StoreStatus.LOCK, StoreManager.checkStoreIsUnlocked().blockingGet());
    }
}
