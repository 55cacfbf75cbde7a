/*
 * Keeps app flags and referral values in Hawk key-value storage, each exposed as a property whose
 * getter reads its key with a fallback value and whose setter writes straight back. Nothing is
 * cached in this object, so every read and write goes to Hawk, and the only shared state is the
 * stored keys. Hawk must be initialised before any of these properties is touched.
 */
package com.qualavan.lifelapse.model.store

import com.orhanobut.hawk.Hawk

object AppStore {

    /**
     * These strings are the keys already persisted on devices, so renaming one leaves the value
     * saved under the old key unread and its getter returns the default again.
     */
    private const val KEY_TILT_TIP_ENABLED               = "tiltTipEnabled"
    private const val KEY_FIRST_RUN_APP                  = "isFirstRunApp"
    private const val KEY_EXAMPLE_PROJECT_ADDED          = "exampleProjectAdded"
    private const val KEY_IS_WELCOME_STEP_PROCEEDED      = "isWelcomeStepProceeded"
    private const val KEY_IS_WHATS_NEW_PROCEEDED         = "isWhatsnewStepProceeded"
    private const val KEY_IS_NEED_STORE_OPEN             = "isNeedStoreOpen"
    private const val KEY_REF_TRAIL_ACTIVATED            = "refTrailActivated"
    private const val KEY_REF_TRAIL_ACTIVATE_DATE        = "refTrailActivatedDate"
    private const val KEY_REFERRER_LINK_ID               = "referrerLinkId"
    private const val KEY_REFERRER_ID                    = "referrerId"
    private const val KEY_ADJUSTMENT_TIP_ENABLED         = "adjustmentsTipEnabled"
    private const val KEY_WALK_THROUGH_STEP_DATA         = "walkthroughStepsData"
    private const val KEY_SHOW_RAITING_DIALOG            = "showRaitingDialog"
    private const val KEY_THX_FOR_STORE_CHANGE_TEXT      = "tnxForStoreChangeText"

    /**
     * Reads true when the key is absent, as adjustmentsTipEnabled and tnxForStoreChangeText also
     * do, while the other plain Boolean flags default to false.
     */
    var tiltTipEnabled : Boolean
        get() = Hawk.get(KEY_TILT_TIP_ENABLED, true)
            set(enabled) {
                Hawk.put(KEY_TILT_TIP_ENABLED, enabled)
            }

    var isFirstRunApp : Boolean
            get() = Hawk.get(KEY_FIRST_RUN_APP, false)
            set(isFirst) {
                Hawk.put(KEY_FIRST_RUN_APP, isFirst)
            }

    var exampleProjectAdded : Boolean
        get() = Hawk.get(KEY_EXAMPLE_PROJECT_ADDED, false)
        set(addedDate) {
            Hawk.put(KEY_EXAMPLE_PROJECT_ADDED, addedDate)
        }

    var isWelcomeStepProceeded : Boolean
        get() = Hawk.get(KEY_IS_WELCOME_STEP_PROCEEDED, false)
            set(value) {
                Hawk.put(KEY_IS_WELCOME_STEP_PROCEEDED, value)
            }

    var isWhatsnewStepProceeded : Boolean
        get() = Hawk.get(KEY_IS_WHATS_NEW_PROCEEDED, false)
        set(value) {
            Hawk.put(KEY_IS_WHATS_NEW_PROCEEDED, value)
        }

    var isNeedStoreOpen : Boolean
        get() = Hawk.get(KEY_IS_NEED_STORE_OPEN, false)
            set(value) {
                Hawk.put(KEY_IS_NEED_STORE_OPEN, value)
            }

    @JvmStatic
    var refTrailActivated : Boolean
        get() = Hawk.get(KEY_REF_TRAIL_ACTIVATED, false)
            set(value) {
                Hawk.put(KEY_REF_TRAIL_ACTIVATED, value)
            }

    /**
     * Goes through the two property setters, so the flag and then the date are written to Hawk as
     * separate operations.
     */
    fun disableTrialReferrerLink() {
        refTrailActivated = false
        refTrailActivatedDate = null
    }

    /**
     * Reads null when no date has been stored.
     */
    var refTrailActivatedDate : Long?
        get() = Hawk.get<Long?>(KEY_REF_TRAIL_ACTIVATE_DATE, null)
        set(value) {
            Hawk.put(KEY_REF_TRAIL_ACTIVATE_DATE, value)
        }

    var referrerLinkId : String
        get() = Hawk.get(KEY_REFERRER_LINK_ID, "")
        set(value) {
            Hawk.put(KEY_REFERRER_LINK_ID, value)
        }

    @JvmStatic
    var referrerId : String
        get() = Hawk.get(KEY_REFERRER_ID, "")
        set(value) {
            Hawk.put(KEY_REFERRER_ID, value)
        }

    var adjustmentsTipEnabled : Boolean
        get() = Hawk.get(KEY_ADJUSTMENT_TIP_ENABLED, true)
            set(enabled) {
                Hawk.put(KEY_ADJUSTMENT_TIP_ENABLED, enabled)
            }

    /**
     * The getter returns the stored object or a new all-false WalkthroughStepsData, and changing a
     * field on that object saves nothing until the whole object is assigned back through this
     * setter.
     */
    var walkThroughStepsData : WalkthroughStepsData
        get() = Hawk.get(KEY_WALK_THROUGH_STEP_DATA, WalkthroughStepsData())
        set(value) {
            Hawk.put(KEY_WALK_THROUGH_STEP_DATA, value)
        }

    /**
     * Has three states: null means no value has been stored yet, which is distinct from an
     * explicit true or false.
     */
    var showRatingDialog : Boolean?
        get() = Hawk.get(KEY_SHOW_RAITING_DIALOG, null)
            set(value){
                Hawk.put(KEY_SHOW_RAITING_DIALOG, value)
            }

    var tnxForStoreChangeText : Boolean
        get() = Hawk.get(KEY_THX_FOR_STORE_CHANGE_TEXT, true)
        set(value){
            Hawk.put(KEY_THX_FOR_STORE_CHANGE_TEXT, value)
        }
}
