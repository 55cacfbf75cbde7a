/*
 * Base presenter for activities that keeps shared screen state: a one-shot click guard, permission
 * bookkeeping, and the current dialog. The click flag is re-armed on resume, after a toast and
 * when a dialog closes. checkPermission records permissions that are already granted and asks the
 * view for the rest; getGrantedPermission merges the answers and reports the totals to the view. A
 * dialog made by createInfoDialog stays in dialogManager, is shown again on each onResume, and is
 * dropped on dismissal. The nested View opens a store page or a URL in a given app, and uses
 * openChromeTab when that cannot be started.
 */
package com.qualavan.lifelapse.base.mvp

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.content.ContextCompat
import com.qualavan.lifelapse.model.entities.DialogType
import com.qualavan.lifelapse.model.managers.DialogManager
import com.qualavan.lifelapse.model.store.sp.ReviewSharedPreferences
import io.reactivex.processors.PublishProcessor

abstract class BaseActivityPresenterImpl<T : BaseActivityPresenter.View> : BasePresenterImpl<T>(),
    BaseActivityPresenter<T>, DialogManager.DialogCallback {
    protected var dialogManager: DialogManager? = null
    /**
     * Emits 0 on each onStop, so subclasses can react when the screen stops.
     */
    protected var stopSubscribePublisher: PublishProcessor<Int> = PublishProcessor.create()
    /**
     * Neither list is cleared in this class, so repeated checks add duplicate entries;
     * permissionsWereGranted only tests membership, so duplicates do not change its answer.
     */
    private val permissionsRequested = ArrayList<String>()
    private val permissionsGranted = ArrayList<String>()
    private var isBtnNotClicked = true

    override fun setBtnNotClicked(isBtnNotClicked: Boolean) {
        this.isBtnNotClicked = isBtnNotClicked
    }

    // Returns true only once until the flag is reset, guarding against repeated clicks
    override fun isBtnNotClicked(): Boolean {
        if (isBtnNotClicked) {
            isBtnNotClicked = false
            return true
        }
        return false
    }

    override fun showToast(context: Context, stringResId: Int, duration: Int) {
        super.showToast(context, stringResId, duration)
        // Re-arms the click guard so the user can act again after the toast.
        resetBtnNotClickedFlag()
    }

    override fun resetBtnNotClickedFlag() {
        setBtnNotClicked(true)
    }

    override fun checkPermission(context: Context, permissions: Array<String>) {
        val notGrantedPermissions = ArrayList<String>()
        for (permission in permissions) {
            val permGranted: Int = ContextCompat.checkSelfPermission(context, permission)

            // Already-granted permissions skip the request but are still recorded as both
            // requested and granted.
            if (permGranted != PackageManager.PERMISSION_GRANTED) {
                notGrantedPermissions.add(permission)
            } else {
                permissionsRequested.add(permission)
                permissionsGranted.add(permission)
            }
        }

        if (notGrantedPermissions.size > 0) {
            // Only the missing permissions are requested; the result comes back through
            // getGrantedPermission.
            view?.requestPermission(notGrantedPermissions.toTypedArray())
        } else {
            // When all are granted, the empty list is filled with the full input and passed as
            // both arguments, e.g. [CAMERA] gives permissionsGranted([CAMERA], [CAMERA]), not the
            // accumulated lists.
            notGrantedPermissions.addAll(permissions.toList())
            view?.permissionsGranted(notGrantedPermissions, notGrantedPermissions)
        }
    }

    /**
     * grantResults is read by the same index as permissions, so both arrays must have the same
     * length.
     */
    override fun getGrantedPermission(permissions: Array<out String>, grantResults: IntArray) {
        for (i in permissions.indices) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                permissionsGranted.add(permissions[i])
            }
        }
        permissionsRequested.addAll(permissions.toList())
        // Reports the accumulated lists, including entries recorded earlier by checkPermission.
        view?.permissionsGranted(permissionsRequested, permissionsGranted)
    }

    override fun onStart() {}

    override fun onResume() {
        resetBtnNotClickedFlag()
        // Shows the stored dialog again if one has not been dismissed.
        showDialog()
    }

    override fun onStop() {
        stopSubscribePublisher.onNext(0)
    }

    override fun showDialog() {
        dialogManager?.showDialog()
    }

    override fun dismissDialog() {
        dialogManager?.dismissDialog()
        // Clearing the reference stops onResume from showing this dialog again.
        dialogManager = null
    }

    /**
     * Called after the dialog closes itself, so it only drops the reference and re-arms clicks.
     */
    override fun dismissed() {
        resetBtnNotClickedFlag()
        dialogManager = null
    }

    override fun positiveClicked(context: Context, type: DialogType) {}

    override fun positiveClicked(editTextValue: String, type: DialogType) {}

    override fun negativeClicked(context: Context, type: DialogType) {}

    override fun neutralClicked(context: Context, type: DialogType) {}

    protected fun reviewNegativeClicked(context: Context) {
        ReviewSharedPreferences.setReviewStatus(context, ReviewSharedPreferences.PARAM_REVIEW_STATUS_NEVER)
    }

    protected fun reviewNeutralClicked(context: Context) {
        ReviewSharedPreferences.setReviewStatus(context, ReviewSharedPreferences.PARAM_REVIEW_STATUS_REMIND)
        ReviewSharedPreferences.setReviewLastDate(context, System.currentTimeMillis())
    }

    override fun createInfoDialog(context: Context, titleRes: Int, msg: Any, positiveRes: Int) {
        dialogManager = DialogManager()
        // msg must be a String or an Int string resource; any other type fails the cast with
        // ClassCastException.
        dialogManager?.createDialog(context, DialogType.INFO, this,
                context.getString(titleRes),
                if (msg is String) msg else context.getString(msg as Int),
                positiveRes, -1, -1)
    }

    /**
     * Returns true for an empty array, and false if any entry was never recorded as granted.
     */
    override fun permissionsWereGranted(permissions: Array<String>): Boolean {
        for (perm in permissions) {
            if (!permissionsGranted.contains(perm)) {
                return false
            }
        }
        return true
    }

    interface View : BaseActivityPresenter.View {
        fun showRatePage(context: Context) {
            // The review status is saved before the launch, so it is kept even if the fallback is
            // used.
            ReviewSharedPreferences.setRateWasSet(context)
            ReviewSharedPreferences.setReviewStatus(context, ReviewSharedPreferences.PARAM_REVIEW_STATUS_REVIEWED)
            val marketIntent = Intent(Intent.ACTION_VIEW)
            marketIntent.data = Uri.parse("market://details?id=com.lifelapse")
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
            try {
                // If no activity handles the market URI, the exception sends the user to the web
                // store page.
                baseViewStartActivity(marketIntent, -1)
            } catch (error: ActivityNotFoundException) {
                openChromeTab("https://play.google.com/store/apps/details?id=com.lifelapse")
            }
        }

        fun showUrlInApp(context: Context, commonUrl: String, additionalUrl: String, appPackage: String) {
            val url = Uri.parse(commonUrl)
            val intent = Intent(Intent.ACTION_VIEW, url)
            intent.setPackage(appPackage)
            // Checks that the intent resolves in appPackage before starting it; if not,
            // additionalUrl opens through openChromeTab.
            if (isIntentAvailable(context, intent)) {
                baseViewStartActivity(intent, -1)
            } else {
                openChromeTab(additionalUrl)
            }
        }

        private fun isIntentAvailable(context: Context, intent: Intent): Boolean {
            val packageManager = context.packageManager
            // Only activities matching the default category count, so a non-empty list means the
            // start can resolve.
            val list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            return list.size > 0
        }
    }

}
