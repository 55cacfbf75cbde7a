/*
 * Binds the ProjectsPresenter interface to ProjectsPresenterImpl, built around the
 * ProjectsFragment.
 */
package com.qualavan.lifelapse.di

import com.qualavan.lifelapse.view.activities.academy.fragments.ProjectsFragment
import com.qualavan.lifelapse.view.activities.academy.vm.ProjectsPresenter
import com.qualavan.lifelapse.view.activities.academy.vm.ProjectsPresenterImpl

import dagger.Module
import dagger.Provides

@Module
class ProjectsFragmentModule {

    /**
     * The fragment parameter must already be bound in the component.
     */
    @Provides
    internal fun projectsFragmentPresenter(fragment: ProjectsFragment): ProjectsPresenter {
        return ProjectsPresenterImpl(fragment)
    }
}
