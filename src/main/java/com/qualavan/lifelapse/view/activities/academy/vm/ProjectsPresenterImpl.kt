/*
 * Loads every project from the database, fills in each one's item count and a preview image sized
 * to the view's card, and publishes the list through items. The same object is the callback for
 * the delete, feedback, unlock and review dialogs it builds. createDeleteDialog records the target
 * id and index, and a positive answer removes the project, cancels its reminder, closes the open
 * swipe and filters it out of items. showDialog acts on whichever DialogManager was created last,
 * so a dialog must be created before it is shown.
 */
package com.qualavan.lifelapse.view.activities.academy.vm

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.MotionEvent
import android.widget.Toast

import com.bumptech.glide.Glide
import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.base.MLiveData
import com.qualavan.lifelapse.base.mvp.BaseMvpActivity
import com.qualavan.lifelapse.base.mvp.BasePresenterImpl
import com.qualavan.lifelapse.base.mvp.withLoading
import com.qualavan.lifelapse.model.entities.DialogType
import com.qualavan.lifelapse.model.entities.Project
import com.qualavan.lifelapse.model.entities.ProjectItemsType
import com.qualavan.lifelapse.model.managers.DialogManager
import com.qualavan.lifelapse.model.notification.NotificationHelper
import com.qualavan.lifelapse.model.store.db.dao.ProjectDao
import com.qualavan.lifelapse.model.store.db.dao.ProjectItemsDao
import com.qualavan.lifelapse.model.store.sp.ReviewSharedPreferences

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ProjectsPresenterImpl(view: ProjectsPresenter.View) : BasePresenterImpl<ProjectsPresenter.View>(),
        ProjectsPresenter, DialogManager.DialogCallback {

    init {
        this.view = view
    }

    /**
     * Holds an empty list until reloadItems publishes the loaded projects.
     */
    override val items = MLiveData<List<Project>>(ArrayList())
    /**
     * Exposes the base class's loading value as this contract's isLoading.
     */
    override val isLoading get() = loading

    override fun reloadItems() {
        var disposable: Disposable? = null
        // Each emitted list is mapped on the io scheduler. The inner Observable builds one adapter
        // item per project, and blockingGet waits for all of them, so the per-project database
        // reads and preview loads stay on that thread.
        val single = ProjectDao.allProjects
                .observeOn(Schedulers.io())
                .map { projects ->
                    Observable.fromArray(*projects.toTypedArray())
                            .map { buildAdapterItem(it) }
                            .toList()
                            .blockingGet()
                }
        // Each callback disposes the subscription, so a reload takes one list from allProjects and
        // then stops listening.
        disposable = single
                .withLoading(this)
                .subscribe({
                    items.vl = it
                    disposable?.dispose()
                }, {
                    Log.e("ProjectsPresenterImpl", "Failed to load projects", it)
                    disposable?.dispose()
                })
    }

    /**
     * A value of -1 means no delete is pending. createDeleteDialog sets both fields, and a
     * successful delete or a negative answer resets them.
     */
    private var projectIndex = -1
    private var projectIdToDelete = -1L

    /**
     * Reads the project's items synchronously, so callers must stay off the main thread, as
     * reloadItems does. When items exist, the first one supplies the preview: a video gets
     * getPreview and any other type gets a cropped image, both at the view's card size. If the
     * view is gone, the project comes back with only itemCount set.
     */
    fun buildAdapterItem(project: Project): Project {
        val projectItems = ProjectItemsDao.getAllProjectItems(project.id, false, -1, -1)
                .blockingGet()
        project.itemCount = projectItems.size
        if (projectItems.size > 0) {
            val cardWidth: Int = view?.cardWidth ?: return project
            val cardHeight: Int = view?.cardHeight ?: return project

            project.listPreview = when {
                projectItems[0].type == ProjectItemsType.VIDEO -> {
                    projectItems[0].getPreview(true, cardWidth, cardHeight, true)
                }
                else -> {
                    projectItems[0].getCroppedImage(true, cardWidth, cardHeight)
                }
            }
        }
        return project
    }

    /**
     * Builds the dialog with a null title and MintDialogStyle; it is shown later through
     * showDialog.
     */
    override fun createFeedbackDialog(context: Context) {
        dialogManager = DialogManager(R.style.MintDialogStyle)
        dialogManager?.let {
            it.createDialog(context, DialogType.FEEDBACK, this,
                    null,
                    context.getString(R.string.projects_screen_feedback_dialog_msg),
                    R.string.projects_screen_feedback_dialog_positive_btn,
                    R.string.projects_screen_feedback_dialog_negative_btn,
                    -1)
        }
    }

    /**
     * Unlike the feedback and delete dialogs, this one is shown at once, because it opens from the
     * unlock dialog's positive answer.
     */
    private fun showReviewDialog(context: Context) {
        dialogManager = DialogManager()
        dialogManager?.let {
            it.createDialog(context, DialogType.REVIEW, this, context.getString(R.string.options_screen_review_dialog_title),
                    context.getString(R.string.options_screen_review_dialog_msg),
                    R.string.options_screen_review_dialog_positive_btn,
                    R.string.options_screen_review_dialog_negative_btn,
                    R.string.options_screen_review_dialog_neutral_btn)
        }
        dialogManager?.showDialog()
    }

    private var loadImage: Disposable? = null
    private var dialogManager: DialogManager? = null


    /**
     * Returns a new event on every call, with its event time 100 ms after its down time.
     */
    override fun getCloseDeletingEvent(): MotionEvent {
        // custom action that tells the list to close an opened delete swipe
        return MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis() + 100,
                24,
                0f, 0f, 0)
    }

    override fun onDestroy() {
        loadImage?.dispose()

        super.onDestroy()
    }

    override fun showDialog() {
        dialogManager?.showDialog()
    }

    /**
     * The target is stored before the dialog is built because the dialog callbacks receive only a
     * context and a type; the delete branch reads the id from these fields.
     */
    override fun createDeleteDialog(context: Context, projectIndex: Int, projectIdToDelete: Long) {
        this.projectIdToDelete = projectIdToDelete
        this.projectIndex = projectIndex
        dialogManager = DialogManager()
        dialogManager?.let {
            it.createDialog(context, DialogType.DELETE, this,
                    context.getString(R.string.project_delete_dialog_title),
                    context.getString(R.string.project_delete_dialog_msg),
                    R.string.project_delete_dialog_positive,
                    R.string.dialog_btn_cancel_text,
                    -1)
        }
    }

    override fun positiveClicked(editTextValue: String, type: DialogType) {
    }

    /**
     * Unlock leads on to the review dialog, feedback opens the feedback URL in the view's web
     * view, review opens the rate page, and delete removes the stored project.
     */
    override fun positiveClicked(context: Context, type: DialogType) {
        when (type) {
            DialogType.UNLOCK -> showReviewDialog(context)
            DialogType.FEEDBACK -> {
                view?.openWebView(context.getString(R.string.chrome_tab_feedback_url),
                        R.string.web_view_screen_name_feedback)
            }
            DialogType.REVIEW -> showRatePage(context)
            DialogType.DELETE -> {
                // On success, the reminder for the project is cancelled, an open swipe is closed,
                // and the project is filtered out of items without a reload. The pending fields
                // are then reset and Glide's memory cache is cleared. On failure, the pending id
                // stays set and the view shows an error toast.
                ProjectDao.removeProject(projectIdToDelete)
                        .subscribe({
                            NotificationHelper.cancelReminder(context, projectIdToDelete)
                            view?.dispatchListTouchEvent(getCloseDeletingEvent())
                            items.vl = items.vl.filter { it.id != projectIdToDelete }
                            showToast(context, R.string.project_msg_delete_successfully, Toast.LENGTH_SHORT)
                            this.projectIdToDelete = -1
                            this.projectIndex = -1
                            Glide.get(context.applicationContext).clearMemory()
                        }, {
                            view?.showToast(R.string.project_msg_delete_error, Toast.LENGTH_SHORT)
                        })
            }
            else -> {}
        }
    }

    override fun neutralClicked(context: Context, type: DialogType) {
    }

    /**
     * While a delete is pending, any negative answer only clears the pending fields, whatever the
     * dialog type. Otherwise, declining unlock or review asks the view for the feedback dialog,
     * and declining feedback records that the rating was handled.
     */
    override fun negativeClicked(context: Context, type: DialogType) {

        if (type == DialogType.DELETE || projectIdToDelete != -1L) {
            projectIdToDelete = -1
            projectIndex = -1
        } else {
            when (type) {
                DialogType.UNLOCK,
                DialogType.REVIEW -> {
                    view?.showFeedbackDialog()

                }
                DialogType.FEEDBACK -> ReviewSharedPreferences.setRateWasSet(context)
                else -> {}
            }
        }
    }

    override fun dismissed() {
    }

    /**
     * Marks the rating as set and the review status as reviewed before leaving. It then opens the
     * rate page without history as a separate document task. If no activity can handle that link,
     * it opens a browser tab on the app's store page instead. The context must be a
     * BaseMvpActivity, or the cast throws.
     */
    private fun showRatePage(context: Context) {
        ReviewSharedPreferences.setRateWasSet(context)
        ReviewSharedPreferences.setReviewStatus(context, ReviewSharedPreferences.PARAM_REVIEW_STATUS_REVIEWED)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(context.getString(R.string.rate_page_string))
            flags = Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        }
        try {
            (context as BaseMvpActivity<*>).baseViewStartActivity(intent, -1)
        } catch (e: ActivityNotFoundException) {
            (context as BaseMvpActivity<*>).openChromeTab(context.getString(R.string.google_play_application_home_page))
        }
    }
}
