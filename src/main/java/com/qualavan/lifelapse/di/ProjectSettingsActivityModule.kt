/*
 * Binds the ProjectSettingsActivityPresenter interface to its implementation, constructed around
 * the settings activity.
 */
package com.qualavan.lifelapse.di

import com.qualavan.lifelapse.presenter.projectsettings.ProjectSettingsActivityPresenter
import com.qualavan.lifelapse.presenter.projectsettings.ProjectSettingsActivityPresenterImpl
import com.qualavan.lifelapse.view.activities.ProjectSettingsActivity

import dagger.Module
import dagger.Provides

@Module
class ProjectSettingsActivityModule {

    /**
     * Consumers must request the interface type; the implementation class itself has no binding
     * here.
     */
    @Provides
    internal fun projectSettingsPresenter(projectSettingsActivity: ProjectSettingsActivity): ProjectSettingsActivityPresenter {
        return ProjectSettingsActivityPresenterImpl(projectSettingsActivity)
    }

}
