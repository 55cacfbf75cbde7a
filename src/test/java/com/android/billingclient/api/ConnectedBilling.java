package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test code only (taken with {@code @Config(shadows = ConnectedBilling.class)}; in the stand-in's package for its
 * package-private constructors): the billing stand-in as a phone with the Play Store has it, connected and selling the
 * plans a test names; a purchase flow ends with the user buying nothing. What it does not take over answers as the
 * stand-in does.
 */
@Implements(BillingClient.class)
public class ConnectedBilling {
    public static List<SkuDetails> products = Collections.emptyList();

    @RealObject private BillingClient client;
    private final Handler main = new Handler(Looper.getMainLooper());

    @Implementation
    protected void startConnection(BillingClientStateListener listener) {
        main.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingClient.BillingResponseCode.OK, "")));
    }

    @Implementation
    protected boolean isReady() {
        return true;
    }

    @Implementation
    protected void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> sold = new ArrayList<>(products);
        main.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingClient.BillingResponseCode.OK, ""), sold));
    }

    @Implementation
    protected BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        PurchasesUpdatedListener listener = ReflectionHelpers.getField(client, "purchasesUpdatedListener");
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.USER_CANCELED, ""), null));
        return new BillingResult(BillingClient.BillingResponseCode.OK, "");
    }
}
