/*
 * Gives activities shared behaviour: keyboard hiding, up navigation handled as back, fragment
 * replacement, a loading overlay, view-model lookup and a rating dialog. View models come from the
 * application's AppMediator and are scoped to this activity. On resume, the rating dialog is
 * offered while AppStore allows it, except on the splash and image-selection screens, and its
 * callback clears that flag.
 */
package com.qualavan.lifelapse.base.mvp

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.qualavan.lifelapse.MainApplication
import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.model.store.AppStore
import com.qualavan.lifelapse.tools.utils.HideSoftKeyboard
import com.qualavan.lifelapse.view.RateDialog
import com.qualavan.lifelapse.view.activities.ImagesSelectActivity
import com.qualavan.lifelapse.view.activities.SplashActivity

@Deprecated(message = "Class will be removed soon. Use BaseMvpActivity", replaceWith = ReplaceWith(expression = "DaggerAppCompatActivity", imports = []))
abstract class BaseActivity2 : AppCompatActivity() {

    var idFragmentView = 0
    var onFragmentChangeListener: (() -> Unit)? = null

    fun onSoftKeyboardHide() {
        val view = window.decorView.findViewById<View>(android.R.id.content)
        HideSoftKeyboard.softHide(view, this)
    }

    fun displayBackButton(display: Boolean = true) {
        supportActionBar?.setDisplayHomeAsUpEnabled(display)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Replace current fragment
     * @param layout - frameLayout for fragment
     * @param fragment - main fragment
     */
    fun replaceFragment(layout: Int, fragment: Fragment) {
        val trans = supportFragmentManager.beginTransaction()
        trans.replace(layout, fragment)
        // commit runs the replacement asynchronously and throws if it is called after the activity
        // state has been saved.
        trans.commit()
    }

    /**
     * This is read when the activity is constructed, so MainApplication.appComponent must already
     * be built by then.
     */
    private val appManager = MainApplication.appComponent.appMediator

    fun <T : BaseVm> getViewModel(clazz: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return appManager.interceptVm(this, clazz) as T
    }

    /**
     * Override for intercept fragment vms
     */
    open fun interceptViewModelForFragment(): BaseVm? {
        return null
    }

    fun setLoadLayout() {
        // The overlay is added to the decor root so it covers the whole window, then hidden until
        // showLoading(true) is called.
        val group = window.decorView.rootView as ViewGroup
        val view = View.inflate(this, R.layout.custom_load, null)
        group.addView(view)
        // Swallow touches so nothing underneath the loading overlay reacts
        view.setOnTouchListener { _, _ -> true }
        showLoading(false)
    }


    fun showLoading(show: Boolean) {
        // This throws if setLoadLayout has not added the lot_load view yet, because findViewById
        // then returns null.
        findViewById<ConstraintLayout>(R.id.lot_load).visibility = when(show) {
            true -> View.VISIBLE
            else -> View.GONE
        }
    }

    //RATING DIALOG
    private var rateDialog: RateDialog? = null

    override fun onResume() {
        super.onResume()
        // A non-null rateDialog stops a second dialog from being built on later resumes of the
        // same activity instance.
        if(AppStore.showRatingDialog == true &&
            rateDialog == null && !(this is SplashActivity || this is ImagesSelectActivity)) {
            rateDialog = RateDialog(this) {
                AppStore.showRatingDialog = false
            }
            rateDialog?.show()
        }
    }
}
