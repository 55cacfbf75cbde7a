/*
 * Defines the contract between the home screen and its presenter: the presenter creates projects
 * and tracks pro and store-unlock status, while the view exposes its pro flag and opens links,
 * videos, the rate page and projects.
 */
package com.qualavan.lifelapse.view.activities.academy

import android.content.Context
import com.qualavan.lifelapse.base.mvp.BaseActivityPresenter

interface HomePresenter : BaseActivityPresenter<HomePresenter.View> {
    fun createNewProject(context: Context)
    fun checkIsPro(): Boolean
    fun checkStoreIsUnlock()

    interface View : BaseActivityPresenter.View {

        val statusIsPro: Boolean

        fun showUrlInApp(context: Context, commonUrl: String, additionalUrl: String, appPackage: String)
        fun showVideo(path: String)
        fun showRatePage(context: Context)
        fun openProject(context: Context, projectId: Long, name: String, isNew: Boolean, isPhotoProject: Boolean)
    }
}
