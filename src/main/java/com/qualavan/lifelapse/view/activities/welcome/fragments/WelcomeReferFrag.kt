/*
 * Shows the referral congratulations step of the welcome flow: a list of free program features and
 * a Continue button. Tapping Continue sends the stored referrer id, link id and the device's
 * Android ID to FirebaseStoreObject.incrementCountReferralCode. It saves the boolean result in
 * AppStore and then opens HomeActivity, showing an alert dialog first if the result is false or
 * the call fails. The adapter pulls its rows back through the delegate callback, and the list
 * container is resized to four item heights after view creation and on every resume.
 */
package com.qualavan.lifelapse.view.activities.welcome.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qualavan.lifelapse.MainApplication
import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.base.mvp.BaseActivity2
import com.qualavan.lifelapse.base.mvp.withLoading
import com.qualavan.lifelapse.model.store.AppStore
import com.qualavan.lifelapse.model.store.db.FirebaseStoreObject
import com.qualavan.lifelapse.tools.EHelper
import com.qualavan.lifelapse.tools.ext.postDelay
import com.qualavan.lifelapse.tools.ext.setHeight
import com.qualavan.lifelapse.tools.ext.startActivityReorderedToFront
import com.qualavan.lifelapse.view.activities.academy.HomeActivity
import com.qualavan.lifelapse.view.activities.store.ProgramFeature
import com.qualavan.lifelapse.view.activities.store.StoreActivity
import com.qualavan.lifelapse.view.activities.welcome.WelcomeVm
import com.qualavan.lifelapse.view.activities.welcome.custom.RFeaturesWelcomeAdapter
import dagger.android.support.DaggerFragment
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Date

class WelcomeReferFrag: DaggerFragment(), RFeaturesWelcomeAdapter.RFeaturesWelcomeAdapterDelegate {
    companion object {
        fun newInstance() = WelcomeReferFrag()
    }

    private lateinit var eHelper: EHelper
    /**
     * Resolved lazily from the app mediator using the host activity, so the host must be a
     * BaseActivity2 or the cast throws on first access.
     */
    val vm by lazy { MainApplication.appComponent.appMediator.interceptVm(activity as BaseActivity2, WelcomeVm::class.java) as WelcomeVm }
    private lateinit var adapter: RFeaturesWelcomeAdapter

    /**
     * Holds the referral subscription so onDestroy can dispose it.
     */
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        eHelper = EHelper(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_refer_congrat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.buttonContinue).setOnClickListener {
            val refereeUserId = AppStore.referrerId
            val linkId = AppStore.referrerLinkId
            val deviceId = Settings.Secure.getString(
                activity?.contentResolver,
                Settings.Secure.ANDROID_ID
            )

            // The network work runs on the io scheduler and results come back on the main thread,
            // because the handlers show dialogs and start activities.
            disposable = FirebaseStoreObject.incrementCountReferralCode(
                refereeUserId, deviceId, linkId
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .withLoading(vm)
                .subscribe({
                    // store data
                    AppStore.isWelcomeStepProceeded = true
                    // The result and the current epoch millis are stored even when the result is
                    // false, so the date records the time of the attempt, not only a successful
                    // activation.
                    AppStore.refTrailActivated = it
                    AppStore.refTrailActivatedDate = Date().time

                    if (it) {
                        nextActivity()
                    } else {
                        // Navigation is deferred to the dismiss listener; if createAlertDialog
                        // returns null, nothing is shown and this path never reaches nextActivity.
                        val dlg = eHelper.createAlertDialog("",getString(R.string.refeal_experated), dismissListener = DialogInterface.OnDismissListener {
                            nextActivity()
                        })
                        dlg?.show()
                    }
                }, {

                    // On error, AppStore is left untouched, but the user still reaches
                    // HomeActivity once the dialog is dismissed.
                    val dlg = eHelper.createAlertDialog("",getString(R.string.shop_screen_get_sku_failure_msg), dismissListener = DialogInterface.OnDismissListener {
                        nextActivity()
                    })
                    dlg?.show()
                })

        }

        requireView().findViewById<RecyclerView>(R.id.listCongrats).let {
            it.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

            // The fragment is the adapter's delegate, so rows come from
            // onProgramFeaturesDataRequested.
            adapter =
                RFeaturesWelcomeAdapter(this)

            it.adapter = adapter
        }

        // Height is read 10 ms later rather than immediately, giving the list time to bind rows
        // first; with itemHeight 120 the container becomes 480, fitting four rows.
        postDelay(10) {
            val height = adapter.itemHeight
            requireView().findViewById<ConstraintLayout>(R.id.constraintLayout2).setHeight(height * 4)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the four-row height each time the fragment resumes.
        postDelay(10) {
            val height = adapter.itemHeight
            requireView().findViewById<ConstraintLayout>(R.id.constraintLayout2).setHeight(height * 4)
        }
    }

    override fun onDestroy() {
        // Stops a pending referral callback from touching a destroyed fragment.
        disposable?.dispose()
        super.onDestroy()
    }

    private fun nextActivity() {
        context?.startActivityReorderedToFront(HomeActivity::class.java)
        // Finishing the host removes the welcome screens from the back stack.
        activity?.finish()
    }

    /**
     * Sorts ascending by order into a new list, leaving the shared freeProgramFeatures unchanged.
     */
    override fun onProgramFeaturesDataRequested(): List<ProgramFeature> = StoreActivity.freeProgramFeatures
        .sortedBy { it.order }
}
