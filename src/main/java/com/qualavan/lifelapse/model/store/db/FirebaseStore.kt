/*
 * Records a one-time referral activation in Firestore. On an IO thread it fetches network time
 * from an NTP server, reads the user's document, and only if that document is missing runs a
 * transaction that writes the user record and raises the yearly count on the referral link
 * document. The captured `now` is filled in the first map step and read in the later flatMap, so
 * the chain's order matters. If the user already exists, it emits an empty string and writes
 * nothing.
 */
package com.qualavan.lifelapse.model.store.db

import com.androidhuman.rxfirebase2.firestore.RxFirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestore
import io.ashdavies.rx.rxtasks.toSingle
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.net.InetAddress
import java.util.Date
import org.apache.commons.net.ntp.NTPUDPClient

@Deprecated(replaceWith = ReplaceWith("FirebaseStoreObject"), level = DeprecationLevel.WARNING, message = "Class will be removed. Use FirebaseStoreObject")
class FirebaseStore {

    private var timeInfo: NTPUDPClient
    val db: FirebaseFirestore = FirebaseFirestore.getInstance()

    init {
        timeInfo = NTPUDPClient()
    }

    @Deprecated(replaceWith = ReplaceWith("FirebaseStoreObjectincrementCountReferalCode()"), level = DeprecationLevel.WARNING, message = "Class will be removed. Use FirebaseStoreObjectincrementCountReferalCode()")
    fun increaseCountYearly(refId: String, userId: String, refUrl: String): Single<Any> {

        // Local shared across the Rx chain: written by the NTP step, read when building the
        // activation date.
        var now: Long = 0
        val linksRef = db.collection("links_android").document(refId)
        val userRef = db.collection("user_android").document(userId)

        return Single.just("")
                .subscribeOn(Schedulers.io())
                .map {
                    // Current time corrected by the NTP server offset
                    val inetAddress = InetAddress.getByName("time-a.nist.gov")
                    // Blocking UDP query to the time server, which is why the chain subscribes on
                    // Schedulers.io().
                    val timeInfo = timeInfo.getTime(inetAddress)
                    timeInfo.computeDetails()
                    // Adds the computed clock offset to local time, e.g. local 1000 ms with offset
                    // 250 gives 1250.
                    now = System.currentTimeMillis() + timeInfo.offset
                    it
                }
                .flatMap { (RxFirebaseFirestore.data(userRef)) }
                .flatMap {

                    val date = Date(now)
                    // A failed snapshot read is treated like a missing user, so the transaction
                    // still runs.
                    val userSnapshot = runCatching { it.value() }.getOrNull()

                    if (userSnapshot == null || !userSnapshot.exists()) {
                        db.runTransaction {
                            val linksSnapshot = it.get(linksRef)
                            // A url already stored on the link wins; refUrl is only used when none
                            // is stored.
                            var url = linksSnapshot.getString("url")
                            if (url == null)
                                url = refUrl

                            // A missing link or field counts as 0, so the first referral stores 1.
                            val countYearly = linksSnapshot.getLong("countYearly") ?: 0L

                            val links = Links(countYearly + 1, url)

                            it[userRef] = User(refId, date, true)
                            // set writes the whole new document with url, while update changes
                            // only the count and keeps other fields.
                            if (!linksSnapshot.exists()) {
                                it.set(linksRef, links)
                            } else {
                                it.update(linksRef, "countYearly", links.countYearly)
                            }

                        }.toSingle()
                    } else {
                        // Existing user: the count is not raised a second time.
                        Single.just("")
                    }

                }

    }

    /**
     * Defaults on every property give a no-argument constructor as well.
     */
    data class Links(
            val countYearly: Long = 0,
            val url: String = ""
    )

    data class User(
            val refId: String,
            val activationDate: Date,
            val thanks14day: Boolean
    )

}
