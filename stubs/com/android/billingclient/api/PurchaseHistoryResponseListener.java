// Stand-in for Google Play Billing 3.x (com.android.billingclient.api.PurchaseHistoryResponseListener): the answer to a purchase history query.
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList);
}
