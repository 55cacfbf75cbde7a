/*
 * Shows a four-page full-screen walkthrough in a ViewPager, where each page is a WhatsNewFragment
 * built from one text and drawable pair in pagesData. When the page changes, a listener shows or
 * hides the back and skip buttons and sets the next button's label by page index. The button
 * handlers move the pager one step or finish the screen. Finishing, by skip or by next on the last
 * page, marks the walkthrough as done in AppStore, brings HomeActivity to the front and closes
 * this activity.
 */
package com.qualavan.lifelapse.view.activities.whatsnew

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.base.mvp.BaseActivity2
import com.qualavan.lifelapse.model.store.AppStore
import com.qualavan.lifelapse.tools.ext.safeClick
import com.qualavan.lifelapse.tools.ext.startActivityReorderedToFront
import com.qualavan.lifelapse.view.activities.academy.HomeActivity
import com.qualavan.lifelapse.view.activities.welcome.WelcomeVm
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_whatsnew.*

class WhatsNewActivity : BaseActivity2() {

    // Holds the safeClick subscriptions of all three buttons until onDestroy disposes them.
    private val compositeDisposable = CompositeDisposable()

    private lateinit var vm: WelcomeVm

    // Holds each page's text and image, indexed by pager position, so its order decides which
    // button layout each index gets.
    private lateinit var pagesData: ArrayList<Pair<String, Int>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_whatsnew)
        setLoadLayout()

        vm = getViewModel(WelcomeVm::class.java)

        pagesData = arrayListOf(
            Pair(getString(R.string.whatsnew_text_1), R.drawable.whatsnew_1),
            Pair(getString(R.string.whatsnew_text_2), R.drawable.whatsnew_hi_2),
            Pair(getString(R.string.whatsnew_text_3), R.drawable.whatsnew_hi_3),
            Pair(getString(R.string.whatsnew_text_4), R.drawable.whatsnew_hi_4)
        )

        supportActionBar?.hide()

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed, and the
        // other pages the adapter keeps stay at STARTED.
        val pagerAdapter = object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): WhatsNewFragment {
                return WhatsNewFragment.newInstance(pagesData[position])
            }

            override fun getCount(): Int {
                // This must equal pagesData.size, because getItem indexes that list directly; it
                // also matches the indices 0 to 3 handled in onPageSelected.
                return 4
            }

        }
        whatsnew_viewpager.adapter = pagerAdapter

        whatsnew_viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            // This is not called for the page shown at first, so these branches only take effect
            // after a swipe or a button move.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        btn_back_whatsnew.visibility = View.GONE
                        btn_skip_whatsnew.visibility = View.VISIBLE
                        btn_next_whatsnew.text = getString(R.string.next)
                    }
                    1, 2 -> {
                        btn_back_whatsnew.visibility = View.VISIBLE
                        btn_skip_whatsnew.visibility = View.VISIBLE
                        btn_next_whatsnew.text = getString(R.string.next)
                    }
                    3 -> {
                        btn_back_whatsnew.visibility = View.VISIBLE
                        btn_skip_whatsnew.visibility = View.GONE
                        btn_next_whatsnew.text = getString(R.string.start_creating)
                    }
                }
            }

        })

        dots_whatsnew.setupWithViewPager(whatsnew_viewpager, true)

        btn_next_whatsnew.safeClick(compositeDisposable) {
            goNextPage()
        }

        btn_back_whatsnew.safeClick(compositeDisposable) {
            goPreviousPage()
        }

        btn_skip_whatsnew.safeClick(compositeDisposable) {
            finishThis()
        }
    }

    private fun goPreviousPage() {
        val idx = whatsnew_viewpager.currentItem
        // Back moves one page earlier for indices 1 to 3; on page 0 it does nothing.
        if (idx == 1 || idx == 2 || idx == 3) {
            whatsnew_viewpager.setCurrentItem(idx - 1, true)
        }
    }

    private fun goNextPage() {
        val idx = whatsnew_viewpager.currentItem
        // For example, on index 2 next moves to page 3, while on index 3 it finishes the
        // walkthrough instead of advancing.
        when (idx) {
            0, 1, 2 -> {
                whatsnew_viewpager.setCurrentItem(idx + 1, true)
            }
            else -> {
                finishThis()
            }
        }
    }

    private fun finishThis() {
        // Records that the walkthrough was completed or skipped; both paths end here.
        AppStore.isWhatsnewStepProceeded = true
        startActivityReorderedToFront(HomeActivity::class.java)
        finish()
    }


    override fun onDestroy() {
        // The click subscriptions hold references to this activity's views, so they are released
        // before the base teardown.
        compositeDisposable.dispose()
        super.onDestroy()
    }
}
