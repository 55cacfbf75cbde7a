/*
 * Supplies a ProjectItemsPresenter built around the ProjectItemsActivity.
 */
package com.qualavan.lifelapse.di

import com.qualavan.lifelapse.presenter.projectitems.ProjectItemsPresenter
import com.qualavan.lifelapse.view.activities.ProjectItemsActivity

import dagger.Module
import dagger.Provides

@Module
class ProjectItemsActivityModule {

    /**
     * Returns the concrete class, so consumers inject ProjectItemsPresenter itself.
     */
    @Provides
    internal fun projectContentPresenter(activity: ProjectItemsActivity): ProjectItemsPresenter {
        return ProjectItemsPresenter(activity)
    }

}
