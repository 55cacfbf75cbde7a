/*
 * Shows one project's items in a four-column grid and lets the user select, edit, duplicate,
 * share, import, shoot or play them. The presenter owns the adapter, the data and the project
 * state, and calls back into this activity through its View methods to switch empty and progress
 * states. onCreate reads the intent extras to choose between showing an empty grid and loading
 * items. onPostCreate marks the first global layout, and that flag joins the project and item
 * LiveData to trigger the walkthrough spotlight. Results from other screens come back through
 * onActivityResult or RxActivityResult subscriptions, and every click subscription is collected so
 * onDestroy can dispose it.
 */
package com.qualavan.lifelapse.view.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.shopify.livedataktx.nonNull
import com.takusemba.spotlight.OnSpotlightStateChangedListener
import com.takusemba.spotlight.Spotlight
import com.tbruyelle.rxpermissions2.RxPermissions
import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.base.MLiveData
import com.qualavan.lifelapse.base.mvp.BaseMvpActivity
import com.qualavan.lifelapse.model.entities.ProjectItem
import com.qualavan.lifelapse.model.store.AppStore
import com.qualavan.lifelapse.model.store.sp.LastProjectLog
import com.qualavan.lifelapse.presenter.projectitems.ProjectItemsPresenter
import com.qualavan.lifelapse.tools.SpotlightHelper
import com.qualavan.lifelapse.tools.ext.postDelay
import com.qualavan.lifelapse.tools.ext.safeClick
import com.qualavan.lifelapse.tools.ext.zip
import com.qualavan.lifelapse.tools.view_tools.GridSpacingItemDecoration
import com.qualavan.lifelapse.tools.view_tools.RecyclerMoveTools

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_project_items.*

import rx_activity_result2.RxActivityResult

@Suppress("UNCHECKED_CAST")
class ProjectItemsActivity : BaseMvpActivity<ProjectItemsPresenter>(), ProjectItemsPresenter.View {
  /**
   * Returns the activity itself, so the presenter gets a Context through the View interface.
   */
  override val context get() = this

  /**
   * Collects the subscriptions that safeClick registers; once onDestroy disposes it, those clicks
   * are no longer handled.
   */
  private val compositeDisposable = CompositeDisposable()

  override val appName: String
    get() = getString(R.string.app_name)

  /**
   * Captured in onCreateOptionsMenu and null before that, so setSelectedControlsVisible skips the
   * menu items if it runs earlier.
   */
  private var menu: Menu? = null
  /**
   * Non-null while a walkthrough is showing; showTips returns early while it is set, and onEnded
   * clears it so tips can show again.
   */
  private var spotlight: Spotlight? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_project_items)
    LastProjectLog.clear()

    presenter.checkStoreIsUnlocked()
    // Registers an observer that does nothing, which gives isPro an active observer for as long as
    // this activity's lifecycle allows.
    presenter.isPro.observe(this, Observer<Boolean> {})

    /*88add support bar and show back button*/
    this.setSupportActionBar(findViewById(R.id.projectItemsScreenToolbar))
    supportActionBar?.apply {
      setDisplayHomeAsUpEnabled(true)
      setDisplayShowHomeEnabled(true)
      findViewById<Toolbar>(R.id.projectItemsScreenToolbar).navigationIcon?.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP)
    }
    /*88 recyclerview view with 4 columns*/
    projectItemsScreenItems?.apply {
      layoutManager = GridLayoutManager(this@ProjectItemsActivity, 4)
    }
    // The 4 passed here matches the span count of the GridLayoutManager above.
    projectItemsScreenItems?.addItemDecoration(GridSpacingItemDecoration(4))
    val adapter = presenter.initItemsAdapter(this@ProjectItemsActivity)
    projectItemsScreenItems?.adapter = adapter
    // Drag gestures on the grid are handed to RecyclerMoveTools, which wraps the same adapter the
    // presenter created.
    val callback = RecyclerMoveTools(adapter)
    ItemTouchHelper(callback).attachToRecyclerView(projectItemsScreenItems)
    // A missing extra leaves the id at 0.
    val projectId = intent.getLongExtra("BaseActivityProjectId", 0L)
    presenter.projectId = projectId
    // A missing "new" extra counts as new, so the empty state shows at once and nothing loads.
    // With IsNew=false and FromNotification=false, the count and the items are loaded. With
    // IsNew=false and FromNotification=true, nothing loads here.
    if (intent.getBooleanExtra("BaseActivityProjectIsNew", true)) {
      LastProjectLog.isNewProject = true
      showItems(0)
    } else if (intent.getBooleanExtra("BaseActivityIsFromNotification", false).not()) {
      LastProjectLog.isNewProject = false
      presenter.getProjectItemsCount()
      presenter.loadProjectItems()
    } else {
      LastProjectLog.isNewProject = true
    }

    // Runs whichever branch was taken above.
    presenter.checkProjectIsCreated()

    val name = intent.getStringExtra("BaseActivityProjectName") ?: ""
    updateToolbarTitle(name)
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

    // On Done the name is saved and the cursor hidden; returning false leaves the event
    // unconsumed, so the widget's default Done handling still runs.
    projectItemsScreenProjectName?.setOnEditorActionListener { _, actionId, _ ->
      if (actionId == EditorInfo.IME_ACTION_DONE) {
        presenter.saveProjectName(projectItemsScreenProjectName.text!!.toString())
        projectItemsScreenProjectName.isCursorVisible = false
      }
      false
    }

    projectItemsScreenSelectedItemsEdit.safeClick(compositeDisposable) {
      presenter.onSelectedEdit()
    }

    projectItemsScreenSelectedItemsDuplicate.safeClick(compositeDisposable) {
      // Passes the app's internal files directory path together with the activity.
      presenter.onSelectedDuplicate(this@ProjectItemsActivity, filesDir.absolutePath)
    }
    projectItemsScreenSelectedItemsShare.safeClick(compositeDisposable) {
      presenter.onSelectedShare()
    }
    projectItemsScreenProjectName.safeClick(compositeDisposable) {
      nameClicked()
    }
    projectItemsScreenCameraImage.safeClick(compositeDisposable) {
      footerBtnClicked(projectItemsScreenCameraImage)
    }
    projectItemsScreenPlayImage.safeClick(compositeDisposable) {
      // When opened from the grid, Play only returns RESULT_OK to the caller instead of opening
      // another screen.
      if (intent.getBooleanExtra("PARAM_FROM_GRID", false)) {
        closeActivityForResult(Activity.RESULT_OK, null)
      } else {
        // Acts only when the adapter holds items. For example, with 3 items still loading in a
        // video project it shows the toast. With 3 items loading in a non-video project, the
        // second test passes and the Play screen opens.
        if (presenter.adapter?.getProjectItems()?.isNotEmpty() == true) {
          LastProjectLog.countAddedItems = presenter.adapter?.getProjectItems()?.size
          if (presenter.adapter?.isLoading == true && presenter.isVideoProject) {
            Toast.makeText(this@ProjectItemsActivity, R.string.waiting_load_project_items, Toast.LENGTH_LONG).show()
          } else if (presenter.adapter?.isLoading != true || (presenter.adapter?.getProjectItems()?.size ?: 0 > 0 && !presenter.isVideoProject)) {
            LastProjectLog.countAddedItems = presenter.adapter?.getProjectItems()?.size
            footerBtnClicked(projectItemsScreenPlayImage)
          }
        }
      }
    }
    projectItemsScreenImportImage.safeClick(compositeDisposable) {
      importClicked()
    }
    projectItemsScreenSelectButton.safeClick(compositeDisposable) {
      presenter.startSelectingMode()
    }

    // zip from tools.ext combines the project, the items and the layout flag, each passed through
    // nonNull; each emission calls showTips, which applies its own guards.
    zip(presenter.project.nonNull(), presenter.projectItems.nonNull(), isGlobalLayoutCreated.nonNull())
        .observe(this, Observer { showTips() })
  }

  override fun onResume() {
    super.onResume()
    // Re-tries the tips 100 ms after resuming, but only when the grid has items and the first
    // layout has already happened.
    if ((presenter.adapter?.itemCount ?: 0) > 0 && isGlobalLayoutCreated.value != null) {
      postDelay(100) {
        showTips()
      }
    }
  }

  /**
   * Stays null until the first global layout sets it; onResume uses the null check as "layout not
   * done yet".
   */
  private val isGlobalLayoutCreated = MLiveData<Boolean>()
  override fun onPostCreate(savedInstanceState: Bundle?) {
    super.onPostCreate(savedInstanceState)
    try {
      val contentParent = findViewById<View>(android.R.id.content) as ViewGroup
      // The first child of android.R.id.content is the root of the layout from setContentView. If
      // this lookup throws, the catch leaves the flag null, so the layout-dependent tip triggers
      // do not fire.
      val windowDecorView = contentParent.getChildAt(0) as ViewGroup

      val vto = windowDecorView.viewTreeObserver
      vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
          // The listener removes itself on its first callback, so the flag is set only once.
          windowDecorView.viewTreeObserver.removeOnGlobalLayoutListener(this)
          isGlobalLayoutCreated.vl = true
        }
      })
    } catch (e: Exception) {
    }
  }

  /**
   * By operator precedence the test below reads (step1 && !step2 && hasItems) || force. For
   * example, step1=true and step2=true without force shows nothing. Even with force, an open
   * spotlight makes the method return at once.
   */
  private fun showTips(force: Boolean = false) {
    if (spotlight != null) return
    val steps = AppStore.walkThroughStepsData
    val step1 = steps.step1
    val step2 = steps.step2
    // Either the presenter's item list or the adapter's count is enough to count as having items.
    val hasItems = presenter.projectItems.value?.isNotEmpty() == true || (presenter.adapter?.itemCount
        ?: 0) > 0
    if (step1 && !step2 && hasItems || force) {
      val r = context.resources.getDimension(R.dimen.dimen_70dp)
      val spotHelper = SpotlightHelper(this)
      // The target callback marks step 2 done and writes the steps back to AppStore, and it closes
      // the spotlight only when finish is true.
      spotlight = spotHelper.showTargets(spotHelper.createTarget(projectItemsScreenItems, "", getString(R.string.walkthrought_step2_desc), SpotlightHelper.TypeShape.Rect, SpotlightHelper.GravityTextType.Bottom, r, { finish: Boolean ->
        steps.step2 = true
        AppStore.walkThroughStepsData = steps
        if (finish) {
          spotlight?.closeSpotlight()
        }
      }))
      // Ending the spotlight by any route also marks step 2 done and clears the field, so a later
      // showTips call is not blocked.
      spotlight?.setOnSpotlightStateListener(object : OnSpotlightStateChangedListener {
        override fun onEnded() {
          steps.step2 = true
          spotlight = null
          AppStore.walkThroughStepsData = steps
        }

        override fun onStarted() {
        }
      })
    }
  }

  override fun createProjectNameDialog() {
    presenter.createProjectNameDialog(this, layoutInflater)
  }

  private fun nameClicked() {
    projectItemsScreenProjectName?.isCursorVisible = true
  }

  private fun footerBtnClicked(v: View) {
    presenter.handleOpenScreenBtns(this, v.id)
  }

  private fun importClicked() {
    if (presenter.isBtnNotClicked()) {
      if (presenter.isImportDisable) {
        showInfoDialog(R.string.project_items_screen_import_video_dialog_title, R.string.project_items_screen_import_video_dialog_msg, R.string.dialog_btn_ok_text)
      } else {
        // With items already in the grid, the storage permission is requested, and only a grant
        // (the filter drops false) opens multi-select image picking. An empty grid opens
        // VideoSettingsActivity with the project id instead. Both flows read the "images" extra as
        // the list to import.
        if (projectItemsScreenItems?.adapter!!.itemCount > 0) {
          var sub: Disposable? = null
          // The subscription disposes itself on error or on completion.
          sub = RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).filter { it }.flatMap {
            val intent = Intent(this@ProjectItemsActivity, ImagesSelectActivity::class.java)
            intent.putExtra("multyMode", true)
            RxActivityResult.on(this).startIntent(intent)
          }.map { result ->
            val list = result.data()?.extras?.get("images")?.getAsList(List::class.java) ?: ArrayList()
            Pair(result, list)
          }.subscribe({ result ->
            ((result.first.targetUI()) as? ProjectItemsActivity)?.processImportedImages(result.second)
          }, { sub?.dispose() }, { sub?.dispose() })
        } else {
          var sub: Disposable? = null
          sub = RxActivityResult.on(this).startIntent(Intent(context,
              VideoSettingsActivity::class.java).apply {
            putExtra("BaseActivityProjectId", presenter.projectId)
          }).subscribe({
            processImportedImages(it.data()?.extras?.get("images")?.getAsList(List::class.java)
                ?: ArrayList())
          }, { sub?.dispose() }, { sub?.dispose() })
        }
      }
    }
  }

  fun processImportedImages(list: List<String>) {
    // Progress is shown first and hidden here only for an empty list; for a non-empty list it
    // stays until setImportProgressVisibility is called again.
    setImportProgressVisibility(View.VISIBLE)
    if (list.isNotEmpty()) {
      LastProjectLog.isGalleryImport = true
      presenter.addImagesFromGallery(contentResolver, filesDir.absolutePath, ArrayList(list.map { Uri.parse(it) }))
    } else {
      setImportProgressVisibility(View.GONE)
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Only RESULT_OK results are handled, and each one ends by re-checking the store state.
    if (resultCode == RESULT_OK) {
      when (requestCode) {
        REQUEST_CODE_REQUEST_OPEN_CAMERA -> {
          // -1 marks a result without a max item id, in which case no update check runs.
          val maxId = data?.getLongExtra("BaseActivityProjectItemMaxId", -1) ?: -1
          if (maxId != -1L) {
            presenter.checkUpdatingProcess(maxId)
          }
        }
        REQUEST_CODE_REQUEST_OPEN_DETAILS -> {
          val list = data?.getSerializableExtra("BaseActivityProjectItemUpdatedIds") as ArrayList<Long>
          if (list.isNotEmpty()) {
            presenter.updateProjectItems(list)
          }
          val listToRemove = data?.getParcelableArrayListExtra<ProjectItem>("BaseActivityProjectItemRemovedItems")
          if (listToRemove?.isNotEmpty() == true) {
            presenter.removeProjectItems(listToRemove)
          }
        }
        REQUEST_CODE_REQUEST_OPEN_PROJECT_SETTINGS -> {
          val name = data?.getStringExtra("BaseActivityProjectName")
          // Only a non-empty name updates the title and marks the project changed, which later
          // makes onBackPressed return RESULT_OK.
          if (name.isNullOrEmpty().not()) {
            updateToolbarTitle(name!!)
            presenter.projectWasChanged = true
            presenter.dismissDialog()
          }
        }
        REQUEST_CODE_REQUEST_OPEN_EDITOR_PHOTO -> presenter.loadProjectItems()
      }
      presenter.checkStoreIsUnlocked()
    }
  }

  override fun setImportProgressVisibility(visibility: Int) {
    // Acts only on a real change; the import button and its progress indicator are always swapped
    // so that one of them shows.
    if (projectItemsScreenImportProgress.visibility != visibility) {
      projectItemsScreenImportProgress.visibility = visibility
      projectItemsScreenImportImage.visibility = if (visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }
  }

  override fun showItems(count: Long) {
    // The inner checks skip work when the wanted state is already shown. Play is clickable only
    // while items exist, for example not after showItems(0) from onCreate. The loading progress is
    // hidden in both cases.
    if (count > 0) {
      if (projectItemsScreenItems.visibility == View.GONE) {
        projectItemsScreenItems.visibility = View.VISIBLE
        projectItemsScreenNoItemsLayout.visibility = View.GONE
        projectItemsScreenPlayImage.isClickable = true
      }
    } else {
      if (projectItemsScreenNoItemsLayout.visibility == View.GONE) {
        projectItemsScreenItems.visibility = View.GONE
        projectItemsScreenNoItemsLayout.visibility = View.VISIBLE
        projectItemsScreenPlayImage.isClickable = false
      }
    }
    projectItemsScreenProgress.visibility = View.GONE
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    this.menu = menu
    menuInflater.inflate(R.menu.menu_project_items, menu)
    return true
  }

  override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
    when (menuItem.itemId) {
      R.id.projectItemsMenuSettings -> presenter.handleOpenScreenBtns(this@ProjectItemsActivity, R.id.projectItemsMenuSettings)
      R.id.projectItemsMenuTutorial -> {
        // The tutorial resets step 1 to true and steps 2 to 10 to false, saves them, then forces
        // the step-2 tip past the item check.
        AppStore.walkThroughStepsData.apply {
          step1 = true
          step2 = false
          step3 = false
          step4 = false
          step5 = false
          step6 = false
          step7 = false
          step8 = false
          step9 = false
          step10 = false
          AppStore.walkThroughStepsData = this
          showTips(force = true)
        }
      }
      R.id.projectItemsMenuDelete -> {
        presenter.createDeleteDialog(this@ProjectItemsActivity)
        // The delete dialog is created every time but shown only while the activity is running.
        if (isActivityRunning) {
          presenter.showDialog()
        }
      }
    }
    return super.onOptionsItemSelected(menuItem)
  }

  override fun updateToolbarTitle(title: String) {
    projectItemsScreenProjectName.setText(title)
    // Moves the cursor to the end of the new name and resets the select button label.
    projectItemsScreenProjectName.apply { setSelection(text!!.length) }
    projectItemsScreenSelectButton.text = getString(R.string.project_items_screen_select)
  }

  override fun onBackPressed() {
    // In selecting mode, Back clears the selection instead of leaving. From a notification,
    // super.onBackPressed runs before the CANCELED result. Otherwise the result is OK only if the
    // project changed, and the bundle falls back to one with BaseActivityProjectWasUpdated=true
    // when the presenter has none.
    if (presenter.isSelectingMode) {
      presenter.clearSelectedItems()
    } else {
      if (intent.getBooleanExtra("BaseActivityIsFromNotification", false)) {
        super.onBackPressed()
        closeActivityForResult(Activity.RESULT_CANCELED, null)
      } else {
        val bundle = presenter.projectResultBundle
        val result = if (presenter.projectWasChanged) Activity.RESULT_OK else Activity.RESULT_CANCELED
        if (bundle != null) {
          closeActivityForResult(result, bundle)
        } else {
          closeActivityForResult(result, Bundle().apply { putBoolean("BaseActivityProjectWasUpdated", true) })
        }
      }
    }
  }

  // Primitive and String extras are cast directly, anything else is parsed from JSON
  private fun Any?.getAsList(clazz: Class<out Any>): List<String>? {
    // Both callers pass List::class.java, which matches none of these classes, so a non-null extra
    // must be a String holding a JSON array of strings. A null extra gives null, which the callers
    // replace with an empty list.
    if (clazz == Int::class.javaPrimitiveType || clazz == Boolean::class.javaPrimitiveType || clazz == Long::class.javaPrimitiveType || clazz == String::class.java) {
      return this as? MutableList<String>
    } else if (this != null) {
      val type = object : TypeToken<MutableList<String>>() {}.type
      return Gson().fromJson(this as String, type)
    }
    return null
  }

  override fun onDestroy() {
    // Detaches the adapter, clears recycled views, removes the editor listener and disposes the
    // click subscriptions before the base teardown.
    projectItemsScreenItems?.adapter = null
    projectItemsScreenItems?.recycledViewPool.apply {
      this?.clear()
    }
    projectItemsScreenProjectName?.setOnEditorActionListener(null)
    compositeDisposable.dispose()
    super.onDestroy()
  }

  override fun updateStoreDependsUi() {
    val locked = presenter.storeIsLocked()
    val tag = projectItemsScreenImportImage.tag
    // The first call sees a null tag, sets the import icon and tags it "pro". After that, the icon
    // is set again only when locked with tag "pro", or unlocked with an empty-string tag.
    if (tag == null || (locked && tag == "pro") || (locked.not() && tag == "")) {
      projectItemsScreenImportImage.setImageDrawable(null)
      projectItemsScreenImportImage.setImageResource(R.drawable.ic_import)
      projectItemsScreenImportImage.tag = "pro"
    }
  }

  override fun setSelectedEditButtonVisible(isVisible: Boolean) {
    projectItemsScreenSelectedItemsEdit.visibility = if (isVisible) View.VISIBLE else View.GONE
  }

  override fun setSelectedGroupControlsCount(count: Int) {
    // The suffix is empty for exactly 1 item and "s" for any other count, for example 3 gives "s".
    projectItemsScreenSelectedCount.text = getString(R.string.project_items_screen_selected_count_text, count, if (count == 1) "" else "s")
  }

  override fun setDuplicatingProgressVisibility(visibility: Int) {
    // Uses the same swap as the import progress: the duplicate button hides while its progress
    // shows.
    if (projectItemsScreenSelectedItemsDuplicateProgress.visibility != visibility) {
      projectItemsScreenSelectedItemsDuplicateProgress.visibility = visibility
      projectItemsScreenSelectedItemsDuplicate.visibility = if (visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }
  }

  override fun setSelectedControlsVisible(isVisible: Boolean) {
    // true means selection mode: the selection controls, count, Delete item and close icon show,
    // while the select button, project controls, name, Tutorial, Settings and back arrow hide.
    projectItemsScreenSelectButton.visibility = if (isVisible.not()) View.VISIBLE else View.GONE
    projectItemsScreenSelectedControls.visibility = if (isVisible) View.VISIBLE else View.GONE
    projectItemsScreenProjectControls.visibility = if (isVisible.not()) View.VISIBLE else View.GONE
    projectItemsScreenSelectedCount.visibility = if (isVisible) View.VISIBLE else View.GONE
    projectItemsScreenProjectName.visibility = if (isVisible) View.GONE else View.VISIBLE
    menu?.apply {
      findItem(R.id.projectItemsMenuDelete).isVisible = isVisible
      findItem(R.id.projectItemsMenuTutorial).isVisible = isVisible.not()
      findItem(R.id.projectItemsMenuSettings).isVisible = isVisible.not()
    }
    supportActionBar?.apply {
      if (isVisible) {
        setHomeAsUpIndicator(R.drawable.ic_close)
      } else {
        setHomeAsUpIndicator(R.drawable.ic_arrow_back)
      }
    }
  }

  override fun shareFile(pathList: ArrayList<String>, type: String, fileNames: ArrayList<String>) {
    // Delegates to shareFiles with the paths, the type and the file names unchanged.
    shareFiles(pathList, type, fileNames)
  }
}
