/*
 * Connects to the Play billing client, reads subscription product details, launches purchase
 * flows, and turns verified purchases into stored unlock and subscription state. Every client call
 * goes through executeTransaction, which runs the call at once when the client is ready and
 * otherwise reconnects and runs it after setup succeeds. Purchases arrive from three sources (the
 * update listener, the cached purchase query and the purchase history), pass through signature
 * checks in verifyPurchase, and are acknowledged. Each processed batch notifies
 * billingUpdateListener. init must be called before any other method, and destroy releases the
 * client, listeners and subscriptions.
 */
package com.qualavan.lifelapse.model.managers

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.qualavan.lifelapse.model.store.sp.StoreSharedPreferences
import com.qualavan.lifelapse.tools.heavy_tools.Security
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import timber.log.Timber

object BillingManager {

    /**
     * Public key passed to Security.verifyPurchase for every signature check; verifyValidSignature
     * throws if the key still contains its placeholder marker.
     */
    private val BASE_64_ENCODED_PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnxyo3XGpvZ1/OzSebLd28Wpgd1Y/YJQWPMgpNEtM5D8muSta8Lud9ozONE5ucDDsTImydO6XR0Vao8U7hAJ4e5yFJti0YBejeF+yYhzrVCIrrNKN8dKgGvvPJc3N3/THLsou3RK3syQcPW6IabmC+AP+1PVSEWGkne4i3yTQbXxoVeavMsWOqMO9EljJmtSMEVAaS2vy8KXIuC8tJkzVU6CIYjxX9gKMhyOurRrg/KmvX3xgfH0tSlevtvEJCQYumOEf+pZLiL3OvpA6lXxxAZpFgMD+nVSOBGTFG9ObLOLdsMfEz3Oi1nRRzGD6u1ARQb8fTaY8cuJhduHvsnbMTQIDAQAB"
    /**
     * Set by init and cleared by destroy; while it is null, verifyPurchase records no unlock or
     * subscription state and only reports the signature result.
     */
    private var context: Context? = null
    /**
     * Null until init runs, so every call made through the safe-call operator before then does
     * nothing.
     */
    private var billingClient: BillingClient? = null
    var billingErrorListener: BillingErrorListener? = null
    var billingDisconnectListener: BillingDisconnectListener? = null
    var billingUpdateListener: BillingUpdateListener? = null
    private val compositeDisposable = CompositeDisposable()
    /**
     * Cached result of the subscriptions feature check: null means not checked yet. It is filled
     * by areSubscriptionsSupported and is not reset by destroy.
     */
    private var isSubscriptionSupported: Boolean? = null

    private val playManager = GooglePlayManager()

    /**
     * The optional query becomes the first transaction run once the connection is set up; without
     * one, setup loads purchases instead.
     */
    fun init(
            context: Context,
            query: (() -> Unit)? = null
    ) {
        BillingManager.context = context

        // The update listener is wired in here, so purchases finished in the billing flow reach
        // loadAndProcessPurchases through purchaseUpdateListener.
        billingClient = BillingClient.newBuilder(context)
                .setListener(purchaseUpdateListener)
                .enablePendingPurchases()
                .build()

        startConnection(query)
    }

    /**
     * Only successful updates are processed; the received purchases are handled together with the
     * cached and history queries that loadAndProcessPurchases also runs.
     */
    private val purchaseUpdateListener = PurchasesUpdatedListener { billingResult, purchases ->
        Timber.i("purchaseUpdateListener")
        if (isBillingResultSuccessful(billingResult)) {
            loadAndProcessPurchases(purchases)
        }
    }

    /**
     * Setup results are handled only in onBillingSetupFinished; a later service disconnect is
     * ignored here and is only noticed when the next executeTransaction finds the client not
     * ready.
     */
    private fun startConnection(query: (() -> Unit)? = null) {
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Timber.i("startConnection - onBillingSetupFinished")
                when (billingResult.responseCode) {
                    BillingClient.BillingResponseCode.OK -> {
                        Timber.i("startConnection - onBillingSetupFinished  - ok")
                        // invoke returns Unit, which is never null, so a given query runs and
                        // purchases are loaded only when no query was passed.
                        if (query == null || query.invoke() == null) loadAndProcessPurchases()
                    }
                    // The pending query is handed to the disconnect listener as a retry action, so
                    // running it again is up to that listener.
                    BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                        Timber.i("startConnection - onBillingSetupFinished  - to create new  instance")
                        billingDisconnectListener?.onServiceDisconnected {
                            query?.invoke()
                        }
                    }
                    else -> {
                        Timber.i("startConnection - onBillingSetupFinished: ${billingResult.responseCode}")
                        // Called only for its side effects of logging, Crashlytics reporting and
                        // error notification; the pending query is dropped.
                        isBillingResultSuccessful(billingResult)
                    }
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    /**
     * Runs the transaction synchronously when ready. Otherwise it returns at once, and the
     * transaction runs later from onBillingSetupFinished, only if setup returns OK.
     */
    internal fun executeTransaction(transaction: () -> Unit) {
        if (billingClient?.isReady == true) transaction()
        else startConnection(transaction)
    }

    /**
     * Passing one sku queries just that product; passing null queries the three subscription
     * products listed below. All are queried as subscriptions.
     */
    fun queryProductsDetails(sku: String? = null, processSkuDetails: (List<SkuDetails>) -> Unit) {

        val skuType = BillingClient.SkuType.SUBS
        val skuList: ArrayList<String> = if (sku != null) arrayListOf(sku)
        else {
            arrayListOf(
                    "purchase_year_subscription_long_trial",
                    "purchase_year_subscription",
                    "purchase_month_subscription"
            )
        }
        val params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(skuType)
                .build()


        executeTransaction {
            billingClient?.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
                Timber.i("queryProductsDetails - querySkuDetailsAsync")
                // processSkuDetails is not called on a failed result or an empty list, so callers
                // may assume at least one element.
                if (isBillingResultSuccessful(billingResult)) {
                    if (skuDetailsList != null && skuDetailsList.isNotEmpty()) {
                        processSkuDetails(skuDetailsList.toList())
                    }
                }
            }
        }
    }

    fun openPurchase(activity: Activity, sku: String) {
        // Called with a single sku, so first() is the details of that product.
        queryProductsDetails(sku) { skuDetailsList ->
            val flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetailsList.first())

            val oldSubscriptionSku = StoreManager.getCurrentSubscription()
            val subToken = StoreSharedPreferences.getSubscriptionToken(oldSubscriptionSku)

            // When a current subscription exists with a stored non-empty token, the flow is built
            // as a change from that old sku rather than a fresh purchase.
            if (oldSubscriptionSku != null && subToken != null && subToken.isNotEmpty()) {
                flowParams.setOldSku(oldSubscriptionSku, subToken)
            }

            val params = flowParams.build()

            // launchBillingFlow only starts the flow; its outcome comes back through
            // purchaseUpdateListener, not through this result.
            executeTransaction {
                val billingResult = billingClient?.launchBillingFlow(activity, params)

                Timber.i("openPurchase")

                if (billingResult != null) {
                    isBillingResultSuccessful(billingResult)
                }

            }
        }
    }

    /**
     * receivedList comes from the update listener; init and setup call this with no list, so only
     * the cached and history queries run then.
     */
    fun loadAndProcessPurchases(
            receivedList: List<Purchase>? = null
    ) {
        // Elvis binds before the equality check, so a cached support flag is used when present;
        // otherwise the check runs and caches it. If the check cannot run, skuType falls back to
        // INAPP.
        val skuType =
                if (isSubscriptionSupported ?: areSubscriptionsSupported() == true) BillingClient.SkuType.SUBS
                else BillingClient.SkuType.INAPP

        executeTransaction {
            // Each source is processed on the io scheduler, and its completion notifies
            // billingUpdateListener on the main thread; processPurchases also notifies once from
            // inside the io work.
            if (receivedList != null && receivedList.isNotEmpty()) {
                compositeDisposable.add(
                        processPurchases(receivedList)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        {
                                            Timber.i("Billing Manager - received purchases are processed")
                                            billingUpdateListener?.onStateUpdated()
                                        },
                                        { e ->
                                            Timber.e(e)
                                        }
                                )
                )
            }

            // queryPurchases is synchronous and returns the purchases the client has cached
            // locally, unlike the history call below, which answers through a callback.
            val purchasesResult =
                    billingClient?.queryPurchases(skuType)

            if (purchasesResult?.purchasesList?.isNotEmpty() == true) {
                compositeDisposable.add(
                        processPurchases(
                                purchasesResult?.purchasesList!!
                        )
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        {
                                            Timber.i("Billing Manager - cashed purchases are processed")
                                            billingUpdateListener?.onStateUpdated()
                                        },
                                        { e ->
                                            Timber.e(e)
                                        }
                                )
                )
            }

            // History records go through processHistoryPurchases, which acknowledges every record
            // whose signature verifies.
            billingClient?.queryPurchaseHistoryAsync(skuType) { billingResult, purchasesList ->
                Timber.i("queryPurchaseHistoryAsync")
                if (isBillingResultSuccessful(billingResult)) {
                    if (purchasesList != null && purchasesList.isNotEmpty()) {
                        compositeDisposable.add(
                                processHistoryPurchases(purchasesList)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(
                                                {
                                                    Timber.i("Billing Manager - history purchases are processed")
                                                    billingUpdateListener?.onStateUpdated()
                                                },
                                                { e ->
                                                    Timber.e(e)
                                                }
                                        )
                        )
                    }
                }
            }
        }
    }

    /**
     * Returns null only when the client is missing. If the client is not ready, executeTransaction
     * defers the check, responseCode stays null, and the result is false and is cached as false.
     */
    private fun areSubscriptionsSupported(): Boolean? {
        var responseCode: Int? = null

        if (billingClient == null) return null

        executeTransaction {
            val billingResult = billingClient?.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
            responseCode = billingResult?.responseCode
        }

        if (responseCode == null || responseCode != BillingClient.BillingResponseCode.OK) {
            Timber.i("areSubscriptionsSupported() got an error response: $responseCode")
        }

        isSubscriptionSupported = responseCode != null && responseCode == BillingClient.BillingResponseCode.OK

        return responseCode != null && responseCode == BillingClient.BillingResponseCode.OK
    }

    /**
     * Logs every result. OK returns true. SERVICE_UNAVAILABLE, SERVICE_TIMEOUT and ERROR return
     * false without a Crashlytics report. Every other code, including USER_CANCELED, returns false
     * after a report tagged with the code name, or with an empty tag for unlisted codes.
     */
    internal fun isBillingResultSuccessful(billingResult: BillingResult): Boolean {
        Timber.i("Billing result issue. Code: ${billingResult.responseCode}, message: ${billingResult.debugMessage}")

        val errorToPrint = when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                "*USER_CANCELED*"
            }
            BillingClient.BillingResponseCode.OK -> {
                //if all are ok - do nothing
                return true
            }
            // This code and SERVICE_DISCONNECTED are the only ones that both notify
            // billingErrorListener and report to Crashlytics.
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                //If one of the described operation is not supported - notify user and write a report to crashlytics
                billingErrorListener?.onHandleError("Subscriptions is not supported by Play Store on the current device")
                "*FEATURE_NOT_SUPPORTED*"
            }
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                //If service is disconnected - notify user and write a report to crashlytics
                billingErrorListener?.onHandleError("Play Store service is not connected now. Please try again later")
                "*SERVICE_DISCONNECTED*"
            }
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> {
                //If the network connection is down - notify user
                billingErrorListener?.onHandleError("It looks like a slow Internet connection. Please try again later")
                return false
            }
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                "*BILLING_UNAVAILABLE*"
            }
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> {
                "*ITEM_UNAVAILABLE*"
            }
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                "*DEVELOPER_ERROR*"

            }
            BillingClient.BillingResponseCode.ERROR -> {
                return false
            }

            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                "*ITEM_ALREADY_OWNED*"
            }
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> {
                "*ITEM_NOT_OWNED*"
            }
            else -> ""
        }
        val exception = RuntimeException("$errorToPrint Billing result issue. Code: ${billingResult.responseCode}, message: ${billingResult.debugMessage}")
        FirebaseCrashlytics.getInstance().recordException(exception)

        return false
    }

    /**
     * The Single always emits true and never errors from this code; acknowledge results arrive
     * later in their callbacks and do not affect the emission.
     */
    internal fun processPurchases(list: List<Purchase>): Single<Boolean> {
        return Single.create { emitter ->
            list
                    .filter {
                        // verifyPurchase is called only for PURCHASED entries and writes unlock
                        // state as a side effect, so pending purchases neither unlock anything nor
                        // get acknowledged.
                        it.purchaseState == Purchase.PurchaseState.PURCHASED &&
                                verifyPurchase(it.sku, it.originalJson, it.signature, it.purchaseToken)
                    }
                    .forEach { purchase ->
                        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {//If payment is successful
                            // Only unacknowledged purchases are acknowledged; a failed
                            // acknowledgement is only logged and reported by
                            // isBillingResultSuccessful.
                            if (!purchase.isAcknowledged) {
                                val acknowledgePurchaseParams =
                                        AcknowledgePurchaseParams.newBuilder()
                                                .setPurchaseToken(purchase.purchaseToken)

                                executeTransaction {
                                    billingClient?.acknowledgePurchase(
                                            acknowledgePurchaseParams.build()
                                    ) { billingResult ->
                                        isBillingResultSuccessful(billingResult)
                                        Timber.i("processPurchases - acknowledgePurchase")
                                    }
                                }
                            }
                        }
                    }

            // Fires from the io thread inside the Single, before the subscriber's own main-thread
            // notification.
            billingUpdateListener?.onStateUpdated()

            emitter.onSuccess(true)
        }
    }

    /**
     * Unlike processPurchases, no purchase-state or acknowledged check is made here: every record
     * whose signature verifies is sent for acknowledgement, and the result callback ignores the
     * outcome.
     */
    internal fun processHistoryPurchases(list: List<PurchaseHistoryRecord>): Single<Boolean> {
        return Single.create { emitter ->
            list
                    .filter { verifyPurchase(it.sku, it.originalJson, it.signature, it.purchaseToken) }
                    .forEach { purchase ->
                        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.purchaseToken).build()

                        executeTransaction {
                            billingClient?.acknowledgePurchase(acknowledgePurchaseParams) {}
                        }
                    }

            emitter.onSuccess(true)
        }
    }

    /**
     * Returns false only for a bad signature; after a valid one it always returns true, even if
     * storing subscription data fails.
     */
    internal fun verifyPurchase(sku: String, json: String, signature: String, purchaseToken: String): Boolean {
        val isSignatureValid = verifyValidSignature(json, signature)

        if (!isSignatureValid) {
            return false
        }

        // An empty sku or a missing context skips all bookkeeping but still counts as verified.
        if (sku.isNotEmpty() && context != null) {
            when (sku) {
                "purchase_all" -> {
                    StoreSharedPreferences.setStoreIsUnlocked(sku)
                }
                "purchase_import_photos" -> {
                    StoreSharedPreferences.setStoreIsUnlocked(sku)
                }
                "remove_watermark" -> {
                    StoreSharedPreferences.setStoreIsUnlocked(sku)
                }
                "purchase_year_subscription",
                "purchase_year_subscription_long_trial",
                "purchase_month_subscription" -> {
                    // Any exception, including a null autoRenewing or expiryTimeMillis from the !!
                    // checks, is caught and printed, and neither parameters nor token are stored
                    // for this sku.
                    try {
                        // Refresh the subscription state from Google Play
                        val subscription = playManager.getSubscription(context!!, "com.lifelapse", sku, purchaseToken)

                        StoreSharedPreferences.setSubscriptionParams(
                                sku,
                                subscription.autoRenewing!!,
                                subscription.expiryTimeMillis!!
                        )

                        // The token stored here is what openPurchase later reads to build a
                        // subscription change from this sku.
                        StoreSharedPreferences.setSubscriptionToken(
                                sku,
                                purchaseToken
                        )
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
                else -> {
                    // Any sku not listed above is recorded through the audio unlock setter.
                    StoreSharedPreferences.setStoreAudiosIsUnlocked(sku)
                }
            }

        } else {
            return true
        }

        return true
    }

    private fun verifyValidSignature(signedData: String, signature: String): Boolean {
        if (BASE_64_ENCODED_PUBLIC_KEY.contains("CONSTRUCT_YOUR")) {
            throw RuntimeException("Please update your app's public key at: BASE_64_ENCODED_PUBLIC_KEY")
        }

        // Only IOException is turned into false; any other exception from Security.verifyPurchase
        // propagates to the caller.
        return try {
            Security.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, signedData, signature)
        } catch (e: IOException) {
            Timber.e("Billing error. Got an exception trying to validate a purchase: $e")
            false
        }
    }

    /**
     * The connection is ended only when the client reports ready; the client reference and the
     * cached subscription flag are kept.
     */
    fun destroy() {
        if (billingClient?.isReady == true) {
            billingClient?.endConnection()
        }

        playManager.destroy()

        context = null
        billingErrorListener = null
        billingDisconnectListener = null
        billingUpdateListener = null

        // dispose cancels all running purchase-processing subscriptions; clear then empties the
        // container.
        compositeDisposable.dispose()
        compositeDisposable.clear()
    }

    /**
     * Receives user-facing messages from isBillingResultSuccessful for unsupported features,
     * disconnects and slow connections.
     */
    interface BillingErrorListener {
        fun onHandleError(message: String)
    }

    /**
     * The action passed in is the query that was pending when setup reported SERVICE_DISCONNECTED.
     */
    interface BillingDisconnectListener {
        fun onServiceDisconnected(action: () -> Unit)
    }

    /**
     * Called after each batch of purchases is processed, sometimes twice per batch from different
     * threads.
     */
    interface BillingUpdateListener {
        fun onStateUpdated()
    }
}
