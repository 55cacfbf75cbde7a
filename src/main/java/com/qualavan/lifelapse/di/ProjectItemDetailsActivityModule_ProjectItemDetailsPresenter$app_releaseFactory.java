/*
 * Produces a ProjectItemDetailsPresenter by fetching a ProjectItemDetailsActivity from its
 * provider and passing it to
 * ProjectItemDetailsActivityModule.projectItemDetailsPresenter$app_release. The static create
 * method and the constructor only store the module and provider. The work happens in get(), which
 * routes through the static helper so that a null from the module becomes an exception.
 */
package com.qualavan.lifelapse.di;

import com.qualavan.lifelapse.presenter.itemdetails.ProjectItemDetailsPresenter;
import com.qualavan.lifelapse.view.activities.ProjectItemDetailsActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProjectItemDetailsActivityModule_ProjectItemDetailsPresenter$app_releaseFactory implements Factory<ProjectItemDetailsPresenter> {
  private final ProjectItemDetailsActivityModule module;

  private final Provider<ProjectItemDetailsActivity> activityProvider;

  public ProjectItemDetailsActivityModule_ProjectItemDetailsPresenter$app_releaseFactory(ProjectItemDetailsActivityModule module, Provider<ProjectItemDetailsActivity> activityProvider) {  
    this.module = module;
    this.activityProvider = activityProvider;
  }

  @Override
  public ProjectItemDetailsPresenter get() {  
    // The activity provider is consulted on every call and nothing is stored, so a second get()
    // can yield a different presenter if the module builds a new one.
    return projectItemDetailsPresenter$app_release(module, activityProvider.get());
  }

  public static ProjectItemDetailsActivityModule_ProjectItemDetailsPresenter$app_releaseFactory create(ProjectItemDetailsActivityModule module, Provider<ProjectItemDetailsActivity> activityProvider) {  
    return new ProjectItemDetailsActivityModule_ProjectItemDetailsPresenter$app_releaseFactory(module, activityProvider);
  }

  public static ProjectItemDetailsPresenter projectItemDetailsPresenter$app_release(ProjectItemDetailsActivityModule instance, ProjectItemDetailsActivity activity) {
    return Preconditions.checkNotNull(
    instance.projectItemDetailsPresenter$app_release(activity), "Cannot return null from a non-@Nullable @Provides method");
  }
}
