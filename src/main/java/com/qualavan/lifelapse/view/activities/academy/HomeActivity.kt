/*
 * Runs the main screen: four tab fragments in a pager that cannot be swiped, a bottom row of icons
 * that switch between them, and the handlers those fragments and the presenter call for links,
 * projects, feedback, billing and guided tips. Tab indices 0 to 3 follow the order of
 * fragmentList, and showFragment, onPageSelected, onBackPressed and reflectPurchaseOnStoreFrag all
 * rely on that order. Billing state comes back through a listener that is built in onCreate and
 * registered again in every onResume. The walkthrough tips read and write step flags on
 * AppStore.walkThroughStepsData, and the tipShown flag stops two tip overlays from being started
 * at once.
 */
package com.qualavan.lifelapse.view.activities.academy

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.takusemba.spotlight.OnSpotlightStateChangedListener
import com.takusemba.spotlight.Spotlight
import com.takusemba.spotlight.target.CustomTarget
import com.tbruyelle.rxpermissions2.RxPermissions
import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.base.mvp.BaseMvpActivity
import com.qualavan.lifelapse.model.managers.BillingManager
import com.bumptech.glide.Glide as GlideApp
import com.qualavan.lifelapse.model.store.AppStore
import com.qualavan.lifelapse.model.store.sp.ReviewSharedPreferences
import com.qualavan.lifelapse.tools.SpotlightHelper
import com.qualavan.lifelapse.tools.getWindowsHeight
import com.qualavan.lifelapse.tools.ext.postDelay
import com.qualavan.lifelapse.tools.ext.safeClick
import com.qualavan.lifelapse.tools.view_tools.ViewTools
import com.qualavan.lifelapse.view.activities.ProjectItemsActivity
import com.qualavan.lifelapse.view.activities.academy.custom.LogHelper
import com.qualavan.lifelapse.view.activities.academy.custom.SwipeLockableViewPager
import com.qualavan.lifelapse.view.activities.academy.fragments.AcademyFragment
import com.qualavan.lifelapse.view.activities.academy.fragments.ProjectsFragment
import com.qualavan.lifelapse.view.activities.academy.fragments.SettingsFragment
import com.qualavan.lifelapse.view.activities.academy.fragments.StoreFragment
import com.qualavan.lifelapse.view.activities.photoeditor.PhotoEditorActivity
import com.qualavan.lifelapse.view.activities.store.StoreActivity

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.activity_home.*

class HomeActivity : BaseMvpActivity<HomePresenter>(), HomePresenter.View,
    AcademyFragment.OnFragmentInteractionListener,
    StoreFragment.OnFragmentInteractionListener,
    ProjectsFragment.OnFragmentInteractionListener,
    SettingsFragment.OnFragmentInteractionListener {

    // Holds the intent extra key that callers set to open this screen on the projects tab.
    companion object {

        /**
         * When this extra is true, onCreate selects page 2. When it is missing, the default false
         * selects page 0.
         */
        const val PARAM_OPENING_PROJECTS_FRAGMENT = "ProjectsFragmentOpening"
    }

    // The same view as fragmentHolder, assigned in initViewPager. It must not be read before
    // onCreate has called that method.
    private lateinit var pager: SwipeLockableViewPager
    // Serves the fixed fragmentList entries by position.
    private lateinit var pagerAdapter: FragmentPagerAdapter

    // Built at the end of onCreate and handed to BillingManager in each onResume, so it is set
    // before its first use.
    private lateinit var billingUpdateListener: BillingManager.BillingUpdateListener

    // Holds the overlay currently shown, whether it came from ProjectsFragment or from this
    // activity's own target list. It stays null until showTips finds something to show.
    private var spotlight: Spotlight? = null
    // Is true while an overlay is running, and showTips returns at once while it is set. The
    // onEnded listener and a failed fragment lookup set it back to false.
    var tipShown = false

    // Is built with this activity when the field is initialised, and every tip target and overlay
    // is created through it.
    private val spotlightHelper: SpotlightHelper = SpotlightHelper(this)

    // Collects the FAB click subscription and the permission requests from onFeedbackClicked, so
    // that onDestroy can end them all together.
    private val compositeDisposable = CompositeDisposable()

    // The index comments are the tab positions. Changing this order also changes which icon, back
    // behaviour and store refresh match each page.
    private val fragmentList = arrayListOf(
        AcademyFragment(),// 0
        StoreFragment.newInstance(),// 1
        ProjectsFragment.newInstance(),// 2
        SettingsFragment.newInstance()// 3
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        val iconMainSelectedColor =
            ContextCompat.getColor(applicationContext, R.color.bottom_item_menu_selected_color)

        // The pager and its listener must exist before the setCurrentItem calls below use pager.
        initViewPager(iconMainSelectedColor)

        // The first tab is tinted by hand because selecting page 0 on a pager that is already at 0
        // does not report a page change, so onPageSelected would not tint it.
        iconAcademy.setColorFilter(iconMainSelectedColor)

        // safeClick receives compositeDisposable, which lets the subscription it creates be ended
        // in onDestroy.
        fabAddNewProject.safeClick(compositeDisposable) { createNewProject() }

        iconAcademy.setOnClickListener { view -> changeFrame(view) }
        iconStore.setOnClickListener { view -> changeFrame(view) }
        iconProjects.setOnClickListener { view -> changeFrame(view) }
        iconSettings.setOnClickListener { view -> changeFrame(view) }

        // Only this extra decides the starting tab. Any other start opens the first tab.
        if (intent.getBooleanExtra(PARAM_OPENING_PROJECTS_FRAGMENT, false)) {
            pager.setCurrentItem(2, true)
        } else {
            pager.setCurrentItem(0, true)
        }

        // для открытия в HomeActivity сразу стора, при его активации
        if (AppStore.isNeedStoreOpen) {
            // The flag is cleared before the store opens, so the store opens once per request and
            // not again on a later onCreate.
            AppStore.isNeedStoreOpen = false
            onStoreClicked()
        }

        // Builds the billing listener only after the views exist, because its callbacks touch the
        // store tab and the presenter.
        implementBillingUpdateListener()
    }

    override fun onStart() {
        super.onStart()
        val walkTroughSteps = AppStore.walkThroughStepsData
        // Tips are offered here only after walkthrough step 5 is marked done. The 300 ms delay
        // lets the pager lay out its fragments before ProjectsFragment is looked up by tag.
        if (walkTroughSteps.step5) {
            postDelay(300) {
                showTips()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The listener is registered again on each resume, so billing updates reach this activity
        // after it comes back from another screen.
        BillingManager.billingUpdateListener = billingUpdateListener
        BillingManager.loadAndProcessPurchases() // который здесь проверит покупки при возврате сюда
        // Refreshes the store lock state on each resume, because a purchase may have finished
        // while this screen was not visible.
        checkStoreStatus()
    }

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        super.onActivityReenter(resultCode, data)
        // Only result code 100 from a returning shared-element transition triggers a fresh
        // purchase check.
        if (resultCode == 100) {
            BillingManager.loadAndProcessPurchases() // который здесь проверит покупки при возврате сюда
        }
    }

    // Is public and is also called from the billing listener and from page 0 selection, so that
    // each path gets the presenter's current store state.
    fun checkStoreStatus() {
        presenter.checkStoreIsUnlock()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the click and permission subscriptions after the screen is torn down.
        compositeDisposable.dispose()
    }

    /*** override для упрощения некоторых методов через presenter ************************************/
    override fun showRatePage(context: Context) {
        // Both review flags are stored before the launch is tried, so they stay set even when the
        // store app is missing and the web fallback runs instead.
        ReviewSharedPreferences.setRateWasSet(context)
        ReviewSharedPreferences.setReviewStatus(context, ReviewSharedPreferences.PARAM_REVIEW_STATUS_REVIEWED)

        val appPackageName = "com.lifelapse"
        val uri = Uri.parse("market://details?id=$appPackageName")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)

        // NO_HISTORY together with MULTIPLE_TASK and NEW_DOCUMENT opens the store page as a
        // separate document task that is not kept in history.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        // If no app handles the market scheme, the same package id opens as a web page in a Chrome
        // tab.
        try {
            baseViewStartActivity(goToMarket, -1)
        } catch (e: ActivityNotFoundException) {
            openChromeTab("https://play.google.com/store/apps/details?id=$appPackageName")
        }
    }

    // Opens commonUrl in the app named by appPackage when that app is installed, and otherwise
    // opens additionalUrl in a Chrome tab.
    override fun showUrlInApp(
        context: Context,
        commonUrl: String,
        additionalUrl: String,
        appPackage: String
    ) {
        val siteUrl = Uri.parse(commonUrl)
        val appIntent = Intent(Intent.ACTION_VIEW, siteUrl)
        // setPackage restricts the intent to that one app, so isIntentAvailable below checks for
        // that app and not for any browser.
        appIntent.setPackage(appPackage)

        if (isIntentAvailable(context, appIntent)) {
            baseViewStartActivity(appIntent, -1)
        } else {
            openChromeTab(additionalUrl)
        }
    }

    // Chooses the photo editor for photo projects and the project item list for everything else.
    // Both receive the same three extras.
    override fun openProject(
        context: Context,
        projectId: Long,
        name: String,
        isNew: Boolean,
        isPhotoProject: Boolean
    ) {
        val intent = Intent(
            context,
            if (isPhotoProject) PhotoEditorActivity::class.java else ProjectItemsActivity::class.java
        )
        // These extra keys are plain string literals, so the screen that reads them must use
        // exactly the same keys.
        intent.putExtra("BaseActivityProjectId", projectId)
        intent.putExtra("BaseActivityProjectName", name)
        intent.putExtra("BaseActivityProjectIsNew", isNew)
        // REORDER_TO_FRONT brings an existing instance of the target activity forward and does not
        // stack a new one.
        intent.flags = Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        // onActivityResult matches this request code and switches to the projects tab on return.
        startActivityForResult(intent, REQUEST_CODE_REQUEST_OPEN_PROJECTS_PAGE)
    }
    /********************************************************************* end of override block */

    /*** Navigation **********************************/
    override fun onBackPressed() {
        // Back from any tab other than the first returns to tab 0 first. Only a back press on tab
        // 0 leaves the activity.
        if (pager.currentItem != 0) {
            pager.setCurrentItem(0, true)
        } else {
            super.onBackPressed()
        }
    }

    override fun onReviewClicked() {
        // Like the other click handlers here, this acts only when presenter.isBtnNotClicked()
        // returns true, which protects against repeated taps.
        if (presenter.isBtnNotClicked()) showRatePage(this)
    }

    override fun onFacebookClicked() {
        if (presenter.isBtnNotClicked()) {
            val facebookCommonUrl = getString(R.string.facebook_common_url)
            val fbAdditionalUrl = getString(R.string.facebook_additional_url)
            // This package is hard-coded, while the Instagram handler reads its package from
            // resources.
            val facebookAppPackage = "com.facebook.katana"
            showUrlInApp(
                this,
                facebookCommonUrl,
                fbAdditionalUrl,
                facebookAppPackage
            )
        }
    }

    override fun onStoreClicked() {
        if (presenter.isBtnNotClicked()) {
            // Starts the store screen with argument 1 and the store request code, so its result
            // comes back through onActivityResult. That method only acts on the projects request
            // code.
            baseViewStartActivity(StoreActivity.newIntent(this, 1), StoreActivity.REQUEST_CODE_FOR_OPEN_STORE)
        }
    }

    override fun onInstagramClicked() {
        if (presenter.isBtnNotClicked()) {
            val instagramCommonUrl = getString(R.string.instagram_common_url)
            val instagramAdditionalUrl = getString(R.string.instagram_additional_url)
            val instagramAppPackage = getString(R.string.instagram_app_package)
            showUrlInApp(
                this,
                instagramCommonUrl,
                instagramAdditionalUrl,
                instagramAppPackage
            )
        }
    }

    override fun showModal(modal: BottomSheetDialogFragment) {
        modal.show(supportFragmentManager, "showModal")
    }

    // Starts the intent that the fragment built and plays the slide animation. Unlike the handlers
    // nearby, it has no double-click guard.
    override fun onToolsClicked(webIntent: Intent) {
        startActivity(webIntent)
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
    }

    override fun onTosClicked() {
        if (presenter.isBtnNotClicked()) {
            val chromeTOSUrl = getString(R.string.chrome_tab_tos_url)
            // The TOS and FAQ pages open in the in-app web view with their own screen titles, not
            // in an external browser.
            openWebView(chromeTOSUrl, R.string.web_view_screen_name_tos)
        }
    }

    override fun onFaqClicked() {
        if (presenter.isBtnNotClicked()) {
            val chromeFAQUrl = getString(R.string.chrome_tab_faq_url)
            openWebView(chromeFAQUrl, R.string.web_view_screen_name_faq)
        }
    }

    // Sends feedback by email with a collected log attached. This runs only after both storage
    // permissions are granted.
    override fun onFeedbackClicked() {
        if (presenter.isBtnNotClicked()) {
            // уточнить/открыть доступ к папке
            val permission = RxPermissions(this)
            // RxPermissions asks for both permissions together and emits a single true only when
            // all of them are granted.
            val disposable = permission.request(
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe {
                        // When the user denies, nothing more happens and no message is shown.
                        if (it) {
                            // LogHelper gathers the device info text and a uri to the log. The
                            // share builder then adds that uri as the attachment and the info as
                            // the body, followed by a trailing space.
                            LogHelper.collectInfo(
                                    context = applicationContext,
                                    onCollectLog = { info, uri ->
                                        ShareCompat.IntentBuilder.from(this)
                                                .setType("message/rfc822")
                                                .addEmailTo("support@mail.example")
                                                .setSubject(resources.getString(R.string.feedback))
                                                .addStream(uri) // attach log
                                                .setText(info + " ")
                                                .setChooserTitle(resources.getString(R.string.select_email_app))
                                                .startChooser()
                                    }
                            )
                        }
                    }
            // Is added to compositeDisposable, so a permission answer that arrives after onDestroy
            // is not delivered to this activity.
            compositeDisposable.add(disposable)
        }
    }

    override fun onProjectItemClicked(
        context: Context,
        itemId: Long,
        name: String,
        isPhotoProject: Boolean
    ) {
        if (presenter.isBtnNotClicked()) {
            // Projects opened from the list always pass isNew = false. A new project reaches
            // openProject through the presenter instead.
            openProject(context, itemId, name, false, isPhotoProject)
        }
    }

    override fun showVideo(path: String) {
        // Tries the app's own video scheme first. If no app handles it, the same id is opened as a
        // web watch URL.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + path))
        try {
            startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://www.youtube.com/watch?v=$path")
                )
            )
        }
        // The slide animation runs after whichever of the two launches succeeded.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
    }

    // Is not cached and asks the presenter each time it is read.
    override val statusIsPro: Boolean
        get() = presenter.checkIsPro()

    override fun clearGlideMemoryCache() {
        // Clears only Glide's memory cache. Disk-cached images are left untouched.
        GlideApp.get(this).clearMemory()
    }

    override fun onQuestionClicked() {
        val supportUrl = Uri.parse(getString(R.string.lifelapse_support_url))
        // Has no double-click guard and no fallback, unlike the link handlers above.
        startActivity(Intent(Intent.ACTION_VIEW, supportUrl))
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
    }
    /*************** end of Navigation block ********/

    /*** TAB ************************************************************************/
    /******** viewPager init ****************************************************************/
    private fun initViewPager(iconMainSelectedColor: Int) {
        pager = fragmentHolder
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible tab is resumed, while tabs
        // kept offscreen stay started but not resumed.
        pagerAdapter = object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment = fragmentList[position]
            override fun getCount(): Int = fragmentList.size
        }
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // default stub, nothing to do
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // default stub, nothing to do
            }

            // Every icon is reset to black before the chosen one is tinted, so exactly one icon is
            // highlighted after each page change.
            override fun onPageSelected(position: Int) {
                resetBottomNavIcons()

                when (position) {
                    1 -> { // магазин
                        iconStore.setColorFilter(iconMainSelectedColor)
                    }
                    2 -> {// список проектов
                        iconProjects.setColorFilter(iconMainSelectedColor)
                    }
                    3 -> {// вопросы
                        iconSettings.setColorFilter(iconMainSelectedColor)
                    }
                    else -> {
                        // Page 0 and any unexpected position fall through to this branch, which
                        // refreshes the store state and tints the first icon.
                        checkStoreStatus()
                        iconAcademy.setColorFilter(iconMainSelectedColor)
                    }
                }

                // Opening the projects tab schedules the tips after 300 ms, so that
                // ProjectsFragment is attached before showTips looks it up by tag.
                if (position == 2) {// список проектов
                    postDelay(300) {
                        showTips()
                    }
                }
            }
        })

        pager.adapter = pagerAdapter
        // With swiping turned off, tabs change only through the icons, back presses and code.
        pager.setSwipePagingEnabled(false) // не даем пейджеру прокручиваться
        // Keeps pages within two positions of the current one alive. From page 0 that is pages 0
        // to 2, and from page 2 it is all four.
        pager.offscreenPageLimit = 2
    }
    /** end of viewPager init block ***************************************************/

    private fun createNewProject() {
        if (presenter.isBtnNotClicked()) {
            // Passes this activity to the presenter, which creates the project and can then call
            // back into openProject with isNew set.
            presenter.createNewProject(this)
        }
    }

    /**
     * Индикатор доступности приложения
     */
    private fun isIntentAvailable(context: Context, intent: Intent): Boolean {
        // MATCH_DEFAULT_ONLY lists only activities that accept the DEFAULT category, which are the
        // ones startActivity can actually resolve.
        val packageManager = context.packageManager
        val list =
            packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        // An empty list means no installed activity handles the intent, and the caller then uses
        // its web fallback.
        return !list.isEmpty()
    }

    private fun showFragment(position: Int) {
        // Selecting the tab that is already shown does nothing, so tapping an active icon neither
        // animates nor re-runs onPageSelected.
        if (position == pager.currentItem) {
            return
        }
        // Any position outside 1..3 falls back to tab 0. For example, showFragment(5) and
        // showFragment(-1) both select 0.
        if (1 > position || 3 < position) {
            pager.setCurrentItem(0, true)
        } else {
            pager.setCurrentItem(position, true) // устанавливаем экран, соответствующий вкладке
        }
    }

    // Each icon is matched by reference and mapped to its tab index. A view that matches none of
    // them is ignored.
    private fun changeFrame(view: View) {
        when {
            view === iconAcademy -> showFragment(0)
            view === iconStore -> showFragment(1)
            view === iconProjects -> showFragment(2)
            view === iconSettings -> showFragment(3)
        }
    }
    /*************** tab block ***********************************************************************/

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // The result code is not checked, so coming back from a project always lands on the
            // projects tab, even when that screen was cancelled.
            REQUEST_CODE_REQUEST_OPEN_PROJECTS_PAGE -> showFragment(2)
        }
    }

    // Uses black as the resting colour. onPageSelected calls this before it applies the selected
    // tint.
    internal fun resetBottomNavIcons() {
        val iconMainDefaultColor =
            ContextCompat.getColor(applicationContext, R.color.black)

        iconAcademy.setColorFilter(iconMainDefaultColor)
        iconStore.setColorFilter(iconMainDefaultColor)
        iconProjects.setColorFilter(iconMainDefaultColor)
        iconSettings.setColorFilter(iconMainDefaultColor)
    }

    // Any billing state change refreshes the presenter's store check and asks the store tab to
    // show the current purchase.
    private fun implementBillingUpdateListener() {
        billingUpdateListener = object : BillingManager.BillingUpdateListener {
            override fun onStateUpdated() {
                checkStoreStatus()
                reflectPurchaseOnStoreFrag()
            }
        }
    }

    // Shows the pending walkthrough tips. A true force skips the step 2 requirement for the bottom
    // bar tips.
    fun showTips(force: Boolean = false) {
        // Returns while an overlay is already active, so the onStart and page change calls do not
        // stack overlays.
        if (tipShown) return

        val walkTroughSteps = AppStore.walkThroughStepsData
        val s1 = walkTroughSteps.step1
        val s2 = walkTroughSteps.step2
        val s3 = walkTroughSteps.step3
        val s4 = walkTroughSteps.step4
        val s5 = walkTroughSteps.step5
        val s6 = walkTroughSteps.step6
        val s7 = walkTroughSteps.step7
        val s8 = walkTroughSteps.step8
        val s9 = walkTroughSteps.step9
        val s10 = walkTroughSteps.step10
        // Bottom bar and FAB tips are shown only after step 2 is done, or when the caller forces
        // them.
        val lastSpotLight by lazy { s2 || force }// показать обучение на последней страничке
        val list = ArrayList<CustomTarget>()

        if (!s1) {
            // Looks up the current page by the tag FragmentPagerAdapter assigns, which is the
            // container id followed by the position. The safe cast gives null unless the current
            // page is ProjectsFragment.
            val projectsFrag = supportFragmentManager.findFragmentByTag("android:switcher:${R.id.fragmentHolder}:${pager.currentItem}") as? ProjectsFragment
            spotlight = projectsFrag?.showTips(spotlightHelper)
            // When the fragment has no tip to show, or is not the current page, tipShown stays
            // false, so the bar tips below can still run.
            tipShown = spotlight != null
        }

        // Each of steps 6 to 10 adds a target only if its flag is still false, so tips that were
        // already seen are skipped.
        if (!s6) {
            val description =
                getString(R.string.walkthrought_step6_desc)
            list.add(
                spotlightHelper.createTarget(
                    controlsAcademy,
                    "",
                    description,
                    SpotlightHelper.TypeShape.Square,
                    SpotlightHelper.GravityTextType.AnchorUp,
                    0F
                ) {
                    // Marks this step done as soon as the target is handled, then writes the
                    // object back to AppStore so the flag is stored.
                    var walkTroughSteps = AppStore.walkThroughStepsData
                    walkTroughSteps.step6 = true
                    AppStore.walkThroughStepsData = walkTroughSteps
                    // When the callback reports true, the whole overlay is closed and not just
                    // this target.
                    if (it) spotlight?.closeSpotlight()
                }
            )
        }

        if (!s7) {
            val description =
                getString(R.string.walkthrought_step7_desc)
            list.add(
                spotlightHelper.createTarget(
                    controlsShop,
                    "",
                    description,
                    SpotlightHelper.TypeShape.Square,
                    SpotlightHelper.GravityTextType.AnchorUp,
                    0F
                ) {
                    var walkTroughSteps = AppStore.walkThroughStepsData
                    walkTroughSteps.step7 = true
                    AppStore.walkThroughStepsData = walkTroughSteps
                    if (it) spotlight?.closeSpotlight()
                }
            )
        }

        if (!s8) {
            val description =
                getString(R.string.walkthrought_step8_desc)
            list.add(
                spotlightHelper.createTarget(
                    controlsProjects,
                    "",
                    description,
                    SpotlightHelper.TypeShape.Square,
                    SpotlightHelper.GravityTextType.AnchorUp,
                    0F
                ) {
                    var walkTroughSteps = AppStore.walkThroughStepsData
                    walkTroughSteps.step8 = true
                    AppStore.walkThroughStepsData = walkTroughSteps
                    if (it) spotlight?.closeSpotlight()
                }
            )
        }

        if (!s9) {
            val description =
                getString(R.string.walkthrought_step9_desc)
            list.add(
                spotlightHelper.createTarget(
                    controlsSettings,
                    "",
                    description,
                    SpotlightHelper.TypeShape.Square,
                    SpotlightHelper.GravityTextType.AnchorUp,
                    0F
                ) {
                    var walkTroughSteps = AppStore.walkThroughStepsData
                    walkTroughSteps.step9 = true
                    AppStore.walkThroughStepsData = walkTroughSteps
                    if (it) spotlight?.closeSpotlight()
                }
            )
        }

        // The FAB tip uses an oval shape and a -0.5 offset, whereas the square bar icons use 0.
        if (!s10) {
            val description =
                getString(R.string.walkthrought_step10_desc)
            list.add(
                spotlightHelper.createTarget(
                    fabAddNewProject,
                    "",
                    description,
                    SpotlightHelper.TypeShape.Oval,
                    SpotlightHelper.GravityTextType.AnchorUp,
                    -0.5F
                ) {
                    var walkTroughSteps = AppStore.walkThroughStepsData
                    walkTroughSteps.step10 = true
                    AppStore.walkThroughStepsData = walkTroughSteps
                    if (it) spotlight?.closeSpotlight()
                }
            )
        }

        // An empty list or an unmet step 2 leaves any overlay from ProjectsFragment as it is, and
        // the listener below is then attached to that overlay.
        if (list.size != 0 && lastSpotLight) {
            spotlight = spotlightHelper.showTargets(*list.toTypedArray())
            tipShown = true
        }
        // The listener is attached to whichever overlay spotlight now holds. If neither was
        // created, spotlight may still hold an overlay from an earlier call.
        spotlight?.setOnSpotlightStateListener(object: OnSpotlightStateChangedListener {
            override fun onStarted() {/**nothing*/}

            // Clears tipShown so that the next trigger can show tips again.
            override fun onEnded() {
                tipShown = false
                val walkTroughSteps = AppStore.walkThroughStepsData
                // Once step 6 is done, ending the overlay marks steps 6 to 10 done together. For
                // example, if the user saw step 6 and then closed the overlay, steps 7 to 10 are
                // not offered again.
                if (walkTroughSteps.step6)
                    walkTroughSteps.apply {
                        step6 = true
                        step7 = true
                        step8 = true
                        step9 = true
                        step10 = true
                    }
                AppStore.walkThroughStepsData = walkTroughSteps
            }
        })
    }

    private fun reflectPurchaseOnStoreFrag() {
        // Guards index 1 so that a shorter list cannot throw, and the type check below skips any
        // other fragment placed at that index.
        if (fragmentList.size < 2) return
        val storeTab = fragmentList[1]
        if (storeTab is StoreFragment) {
            storeTab.reflectCurrentPurchase()
        }
    }

    // Opens the TOS web view without the double-click guard that onTosClicked uses.
    override fun openTosWebView() {
        val chromeTOSUrl = getString(R.string.chrome_tab_tos_url)
        openWebView(chromeTOSUrl, R.string.web_view_screen_name_tos)
    }

    override fun openSubscriptionsWebView() {
        val chromeStoreSubscUrl = getString(R.string.chrome_tab_store_subscriptions_url)
        openWebView(
            chromeStoreSubscUrl,
            R.string.web_view_screen_name_subscriptions
        )
    }

    override fun getScreenHeight() = getWindowsHeight(this)

    override fun dpToPixels(dp: Int) = ViewTools.dpToPixels(this, dp)

    // Uses the application context with LENGTH_LONG, so the toast does not hold a reference to
    // this activity.
    override fun showToast(message: String) {
        Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show()
    }

    override fun initBillingManager(action: () -> Unit) {
        // Passes the application context so that the billing singleton does not keep this activity
        // alive. The action is forwarded as given.
        BillingManager.init(
            applicationContext,
            action
        )
    }

    override fun openPurchase(id: String) {
        // Needs this activity rather than the application context, because the purchase flow is
        // started from it.
        BillingManager.openPurchase(this, id)
    }
    /************************************** end of override *******************************/
}
