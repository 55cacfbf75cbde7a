/*
 * Runs a full-screen onboarding pager of four pages with tab dots, then opens the store and, once
 * the store returns, the home screen. onCreate builds the page data, installs a pager adapter and
 * subscribes to the store unlock status. A non-LOCK status turns on pro mode, marks the third page
 * and installs a new adapter, which drops the fourth page. Selecting the fourth dot without a
 * pending referral opens the store after a short delay. Outside pro mode with a referral, the
 * fourth page shows the referral fragment instead and paging is locked.
 */
package com.qualavan.lifelapse.view.activities.welcome

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentStatePagerAdapter
import com.google.android.material.tabs.TabLayout
import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.base.mvp.BaseActivity2
import com.qualavan.lifelapse.base.mvp.BaseVm
import com.qualavan.lifelapse.model.entities.StoreStatus
import com.qualavan.lifelapse.model.managers.StoreManager
import com.qualavan.lifelapse.model.store.AppStore
import com.qualavan.lifelapse.tools.ext.postDelay
import com.qualavan.lifelapse.view.activities.academy.HomeActivity
import com.qualavan.lifelapse.view.activities.store.StoreActivity
import com.qualavan.lifelapse.view.activities.welcome.custom.WelcomeViewPager
import com.qualavan.lifelapse.view.activities.welcome.fragments.WelcomeFragment
import com.qualavan.lifelapse.view.activities.welcome.fragments.WelcomeReferFrag
import dagger.android.support.DaggerFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_welcome.*
import timber.log.Timber

class WelcomeActivity : BaseActivity2(), WelcomeViewPager.OnSwipeOutListener {
    var isProVersion = false
    private lateinit var vm: WelcomeVm
    override fun interceptViewModelForFragment(): BaseVm? {
        return vm
    }

    /**
     * True only when a referrer id is stored and no referral trial date is set; lazy, so it is
     * read once per activity instance and later AppStore changes are not seen.
     */
    val hasRefer: Boolean by lazy {
        AppStore.referrerId.isNotEmpty() && AppStore.refTrailActivatedDate == null
    }

    /**
     * Page data in pager order: index 2 is replaced once the store is unlocked, and index 3 is the
     * last page with empty texts.
     */
    private lateinit var data: ArrayList<WelcomeFragment.WelcomeData>

    private var storeDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        setLoadLayout()
        vm = getViewModel(WelcomeVm::class.java)
        data = arrayListOf(
            WelcomeFragment.WelcomeData(
                getString(R.string.onboarding_title_1),
                getString(R.string.onboarding_text_1),
                false
            ),
            WelcomeFragment.WelcomeData(
                getString(R.string.onboarding_title_2),
                getString(R.string.onboarding_text_2),
                false
            ),
            WelcomeFragment.WelcomeData(
                getString(R.string.onboarding_title_3),
                getString(R.string.onboarding_text_3),
                isProVersion
            ),
            WelcomeFragment.WelcomeData(
                "",
                "",
                false
            )
        )
        // Declared before the subscription so both the success and error lambdas can dispose it
        // after the first status or error.
        var disposable: Disposable? = null
        disposable = StoreManager.checkStoreIsUnlocked()
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ status: StoreStatus ->
                Timber.i("Store status: welcome fragment  - ${status.name}")
                // Any status other than LOCK counts as unlocked.
                if (status != StoreStatus.LOCK) {
                    isProVersion = true
                    data[2] = WelcomeFragment.WelcomeData(
                        getString(R.string.onboarding_title_3),
                        getString(R.string.onboarding_text_3),
                        true
                    )

                    // A fresh adapter is needed so getCount drops from 4 to 3 and getItem reads
                    // the replaced data[2].
                    viewPager.adapter = fragmentStatePagerAdapter()
                    viewPager.adapter?.notifyDataSetChanged()
                }
                disposable?.dispose()
            }) { disposable?.dispose() }
        storeDisposable = disposable
        supportActionBar?.hide()
        viewPager.adapter = fragmentStatePagerAdapter()
        viewPager.setOnSwipeOutListener(this)

        // With at most four pages and a limit of 3, every page stays created once the pager is
        // shown.
        viewPager.offscreenPageLimit = 3
        dots.setupWithViewPager(viewPager, true)

        dots.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Position 3 is the fourth page; without a referral it hands off to the store
                // instead of being read. In pro mode the tabs follow the three-page adapter, so
                // position 3 cannot be selected.
                if (tab!!.position == 3 && !hasRefer) {
                    postDelay(100) {
                        AppStore.isWelcomeStepProceeded = true
                        val intent = StoreActivity.newIntent(this@WelcomeActivity , 0,true)

                        // Whatever result this request returns is handled in onActivityResult,
                        // which moves on to HomeActivity.
                        startActivityForResult(intent, StoreActivity.REQUEST_CODE_FOR_OPEN_STORE)
                    }
                    return
                }

                if (tab.position == 3) {
                    // With a referral, swiping is turned off so the user stays on the referral
                    // page.
                    viewPager.isPagingEnabled = false
                }

                // data.size - 1 is 3, so only the fourth tab gets the last-page background.
                updateBackground(tab.position == data.size - 1)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }
        })
        vm.loading.observe(this, { showLoading(it) })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code for the store request, a cancel included, leads to HomeActivity and
        // closes this screen.
        if (requestCode == StoreActivity.REQUEST_CODE_FOR_OPEN_STORE) {
            val intent = Intent(this, HomeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            startActivity(intent)
            finish()
        }
    }

    private fun fragmentStatePagerAdapter(): FragmentStatePagerAdapter {
        return object : FragmentStatePagerAdapter(
            supportFragmentManager,
            FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
            override fun getItem(position: Int): DaggerFragment {
                // In pro mode getCount is 3, so positions 0 to 2 all map to plain WelcomeFragment
                // pages.
                return if (isProVersion) {
                    WelcomeFragment.newInstance(data[position])
                } else {
                    // Only the fourth page can become the referral fragment.
                    if (position == 3) {
                        if (hasRefer) {
                            WelcomeReferFrag.newInstance()
                        } else {
                            WelcomeFragment.newInstance(data[position])
                        }
                    } else {
                        WelcomeFragment.newInstance(data[position])
                    }
                }
            }

            // The pro version hides the last page
            override fun getCount(): Int {
                // For example, four data entries give four pages normally and three in pro mode.
                return if (isProVersion) data.size - 1 else data.size
            }
        }
    }

    fun updateBackground(isLastTab: Boolean = false) {

        // On the last tab a referral hides the video and uses keppel, while the non-referral case
        // only switches to fire_bush and leaves the video visibility as it was. Every other tab
        // shows the video again on white.
        if (isLastTab) {
            if (hasRefer) {
                videoLayout.visibility = View.GONE
                lot_main.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.keppel))
            } else {
                lot_main.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.fire_bush))
            }
        } else {
            videoLayout.visibility = View.VISIBLE
            lot_main.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.white))
        }

    }

    override fun onDestroy() {
        // Cancels the store status check if it is still running when the activity is destroyed.
        storeDisposable?.dispose()
        super.onDestroy()
    }

    override fun onSwipeLast(currentItem: Int) {
        showLastFrame()
    }

    private fun showLastFrame() {

    }

    // Back navigation is disabled on the welcome screen
    override fun onBackPressed() {

    }
}
