/*
 * Drives a screen that lists one project's photo or video items: it loads the project and its
 * items from the DAOs, feeds them to a recycler adapter, and turns button, selection and dialog
 * callbacks into database work and activity launches. The adapter is created by initItemsAdapter
 * and must exist before loadProjectItems or updateProjectItems, which read its card size with a
 * non-null assertion. Every change path sets projectWasChanged, which projectResultBundle reads to
 * report back to the caller. A running import counter, the project type taken from the first item,
 * and the selected id list are shared state kept in step by loading, camera, gallery, duplicate
 * and delete paths.
 */
package com.qualavan.lifelapse.presenter.projectitems

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Toast
import androidx.core.os.bundleOf
import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.base.MLiveData
import com.qualavan.lifelapse.base.mvp.BaseActivityPresenter
import com.qualavan.lifelapse.base.mvp.BaseActivityPresenterImpl
import com.qualavan.lifelapse.base.mvp.BaseMvpActivity
import com.qualavan.lifelapse.model.buses.LoadedDataEventBus
import com.qualavan.lifelapse.model.entities.DialogType
import com.qualavan.lifelapse.model.entities.Project
import com.qualavan.lifelapse.model.entities.ProjectItem
import com.qualavan.lifelapse.model.entities.ProjectItemsType
import com.qualavan.lifelapse.model.entities.StoreStatus
import com.qualavan.lifelapse.model.managers.DialogManager
import com.qualavan.lifelapse.model.managers.StoreManager
import com.qualavan.lifelapse.model.store.AppStore
import com.qualavan.lifelapse.model.store.db.dao.ProjectDao
import com.qualavan.lifelapse.model.store.db.dao.ProjectItemsDao
import com.qualavan.lifelapse.model.store.sp.LastProjectLog
import com.qualavan.lifelapse.view.activities.CameraActivity
import com.qualavan.lifelapse.view.activities.ProjectItemDetailsActivity
import com.qualavan.lifelapse.view.activities.ProjectSettingsActivity
import com.qualavan.lifelapse.view.activities.editor.EditorActivity
import com.qualavan.lifelapse.view.activities.photoeditor.PhotoEditorActivity
import com.qualavan.lifelapse.view.activities.store.StoreActivity
import com.qualavan.lifelapse.view.adapters.ProjectItemsRecyclerAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.Date
import java.util.Locale

class ProjectItemsPresenter(view: View) : BaseActivityPresenterImpl<ProjectItemsPresenter.View>(),
    ProjectItemsRecyclerAdapter.OnProjectItemsClickListener,
    ProjectItemsRecyclerAdapter.OnProjectItemsSelectListener,
    ProjectItemsRecyclerAdapter.OnItemsUpdatedListener {
    /**
     * Holds only the subscriptions for updating items, deleting and renaming from the dialog, so
     * onDestroy cancels just those; the other calls dispose their own subscription inside their
     * callbacks.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Subscription to LoadedDataEventBus made just before opening the camera; it is disposed by
     * loadItemBusUnsubscribe once the expected last item arrives, or in onDestroy.
     */
    private var loadItemsDisposal: Disposable? = null
    /**
     * Set by onItemSelected from the adapter; stays null until the first selection callback, so
     * every reader checks for null before using it.
     */
    private var selectedItemIdList: ArrayList<Long>? = null
    /**
     * Id of the last item expected from the camera, or -1 while none is known;
     * loadItemBusUnsubscribe does nothing while it is -1.
     */
    private var maxId: Long = -1
    /**
     * False only while the project name dialog is open, so dismissed skips the base dismissal
     * until a positive click sets it back.
     */
    private var dialogCanBeDismissed = true
    private var needRecreateNameDialog = false
    var adapter: ProjectItemsRecyclerAdapter? = null
    private var projectType: ProjectItemsType = ProjectItemsType.NONE
    val project: MLiveData<Project> = MLiveData()
    val projectItems: MLiveData<List<ProjectItem>> = MLiveData()
    var projectId: Long = 0
    var projectWasChanged = false
    /**
     * Returns null when nothing changed; otherwise packs the project id plus the adapter's
     * first-image state and cache hint for the calling screen. It also counts as changed if the
     * adapter reports its first item was swapped.
     */
    val projectResultBundle: Bundle?
        get() {
            if (projectWasChanged || adapter?.wasFirstItemSwapped() == true) {
                return bundleOf(
                    "BaseActivityProjectWasUpdated" to true,
                    "BaseActivityProjectId" to projectId,
                    "BaseActivityProjectItemIsReady" to adapter!!.firstImageReady,
                    "BaseActivityClearGlideCache" to adapter!!.needClearGlideCache()
                )
            }
            return null
        }

    val isItemsSelected: Boolean
        get() = selectedItemIdList != null && selectedItemIdList!!.size > 0
    /**
     * True only for a video project that already has at least one item; empty projects and photo
     * projects allow import.
     */
    val isImportDisable: Boolean
        get() = adapter != null && adapter!!.itemCount > 0 && adapter?.projectType == ProjectItemsType.VIDEO

    /**
     * Also resets the adapter's own click guard, so item taps unlock together with the screen
     * buttons.
     */
    override fun resetBtnNotClickedFlag() {
        super.resetBtnNotClickedFlag()
        adapter?.resetClickedFlag()
    }

    /**
     * Must be called before any method that reads adapter!!; the presenter registers itself as the
     * click, select and update listener.
     */
    fun initItemsAdapter(context: Context): ProjectItemsRecyclerAdapter {
        adapter = ProjectItemsRecyclerAdapter(
            context,
            ArrayList(),
            this,
            this,
            this
        )
        return adapter!!
    }

    /**
     * Chains two queries: the project is stored in the project live data first, then its items are
     * fetched sized to the adapter's card width and height. On success the type and import count
     * are derived before the adapter and view are updated.
     */
    fun loadProjectItems() {
        val cardSize = adapter!!.cardSize
        var disposable: Disposable? = null
        disposable = ProjectDao.getProjectById(projectId)
            .flatMap { p: Project ->
                project.vl = p
                ProjectItemsDao.getAllProjectItems(
                    projectId,
                    false,
                    cardSize[0],
                    cardSize[1]
                )
            }
            .subscribe({ items: ArrayList<ProjectItem> ->
                setProjectType(items)
                calcImports(items)
                if (adapter != null) {
                    adapter!!.updateDate(items)
                    projectItems.vl = items
                    view?.showItems(items.size.toLong())
                }
                disposable?.dispose()
            }) { throwable: Throwable ->
                throwable.printStackTrace()
                disposable?.dispose()
            }
    }

    /**
     * Only reports an empty project (count 0) to the view; non-zero counts are left to
     * loadProjectItems, which shows the real size.
     */
    fun getProjectItemsCount() {
        var disposable: Disposable? = null
        disposable = ProjectItemsDao.getProjectItemsCount(projectId)
            .subscribe({ count: Long? ->
                if (count != null && count == 0L) {
                    view?.showItems(count)
                }
                disposable?.dispose()
            }) { throwable: Throwable ->
                throwable.printStackTrace()
                disposable?.dispose()
            }
    }

    /**
     * The first item decides the type; an empty list leaves the previous type unchanged.
     */
    private fun setProjectType(items: ArrayList<ProjectItem>) {
        if (items.size > 0) {
            val item = items[0]
            projectType = item.type
        }
    }

    /**
     * Running count of imported items, adjusted by load, camera, gallery, duplicate and remove
     * paths.
     */
    private var importsCount = 0
    /**
     * Adds to the current count without resetting it; for example three loaded items of which two
     * are imports raise it by 2.
     */
    private fun calcImports(items: ArrayList<ProjectItem>) {
        if (items.isNotEmpty()) {
            for (item in items) {
                if (item.isImport) importsCount++
            }
        }
    }

    /**
     * The button guard from the base presenter blocks double taps. Settings and the video editor
     * fall through to the shared launch at the end, the video editor with requestCode still -1;
     * the camera and photo editor launch directly and then close this screen, with RESULT_OK and
     * RESULT_CANCELED respectively.
     */
    fun handleOpenScreenBtns(context: Context, btnId: Int) {
        if (isBtnNotClicked()) {
            var intent: Intent? = null
            var requestCode = -1
            when (btnId) {
                R.id.projectItemsMenuSettings -> {
                    intent = Intent(context, ProjectSettingsActivity::class.java)
                    requestCode = BaseMvpActivity.REQUEST_CODE_REQUEST_OPEN_PROJECT_SETTINGS
                }
                com.lifelapse.R.id.projectItemsScreenCameraImage -> {
                    // Subscribes before the camera starts, so items the camera saves reach this
                    // adapter as they are produced.
                    loadItemBusSubscribe()
                    intent = Intent(context, CameraActivity::class.java)
                    intent.putExtra("BaseActivityProjectId", projectId)
                    view?.baseViewStartActivity(intent, BaseMvpActivity.REQUEST_CODE_REQUEST_OPEN_CAMERA)
                    view?.closeActivityForResult(RESULT_OK, null)
                    return
                }
                com.lifelapse.R.id.projectItemsScreenPlayImage -> {
                    if (adapter?.projectType == ProjectItemsType.VIDEO) {
                        LastProjectLog.isPhotoProject = false
                        intent = Intent(context, EditorActivity::class.java)
                    } else {
                        LastProjectLog.isPhotoProject = true
                        intent = Intent(context, PhotoEditorActivity::class.java)
                        intent.putExtra("BaseActivityProjectId", projectId)
                        view?.baseViewStartActivity(intent, BaseMvpActivity.REQUEST_CODE_REQUEST_OPEN_EDITOR_PHOTO)
                        view?.closeActivityForResult(RESULT_CANCELED, null)
                        return
                    }
                }
            }
            // An unknown button id leaves intent null; the guard is released so later taps still
            // work.
            if (intent != null) {
                intent.putExtra("BaseActivityProjectId", projectId)
                view?.baseViewStartActivity(intent, requestCode)
            } else {
                resetBtnNotClickedFlag()
            }
        }
    }

    private fun loadItemBusSubscribe() {
        // Each item from the bus marks the project changed and as a camera import, updates the
        // import count, is appended to the adapter, and then may end the subscription.
        loadItemsDisposal = LoadedDataEventBus.subscribe(Consumer { item: ProjectItem ->
            if (LastProjectLog.isCameraImport != true) LastProjectLog.isCameraImport =
                true
            projectWasChanged = true
            if (item.isImport) importsCount++
            adapter?.addNewItem(item)
            loadItemBusUnsubscribe(item.id, item.filePath)
        })
    }

    /**
     * Ends the bus subscription only when maxId is known, the item's id equals it, and its file
     * name has no "tmp". The name keeps the leading slash: "/x/clip_9.mp4" gives "/clip_9.mp4",
     * which passes and disposes.
     */
    private fun loadItemBusUnsubscribe(id: Long, path: String?) {
        if (maxId != -1L) {
            if (id == maxId && path != null && path.isNotEmpty()) {
                val name = path.substring(path.lastIndexOf("/"))
                if (!name.contains("tmp")) {
                    loadItemsDisposal?.dispose()
                    loadItemsDisposal = null
                    maxId = -1 //reset
                }
            }
        }
    }

    /**
     * Editing works on the first selected id only, by opening the same details screen as a tap on
     * that item; the selection is cleared whether or not the id was found.
     */
    fun onSelectedEdit() {
        if (selectedItemIdList != null && selectedItemIdList!!.size > 0) {
            val index = adapter?.getItemIndexById(selectedItemIdList!![0])
            if (index != null && index != -1) {
                onItemClicked(index)
            }
            adapter?.clearSelectedList()
        }
    }

    /**
     * The guard's result is ignored here, so duplication runs even if a button was already
     * pressed. Each duplicate emitted by the DAO is appended to the adapter; completion or error
     * both reset the guard, clear the selection and hide the progress.
     */
    fun onSelectedDuplicate(context: Context, fileDir: String) {
        if (selectedItemIdList == null || selectedItemIdList!!.isEmpty()) return
        isBtnNotClicked()
        view?.setDuplicatingProgressVisibility(android.view.View.VISIBLE)
        var disposable: Disposable? = null
        disposable = ProjectItemsDao
            .duplicateItems(context, fileDir, projectId, selectedItemIdList!!)
            .subscribe({ item: ProjectItem ->
                projectWasChanged = true
                if (item.isImport) importsCount++
                adapter?.addItem(item)
            }, { throwable: Throwable ->
                throwable.printStackTrace()
                resetBtnNotClickedFlag()
                adapter?.clearSelectedList()
                view?.setDuplicatingProgressVisibility(android.view.View.GONE)
                disposable?.dispose()
            }) {
                resetBtnNotClickedFlag()
                adapter?.clearSelectedList()
                view?.setDuplicatingProgressVisibility(android.view.View.GONE)
                disposable?.dispose()
            }
    }

    val isVideoProject: Boolean
        get() = projectType == ProjectItemsType.VIDEO

    /**
     * Builds one share name per selected id as app name, project id and item id separated by
     * spaces, e.g. "App 5 42". Any type other than PHOTO, including NONE, is shared as video.
     */
    fun onSelectedShare() {
        if (isBtnNotClicked()) {
            if (selectedItemIdList == null || selectedItemIdList!!.isEmpty()) return
            val appName = view?.appName
            val fileNames = ArrayList<String>()
            for (i in selectedItemIdList!!.indices) {
                fileNames.add(appName + " " + projectId + " " + selectedItemIdList!![i])
            }
            val mimeType = if (projectType == ProjectItemsType.PHOTO) "image/*" else "video/*"
            view?.shareFile(adapter!!.selectedItemsPath, mimeType, fileNames)
        }
    }

    /**
     * PHOTO projects give "photo" from the enum name, everything else "video clip"; that word
     * replaces each literal "type" in the title and message strings.
     */
    fun createDeleteDialog(context: Context) {
        if (selectedItemIdList == null) return
        if (selectedItemIdList!!.size > 0) {
            val type = if (projectType == ProjectItemsType.PHOTO) projectType.name
                .lowercase(Locale.getDefault()) else "video clip"
            val title = context.getString(R.string.item_details_screen_delete_dialog_title_text)
                .replace("type", type)
            val msg = context.getString(R.string.item_details_screen_delete_dialog_msg_text)
                .replace("type", type)
            dialogManager = DialogManager()
            dialogManager?.createDialog(
                context, DialogType.DELETE, this, title, msg,
                R.string.item_details_screen_delete_dialog_positive_btn_text,
                R.string.dialog_btn_cancel_text, -1
            )
        }
    }

    /**
     * Passes the adapter index, not the item id, to the details screen.
     */
    override fun onItemClicked(index: Int) {
        if (isBtnNotClicked()) {
            val intent = Intent(context, ProjectItemDetailsActivity::class.java)
            intent.putExtra("BaseActivityProjectId", projectId)
            intent.putExtra("BaseActivityProjectItemIndex", index)
            view?.baseViewStartActivity(
                intent,
                BaseMvpActivity.REQUEST_CODE_REQUEST_OPEN_DETAILS
            )
        }
    }

    /**
     * The DAO stream emits either a saved ProjectItem or a Boolean; a Boolean shows the
     * too-few-images toast. Each saved item counts as an import, and the first one switches the
     * view out of its empty state. The import progress is hidden only on completion.
     */
    fun addImagesFromGallery(
        resolver: ContentResolver,
        fileDir: String,
        uris: ArrayList<Uri>
    ) {
        var disposable: Disposable? = null
        disposable = ProjectItemsDao.saveImageItems(resolver, fileDir, projectId, uris)
            .subscribe({ o: Any? ->
                if (o is ProjectItem) {
                    importsCount++
                    adapter?.addItem(o)
                    adapter?.let { setProjectType(it.projectItems) }
                    projectWasChanged = true
                    if (adapter?.itemCount == 1) view?.showItems(1)
                } else if (o is Boolean) {
                    view?.showToast(R.string.projects_screen_less_image_error, Toast.LENGTH_SHORT)
                }
            }, { throwable: Throwable ->
                throwable.printStackTrace()
                disposable?.dispose()
            }) {
                view?.setImportProgressVisibility(android.view.View.GONE)
                disposable?.dispose()
            }
    }

    /**
     * Cancels the shared subscriptions and the camera bus subscription before the base cleanup;
     * self-disposing calls still in flight are not touched here.
     */
    override fun onDestroy() {
        compositeDisposable.dispose()
        adapter?.clear()
        loadItemsDisposal?.dispose()
        super.onDestroy()
    }

    fun clearSelectedItems() {
        adapter?.clearSelectedList()
        resetBtnNotClickedFlag()
    }

    /**
     * Reverses calcImports for the removed imports, then shows the empty screen once the adapter
     * holds no items.
     */
    fun removeProjectItems(items: ArrayList<ProjectItem>) {
        if (items.isNotEmpty()) {
            for (item in items) {
                if (item.isImport) importsCount--
            }
        }
        projectWasChanged = true
        adapter?.removeItems(items)
        //check items count
        if (adapter?.itemCount == 0) {
            adapter?.notifyDataSetChanged()
            //show empty screen
            view?.showItems(0)
        }
    }

    /**
     * Reloads only the given ids at card size and lets the adapter replace them; requireNoNulls
     * throws if any id in the array is null.
     */
    fun updateProjectItems(ids: ArrayList<Long>) {
        val cardSize = adapter!!.cardSize
        projectWasChanged = true
        compositeDisposable.add(ProjectItemsDao.getAllItemsByIds(
            ids.toTypedArray<Long?>().requireNoNulls(), false, cardSize[0], cardSize[1]
        )
            .subscribe({ items: ArrayList<ProjectItem> ->
                adapter?.updateItems(items)
            }) { throwable: Throwable -> throwable.printStackTrace() })
    }

    /**
     * Records the last expected camera item id, then checks the adapter's last item at once, since
     * that item may already have arrived before maxId was known.
     */
    fun checkUpdatingProcess(maxId: Long) {
        this.maxId = maxId
        if (adapter != null && adapter!!.itemCount > 0) {
            view?.showItems(adapter!!.itemCount.toLong())
            val last = adapter!!.lastItem
            loadItemBusUnsubscribe(last.id, last.filePath)
        }
    }

    /**
     * Sets dialogCanBeDismissed to false so a dismissal before confirming does not run the base
     * dismissal.
     */
    fun createProjectNameDialog(context: Context, inflater: LayoutInflater) {
        needRecreateNameDialog = false
        dialogCanBeDismissed = false
        dialogManager = DialogManager()
        dialogManager?.createEditFieldDialog(
            context, inflater, DialogType.PROJECT_NAME, this,
            R.string.project_items_screen_name_dialog_title_text,
            R.string.project_items_screen_name_dialog_msg_text,
            R.string.project_items_screen_name_dialog_positive_btn_text,
            R.string.dialog_btn_cancel_text,
            R.string.project_items_screen_name_dialog_edit_hint
        )
    }

    /**
     * DELETE removes the selected ids from the database; each id the DAO emits is removed from the
     * adapter, and only completion marks the project changed and clears both selection lists.
     */
    override fun positiveClicked(context: Context, type: DialogType) {
        super.positiveClicked(context, type)
        super.dismissed()
        dialogCanBeDismissed = true
        if (type === DialogType.STORE) {
            view?.baseViewStartActivity(
                StoreActivity.newIntent(context),
                StoreActivity.REQUEST_CODE_FOR_OPEN_STORE
            )
        } else if (type === DialogType.DELETE) {
            compositeDisposable.add(
                ProjectItemsDao
                    .removeProjectItemsById(selectedItemIdList!!, projectId)
                    .subscribe({ itemId: Long ->
                        adapter?.removeItemById(itemId)
                    }, { throwable: Throwable ->
                        throwable.printStackTrace()
                    }) {
                        projectWasChanged = true
                        selectedItemIdList?.clear()
                        adapter?.clearSelectedList()
                    }
            )
        }
    }

    /**
     * Whitespace and control characters are trimmed; an empty result falls back to "New project"
     * before the name is saved and shown in the toolbar.
     */
    override fun positiveClicked(editTextValue: String, type: DialogType) {
        super.positiveClicked(editTextValue, type)
        super.dismissed()
        dialogCanBeDismissed = true
        if (type === DialogType.PROJECT_NAME) {
            var projectName = editTextValue.trim { it <= ' ' }
            if (projectName.isEmpty()) projectName = "New project"
            compositeDisposable.add(
                ProjectDao
                    .updateProjectNameById(projectId, projectName)
                    .subscribe({ project: Project ->
                        projectWasChanged = true
                        view?.updateToolbarTitle(project.name)
                    }, { throwable: Throwable -> throwable.printStackTrace() })
            )
        }
    }

    /**
     * Always releases the button guard, even while the name dialog blocks the base dismissal.
     */
    override fun dismissed() {
        resetBtnNotClickedFlag()
        if (dialogCanBeDismissed) super.dismissed()
        if (needRecreateNameDialog) view?.createProjectNameDialog()
    }

    /**
     * Used as an existence check: success starts the count and item loads, while a
     * NullPointerException is treated as a deleted project, closing the screen with
     * RESULT_CANCELED and the project id. Other errors are ignored.
     */
    fun checkProjectIsCreated() {
        var disposable: Disposable? = null
        disposable = ProjectDao.getProjectById(projectId)
            .subscribe({ project: Project? ->
                getProjectItemsCount()
                loadProjectItems()
                disposable?.dispose()
            }) { throwable: Throwable ->
                if (throwable is NullPointerException) {
                    view?.showToast(R.string.error_project_deleted, Toast.LENGTH_SHORT)
                    val bundle = Bundle()
                    bundle.putLong("BaseActivityProjectId", projectId)
                    view?.closeActivityForResult(RESULT_CANCELED, bundle)
                    disposable?.dispose()
                }
            }
    }

    val isPro = MLiveData(false)
    private var storeIsLocked = true
    /**
     * Runs the check on the computation scheduler and applies the result on the main thread. The
     * user counts as pro if the store is unlocked or the trial flag is set; that status and the
     * check time are saved to LastProjectLog before the adapter and store-dependent UI update.
     */
    fun checkStoreIsUnlocked() {
        var disposable: Disposable? = null
        disposable = StoreManager.checkStoreIsUnlocked()
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ storeStatus: StoreStatus ->
                storeIsLocked =
                    storeStatus == StoreStatus.LOCK
                isPro.value = !storeIsLocked || AppStore.refTrailActivated
                LastProjectLog.isAvailableLastProStatus = isPro.value
                LastProjectLog.timeLastChecking = Date().time
                adapter?.setStoreIsLock(
                    storeIsLocked
                )
                view?.updateStoreDependsUi()
                disposable?.dispose()
            }) { disposable?.dispose() }
    }

    fun storeIsLocked(): Boolean = storeIsLocked

    /**
     * Same trimming and "New project" fallback as the name dialog, but its subscription disposes
     * itself instead of joining compositeDisposable.
     */
    fun saveProjectName(name: String) {
        var projectName = name
        projectName = projectName.trim { it <= ' ' }
        if (projectName.isEmpty()) projectName = "New project"
        var disposable: Disposable? = null
        disposable = ProjectDao
            .updateProjectNameById(projectId, projectName)
            .subscribe({ p: Project ->
                projectWasChanged = true
                view?.updateToolbarTitle(p.name)
                disposable?.dispose()
            }) { throwable: Throwable ->
                throwable.printStackTrace()
                disposable?.dispose()
            }
    }

    val isSelectingMode: Boolean
        get() = adapter != null && adapter!!.isSelectingMode

    /**
     * Needs at least one item; the controls start with a count of 0 until onItemSelected reports a
     * selection.
     */
    fun startSelectingMode() {
        if (adapter != null && adapter!!.itemCount >= 1) {
            adapter?.isSelectingMode = true
            view?.setSelectedGroupControlsCount(0)
            view?.setSelectedControlsVisible(true)
        }
    }

    /**
     * Keeps the adapter's list as the current selection. Outside selecting mode the controls are
     * hidden; inside it the edit button shows only for exactly one item, e.g. two selected items
     * hide it and show a count of 2.
     */
    override fun onItemSelected(idList: ArrayList<Long>) {
        selectedItemIdList = idList
        if (!isSelectingMode) {
            view?.setSelectedControlsVisible(false)
        } else {
            val size = idList.size
            view?.setSelectedEditButtonVisible(size == 1)
            view?.setSelectedGroupControlsCount(size)
            view?.setSelectedControlsVisible(true)
        }
    }

    /**
     * Adapter-side changes such as reordering only mark the project changed; projectResultBundle
     * reports them on exit.
     */
    override fun onItemsUpdated() {
        projectWasChanged = true
    }

    interface View : BaseActivityPresenter.View {
        val appName: String
        val context: Context?
        fun shareFile(pathList: ArrayList<String>, type: String, fileNames: ArrayList<String>)
        fun createProjectNameDialog()
        fun setImportProgressVisibility(visibility: Int)
        fun showItems(count: Long)
        fun setDuplicatingProgressVisibility(visibility: Int)
        fun updateToolbarTitle(title: String)
        fun updateStoreDependsUi()
        fun setSelectedControlsVisible(isVisible: Boolean)
        fun setSelectedGroupControlsCount(count: Int)
        fun setSelectedEditButtonVisible(isVisible: Boolean)
    }

    /**
     * Binds the view passed to the constructor so callbacks can reach the screen right away.
     */
    init {
        this.view = view
    }
}
