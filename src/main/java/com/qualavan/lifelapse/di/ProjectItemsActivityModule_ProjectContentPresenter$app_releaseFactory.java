/*
 * Supplies the ProjectItemsPresenter by passing a ProjectItemsActivity, fetched from its provider,
 * to ProjectItemsActivityModule.projectContentPresenter$app_release. get() and the static helper
 * form a two-step path: resolve the activity, then call the module and reject a null result.
 */
package com.qualavan.lifelapse.di;

import com.qualavan.lifelapse.presenter.projectitems.ProjectItemsPresenter;
import com.qualavan.lifelapse.view.activities.ProjectItemsActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProjectItemsActivityModule_ProjectContentPresenter$app_releaseFactory implements Factory<ProjectItemsPresenter> {
  private final ProjectItemsActivityModule module;

  private final Provider<ProjectItemsActivity> activityProvider;

  public ProjectItemsActivityModule_ProjectContentPresenter$app_releaseFactory(ProjectItemsActivityModule module, Provider<ProjectItemsActivity> activityProvider) {  
    this.module = module;
    this.activityProvider = activityProvider;
  }

  @Override
  public ProjectItemsPresenter get() {  
    // No caching: every call fetches the activity afresh.
    return projectContentPresenter$app_release(module, activityProvider.get());
  }

  public static ProjectItemsActivityModule_ProjectContentPresenter$app_releaseFactory create(ProjectItemsActivityModule module, Provider<ProjectItemsActivity> activityProvider) {  
    return new ProjectItemsActivityModule_ProjectContentPresenter$app_releaseFactory(module, activityProvider);
  }

  public static ProjectItemsPresenter projectContentPresenter$app_release(ProjectItemsActivityModule instance, ProjectItemsActivity activity) {
    // When the module returns null, checkNotNull throws a NullPointerException with this message
    // rather than handing null on.
    return Preconditions.checkNotNull(
    instance.projectContentPresenter$app_release(activity), "Cannot return null from a non-@Nullable @Provides method");
  }
}
