// Stand-in for Google Play Billing 3.x (com.android.billingclient.api.BillingClient): there is no Play Store here, so it answers unpaid (billing unavailable, nothing bought); only test code may make it answer paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    private static volatile List<SkuDetails> testProducts;
    private static volatile List<Purchase> testPurchases;

    /**
     * For tests only: app code must never call this. From now on every client connects, sells these
     * products and owns these purchases (a purchase counts as of its product's type).
     */
    public static void answerPaidForTests(List<SkuDetails> products, List<Purchase> purchases) {
        testProducts = new ArrayList<>(products);
        testPurchases = new ArrayList<>(purchases);
    }

    /** For tests only: back to the default answers, billing unavailable and nothing bought. */
    public static void answerUnpaidForTests() {
        testProducts = null;
        testPurchases = null;
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        boolean paid = testProducts != null;
        mainHandler.post(() -> {
            if (paid) {
                ready = true;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            } else {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE,
                        "Billing service unavailable on device."));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return disconnected();
        }
        if (FeatureType.SUBSCRIPTIONS.equals(feature)) {
            return new BillingResult(BillingResponseCode.OK, "");
        }
        return new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature not supported: " + feature);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onSkuDetailsResponse(disconnected(), null));
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails product : products()) {
            if (product.getType().equals(params.getSkuType()) && params.getSkusList().contains(product.getSku())) {
                found.add(product);
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    /** The purchase ends through the listener: bought only if a test made this client own it, else cancelled. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        List<Purchase> bought = new ArrayList<>();
        for (Purchase purchase : purchases()) {
            if (purchase.getSku().equals(params.getSku())) {
                bought.add(purchase);
            }
        }
        mainHandler.post(() -> {
            if (bought.isEmpty()) {
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, ""), null);
            } else {
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), bought);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(null);
        }
        return new Purchase.PurchasesResult(purchasesOfType(skuType));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onPurchaseHistoryResponse(disconnected(), null));
            return;
        }
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : purchasesOfType(skuType)) {
            records.add(new PurchaseHistoryRecord(purchase));
        }
        mainHandler.post(() -> listener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK, ""), records));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(disconnected()));
            return;
        }
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : purchases()) {
            if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                code = BillingResponseCode.OK;
            }
        }
        BillingResult result = new BillingResult(code, "");
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    private List<Purchase> purchasesOfType(String skuType) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : purchases()) {
            for (SkuDetails product : products()) {
                if (product.getSku().equals(purchase.getSku()) && product.getType().equals(skuType)) {
                    found.add(purchase);
                    break;
                }
            }
        }
        return found;
    }

    private static List<SkuDetails> products() {
        List<SkuDetails> products = testProducts;
        return products == null ? Collections.<SkuDetails>emptyList() : products;
    }

    private static List<Purchase> purchases() {
        List<Purchase> purchases = testPurchases;
        return purchases == null ? Collections.<Purchase>emptyList() : purchases;
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not ready.");
    }

    public static final class Builder {

        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled. Enable this by calling 'enablePendingPurchases()' on BillingClientBuilder.");
            }
            return new BillingClient(listener);
        }
    }
}
