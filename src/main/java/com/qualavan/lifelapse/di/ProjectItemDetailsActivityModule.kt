/*
 * Binds the ProjectItemDetailsPresenter interface to its implementation, built around the
 * ProjectItemDetailsActivity.
 */
package com.qualavan.lifelapse.di

import com.qualavan.lifelapse.presenter.itemdetails.ProjectItemDetailsPresenter
import com.qualavan.lifelapse.presenter.itemdetails.ProjectItemDetailsPresenterImpl
import com.qualavan.lifelapse.view.activities.ProjectItemDetailsActivity

import dagger.Module
import dagger.Provides

@Module
class ProjectItemDetailsActivityModule {

    /**
     * Unscoped, so each injection constructs a new presenter for the given activity.
     */
    @Provides
    internal fun projectItemDetailsPresenter(activity: ProjectItemDetailsActivity): ProjectItemDetailsPresenter {
        return ProjectItemDetailsPresenterImpl(activity)
    }

}
