/*
 * Declares the projects list presenter. It exposes the project list and the loading flag as
 * observable data and builds the delete and feedback dialogs. It relies on its view for card
 * sizes, list touch dispatch, the feedback dialog and web pages.
 */
package com.qualavan.lifelapse.view.activities.academy.vm

import android.content.Context
import android.view.MotionEvent

import com.qualavan.lifelapse.base.MLiveData
import com.qualavan.lifelapse.base.mvp.BasePresenter
import com.qualavan.lifelapse.model.entities.Project

interface ProjectsPresenter : BasePresenter<ProjectsPresenter.View> {

    fun reloadItems()

    fun showDialog()

    /**
     * Only builds the dialog; showDialog must be called afterwards to display it.
     */
    fun createDeleteDialog(context: Context, projectIndex: Int, projectIdToDelete: Long)

    fun createFeedbackDialog(context: Context)

    val isLoading: MLiveData<Boolean>
    val items: MLiveData<List<Project>>

    fun getCloseDeletingEvent(): MotionEvent?

    interface View : BasePresenter.View {
        val cardWidth: Int
        val cardHeight: Int

        fun hideLoading()
        fun dispatchListTouchEvent(closeDeletingEvent: MotionEvent?)
        fun showFeedbackDialog()
        fun openWebView(url: String, webViewScreenNameFeedback: Int)
    }
}
