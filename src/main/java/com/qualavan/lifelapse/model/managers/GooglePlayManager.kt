package com.qualavan.lifelapse.model.managers

import android.content.Context
import com.google.gson.Gson
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Looks a subscription purchase up at the Google Play Developer API (purchases.subscriptions.get).
 * The API answers only calls authorised by the app's service account; none is held here, so
 * the server refuses and the call throws.
 */
class GooglePlayManager {

    class SubscriptionPurchase(
        val autoRenewing: Boolean? = null,
        val expiryTimeMillis: Long? = null
    )

    @Volatile
    private var connection: HttpURLConnection? = null

    @Throws(IOException::class)
    fun getSubscription(context: Context, packageName: String, subscriptionId: String,
                        purchaseToken: String): SubscriptionPurchase {
        val url = URL(API_URL + enc(packageName) + "/purchases/subscriptions/" + enc(subscriptionId) +
                "/tokens/" + enc(purchaseToken))
        val conn = url.openConnection() as HttpURLConnection
        connection = conn
        try {
            conn.connectTimeout = TIMEOUT_MS
            conn.readTimeout = TIMEOUT_MS
            conn.setRequestProperty("Accept", "application/json")
            val code = conn.responseCode
            if (code != HttpURLConnection.HTTP_OK) {
                throw IOException("Play Developer API answered $code for $subscriptionId of ${context.packageName}")
            }
            return conn.inputStream.bufferedReader().use {
                Gson().fromJson(it, SubscriptionPurchase::class.java)
            } ?: throw IOException("Empty subscription answer")
        } finally {
            conn.disconnect()
            connection = null
        }
    }

    fun destroy() {
        connection?.disconnect()
    }

    private fun enc(value: String) = URLEncoder.encode(value, "UTF-8")

    private companion object {
        const val API_URL = "https://androidpublisher.googleapis.com/androidpublisher/v3/applications/"
        const val TIMEOUT_MS = 15000
    }
}
