/*
 * Provides a ProjectsPresenter for a ProjectsFragment: get() takes the fragment from its provider
 * and passes it through the static helper to
 * ProjectsFragmentModule.projectsFragmentPresenter$app_release. The helper can also be called
 * directly with an explicit module and fragment, bypassing providers.
 */
package com.qualavan.lifelapse.di;

import com.qualavan.lifelapse.view.activities.academy.fragments.ProjectsFragment;
import com.qualavan.lifelapse.view.activities.academy.vm.ProjectsPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProjectsFragmentModule_ProjectsFragmentPresenter$app_releaseFactory implements Factory<ProjectsPresenter> {
  private final ProjectsFragmentModule module;

  private final Provider<ProjectsFragment> fragmentProvider;

  public ProjectsFragmentModule_ProjectsFragmentPresenter$app_releaseFactory(ProjectsFragmentModule module, Provider<ProjectsFragment> fragmentProvider) {  
    this.module = module;
    this.fragmentProvider = fragmentProvider;
  }

  @Override
  public ProjectsPresenter get() {  
    // Fetches the fragment on every call; nothing is cached.
    return projectsFragmentPresenter$app_release(module, fragmentProvider.get());
  }

  public static ProjectsFragmentModule_ProjectsFragmentPresenter$app_releaseFactory create(ProjectsFragmentModule module, Provider<ProjectsFragment> fragmentProvider) {  
    return new ProjectsFragmentModule_ProjectsFragmentPresenter$app_releaseFactory(module, fragmentProvider);
  }

  public static ProjectsPresenter projectsFragmentPresenter$app_release(ProjectsFragmentModule instance, ProjectsFragment fragment) {
    // A null from the module is turned into a NullPointerException with this message, so callers
    // never see a null presenter.
    return Preconditions.checkNotNull(
    instance.projectsFragmentPresenter$app_release(fragment), "Cannot return null from a non-@Nullable @Provides method");
  }
}
