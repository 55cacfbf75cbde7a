/*
 * Reads and writes referral trial state and referral link counts in Firestore, and loads Academy
 * video items, with every result returned as an RxJava Single. The referral calls correct the
 * device clock with an NTP offset, and store dates based on that corrected clock:
 * incrementCountReferralCode writes the activation date, and isExpiredReferralTrial later compares
 * it against the corrected current time. The init block sets a persistent Firestore cache, and the
 * Academy query reads that cache before it tries the server. The User and Link data classes give
 * the field names used by the raw string updates.
 */
package com.qualavan.lifelapse.model.store.db

import android.content.Context
import android.provider.Settings

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.Source
import com.qualavan.lifelapse.model.entities.AcademyItem
import com.qualavan.lifelapse.model.store.AppStore

import io.reactivex.Single

import java.net.InetAddress
import java.net.SocketTimeoutException
import java.util.Date

import org.apache.commons.net.ntp.NTPUDPClient

import timber.log.Timber

/**
 * As a Kotlin object, this is initialised on first access, so the init block runs before the body
 * of any method here.
 */
object FirebaseStoreObject {

    /**
     * Cache size = max 50 mb
     */
    private const val CACHE_SIZE_LIMIT = 1024 * 1024 * 50.toLong()

    // Firestore settings
    private const val FIRESTORE_USER_ANDROID = "user_android"
    /**
     * Key read in buildAcademyList; a missing value counts as false.
     */
    private const val FIRESTORE_IS_NEW = "is_new"
    private const val FIRESTORE_LINKS_ANDROID = "links_android"
    /**
     * Must match the property name User.thanks14day, because toObject reads that property while
     * update writes this raw key.
     */
    private const val FIRESTORE_TRIAL_ACTIVE_FLAG = "thanks14day"
    /**
     * Must match the property name Link.countYearly, which set() writes for a new link.
     */
    private const val FIRESTORE_LINK_COUNT_FIELD = "countYearly"
    /**
     * Together with the next three names, this builds the path
     * Academy/main/Main_Videos/Main_Videos/Videos.
     */
    private const val FIRESTORE_ACADEMY = "Academy"
    private const val FIRESTORE_MAIN = "main"
    private const val FIRESTORE_MAIN_VIDEOS = "Main_Videos"
    private const val FIRESTORE_VIDEOS = "Videos"
    /**
     * Items lacking this key or the placeholder key are dropped from the Academy list.
     */
    private const val FIRESTORE_YOUTUBE_ID = "youtube_id"
    /**
     * Parsed with toLong, so the stored value must print as a whole number.
     */
    private const val FIRESTORE_ORDER = "order"
    private const val FIRESTORE_PLACEHOLDER_URL = "placeholder_url"

    /**
     * The cache limit 1024 * 1024 * 50L works out to 52,428,800 bytes, and persistence makes
     * Source.CACHE reads possible across app restarts.
     */
    init {
        val settings = FirebaseFirestoreSettings.Builder()
            .setCacheSizeBytes(CACHE_SIZE_LIMIT)
            .setPersistenceEnabled(true)
            .build()

        // Firestore takes settings only before the instance is first used, so this must run ahead
        // of any other Firestore access.
        FirebaseFirestore.getInstance().firestoreSettings = settings
    }

    /**
     * Checks for the 14 days trial and switches it off in case it's expired
     * @return Boolean indicating if this user was trialing a referral and the trial is now expired
     */
    fun isExpiredReferralTrial(context: Context): Single<Boolean> {
        // The body runs on subscription and blocks for up to 5 seconds on the NTP query, so the
        // subscribing thread must allow network I/O. Exceptions thrown here turn into onError.
        return Single.create<Boolean> { single ->

            val userId = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            // The ANDROID_ID is the document id, matching the userId that
            // incrementCountReferralCode writes.
            val userRef = FirebaseFirestore.getInstance()
                .collection(FIRESTORE_USER_ANDROID)
                .document(userId)

            // The time is taken once, outside the transaction, so every retry of the transaction
            // uses the same value.
            val currentDateMillis = System.currentTimeMillis() + getTimeOffset()
            FirebaseFirestore.getInstance().runTransaction {
                // A missing document gives null, so the else branch runs.
                val userInfo = it.get(userRef).toObject(User::class.java)
                val activationDate = userInfo?.activationDate
                val trialStatus = userInfo?.thanks14day
                // TIME_ON_TWO_WEEKS is 1,209,600,000 ms. An activation at 1,000,000,000,000
                // expires once the corrected time passes 1,001,209,600,000.
                if (trialStatus == true && activationDate != null &&
                    currentDateMillis > (activationDate.time + TIME_ON_TWO_WEEKS)
                ) {
                    // trial is expired, turn off thanks14day field
                    it.update(userRef, FIRESTORE_TRIAL_ACTIVE_FLAG, false)

                    // disable referral flag
                    AppStore.disableTrialReferrerLink()

                    // return expired = true
                    single.onSuccess(true)
                } else {
                    // trial not expired maintain previous attribute
                    it.update(userRef, FIRESTORE_TRIAL_ACTIVE_FLAG, trialStatus)
                    // The result is emitted from inside the transaction function, and a later
                    // onError on the same emitter has no effect.
                    single.onSuccess(false)
                }
            }.addOnFailureListener {
                it.printStackTrace()
                // Only a failure of the transaction task reaches the subscriber as an error.
                single.onError(it)
            }
        }
    }

    /**
     * Increments count of referrals for this code in the server
     */
    fun incrementCountReferralCode(refId: String, userId: String, refUrl: String): Single<Boolean> {
        // The user document is checked first, outside the transaction. Only a user with no
        // existing record gets the link count increment and a new user record in a single
        // transaction.
        return Single.create { single ->
            try {
                // set ref ID for user if non-existent
                val userRef = FirebaseFirestore.getInstance().collection(FIRESTORE_USER_ANDROID).document(userId)
                val linkRef = FirebaseFirestore.getInstance().collection(FIRESTORE_LINKS_ANDROID).document(refId)
                // This corrected time becomes User.activationDate, the start of the 14-day trial.
                val timestampMillis = System.currentTimeMillis() + getTimeOffset()

                // update user db
                userRef.get()
                    .addOnSuccessListener { userSnapshot ->
                        if (userSnapshot != null && userSnapshot.exists()) {
                            // user already has a record,
                            // signal that no referral code was applied
                            single.onSuccess(false)
                        } else {
                            // user does not exist,
                            // proceed with writing a new record
                            FirebaseFirestore.getInstance().runTransaction {
                                val linkSnapshot = it.get(linkRef)
                                // A missing field gives null, so a count of 4 becomes 5, and an
                                // absent count becomes 1.
                                var count = linkSnapshot.getLong(FIRESTORE_LINK_COUNT_FIELD)
                                count = (count ?: 0L) + 1L
                                // write the user record with an active trial
                                it.set(userRef, User(refId, Date(timestampMillis), true))

                                // The link update and the user write commit together or not at
                                // all.
                                if (linkSnapshot.exists()) {
                                    // if link exists, update count only
                                    it.update(linkRef, FIRESTORE_LINK_COUNT_FIELD, count)
                                } else {
                                    // if link does not exist, set with count=1
                                    it.set(linkRef, Link(1, refUrl))
                                }
                                // The transaction's own result is unused, because the success
                                // listener emits true.
                                true
                            }.addOnSuccessListener {
                                single.onSuccess(true)
                            }.addOnFailureListener { failure ->
                                FirebaseCrashlytics.getInstance().log("Trying to check ability of referral code; code: $refId, user: $userId, url: $refUrl")
                                FirebaseCrashlytics.getInstance().recordException(failure)
                                single.onError(failure)
                            }
                        }
                    }.addOnFailureListener { failure ->
                        FirebaseCrashlytics.getInstance().log("Trying to check ability of referral code; code: $refId, user: $userId, url: $refUrl")
                        FirebaseCrashlytics.getInstance().recordException(failure)
                        single.onError(failure)
                    }

            } catch (e: Exception) {
                // Catches errors raised synchronously, such as a non-timeout I/O error from
                // getTimeOffset, which are not reported through the task listeners.
                FirebaseCrashlytics.getInstance().log("Trying to check ability of referral code; code: $refId, user: $userId, url: $refUrl")
                FirebaseCrashlytics.getInstance().recordException(e)
                single.onError(e)
            }
        }
    }

    /**
     * The all-default constructor gives the no-argument form that toObject needs, and the property
     * names become the Firestore field names.
     */
    data class User(
        val refId: String? = null,
        val activationDate: Date? = null,
        val thanks14day: Boolean = false
    )

    /**
     * countYearly matches FIRESTORE_LINK_COUNT_FIELD, so later increments update the same field.
     */
    data class Link(
        val countYearly: Long = 0,
        val url: String = ""
    )


    /**
     * One client is shared and opened and closed on each call.
     */
    private val netClient = NTPUDPClient()
    /**
     * This is 1,209,600,000 ms, which still fits in an Int.
     */
    private const val TIME_ON_TWO_WEEKS = 1000 * 60 * 60 * 24 * 14
    private const val TIME_HOST_ADDRESS = "ntp4.stratum2.ru"
    /**
     * Queries the NTP server for the offset between local time and server time
     * @return The offset in milliseconds, or 0 if the server did not answer in time
     */
    private fun getTimeOffset(): Long {
        // The socket is opened before the timeout is set, and a 5,000 ms wait then bounds each
        // query.
        netClient.open()
        netClient.soTimeout = 5000
        var offset = 0L
        // The setting time.server (host:port) names another server; the start and the tests point it at this machine.
        val server = (System.getProperty("time.server") ?: "$TIME_HOST_ADDRESS:123").split(":")
        // The setting is split into host and port, for example "host:1234" becomes ["host",
        // "1234"]. Without a port, server[1] throws.
        try {
            // computeDetails fills in the offset, which is server time minus local time. If the
            // local clock is 3,000 ms behind, the offset is 3000, and callers add it.
            offset = netClient.getTime(InetAddress.getByName(server[0]), server[1].toInt()).apply {
                computeDetails()
            }.offset
        } catch (e: SocketTimeoutException) {
            // no answer from the time server,
            // we return 0 as offset
        } finally {
            // Closing in finally frees the socket even when an error other than a timeout
            // propagates to the caller.
            netClient.close()
        }
        // Stays 0 after a timeout, which leaves the local clock uncorrected.
        return offset
    }


    /**
     * Downloads GIFs for the Academy tab
     */
    fun getAcademyGifs(): Single<List<AcademyItem>> {
        // The cache is tried first. Any cached item stops the server read, so once documents are
        // cached, this method does not fetch newer data.
        return Single.create { academySingle ->

                val mainRef = FirebaseFirestore.getInstance()
                    .collection(FIRESTORE_ACADEMY)
                    .document(FIRESTORE_MAIN).collection(FIRESTORE_MAIN_VIDEOS)
                    .document(FIRESTORE_MAIN_VIDEOS).collection(FIRESTORE_VIDEOS)
                // Both an empty cache result and a cache failure fall back to the same server
                // read.
                mainRef.get(Source.CACHE)
                    .addOnSuccessListener { snapshot ->
                        if (snapshot.documents.isNotEmpty()) {
                            // Cached documents exist -- return them!
                            Timber.d("Fetching academy gifs from cache.")
                            academySingle.onSuccess(buildAcademyList(snapshot))
                        } else {
                            // Cached documents missing -- go to server
                            Timber.d("Documents are empty... retaliating to server")
                            mainRef.get(Source.SERVER)
                                .addOnSuccessListener { serverSnapshot ->
                                    academySingle.onSuccess(buildAcademyList(serverSnapshot))
                                }.addOnFailureListener { failure ->
                                    FirebaseCrashlytics.getInstance().log("Error fetching Academy gifs")
                                    FirebaseCrashlytics.getInstance().recordException(failure)
                                    academySingle.onError(failure)
                                }
                        }
                    }.addOnFailureListener {
                        // Handle failure
                        Timber.d("Unable to get academy links from cache... retaliating to server")
                        mainRef.get(Source.SERVER)
                            .addOnSuccessListener { serverSnapshot ->
                                academySingle.onSuccess(buildAcademyList(serverSnapshot))
                            }.addOnFailureListener { failure ->
                                FirebaseCrashlytics.getInstance().log("Error fetching Academy gifs")
                                FirebaseCrashlytics.getInstance().recordException(failure)
                                academySingle.onError(failure)
                            }
                    }
            }
    }

        /**
         * Each document is reduced to the four known keys with their non-empty values as strings,
         * and documents lacking a URL or a YouTube id are dropped. Items are sorted by ascending
         * order, so orders 2, none, 1 come out as 1, 2, none. The sort is stable, so equal orders
         * keep their snapshot order.
         */
        internal fun buildAcademyList(snapshot: QuerySnapshot): List<AcademyItem> {
            return snapshot.map { it.data.toMapOf(
                FIRESTORE_PLACEHOLDER_URL,
                FIRESTORE_ORDER,
                FIRESTORE_IS_NEW,
                FIRESTORE_YOUTUBE_ID) }
                .filter { FIRESTORE_PLACEHOLDER_URL in it && FIRESTORE_YOUTUBE_ID in it }
                .map { document ->
                    AcademyItem(document.getValue(FIRESTORE_PLACEHOLDER_URL),
                                extractOrder(document),
                                extractIsNew(document),
                                document.getValue(FIRESTORE_YOUTUBE_ID)) }
                    .sortedBy { it.order }
                .toList()

        }

        // Keeps only the given keys with non-empty values, as strings
        private fun Map<String, Any>.toMapOf(vararg keys: String) =
            filterKeys { it in keys }
                .filterValues { it != "" }
                .mapValues { it.value.toString() }

        /**
         * A value that is not a whole number, for example a stored 3.0 printed as "3.0", makes
         * toLong throw a NumberFormatException.
         */
        private fun extractOrder(document: Map<String, String>): Long {
            return if (FIRESTORE_ORDER in document)
                document.getValue(FIRESTORE_ORDER).toLong()
            else
            // Documents without an "order" field go to the end of the list
                Long.MAX_VALUE
        }

        /**
         * toBoolean gives true only for "true", ignoring case, which is how a stored Boolean true
         * prints.
         */
        private fun extractIsNew(document: Map<String, String>): Boolean {
            return if (FIRESTORE_IS_NEW in document)
                document.getValue(FIRESTORE_IS_NEW).toBoolean()
            else
                false
        }
}
