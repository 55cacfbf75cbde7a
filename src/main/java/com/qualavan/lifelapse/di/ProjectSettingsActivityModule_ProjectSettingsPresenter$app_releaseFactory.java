/*
 * Creates a ProjectSettingsActivityPresenter for a ProjectSettingsActivity by handing the
 * activity, taken from its provider, to
 * ProjectSettingsActivityModule.projectSettingsPresenter$app_release. The constructor only keeps
 * the module and provider. get() resolves the activity and delegates to the static helper, which
 * turns a null module result into a NullPointerException.
 */
package com.qualavan.lifelapse.di;

import com.qualavan.lifelapse.presenter.projectsettings.ProjectSettingsActivityPresenter;
import com.qualavan.lifelapse.view.activities.ProjectSettingsActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProjectSettingsActivityModule_ProjectSettingsPresenter$app_releaseFactory implements Factory<ProjectSettingsActivityPresenter> {
  private final ProjectSettingsActivityModule module;

  private final Provider<ProjectSettingsActivity> projectSettingsActivityProvider;

  public ProjectSettingsActivityModule_ProjectSettingsPresenter$app_releaseFactory(ProjectSettingsActivityModule module, Provider<ProjectSettingsActivity> projectSettingsActivityProvider) {  
    this.module = module;
    this.projectSettingsActivityProvider = projectSettingsActivityProvider;
  }

  @Override
  public ProjectSettingsActivityPresenter get() {  
    // The provider is asked again on every call and no presenter is kept here, so instance reuse
    // depends entirely on the module and provider.
    return projectSettingsPresenter$app_release(module, projectSettingsActivityProvider.get());
  }

  public static ProjectSettingsActivityModule_ProjectSettingsPresenter$app_releaseFactory create(ProjectSettingsActivityModule module, Provider<ProjectSettingsActivity> projectSettingsActivityProvider) {  
    return new ProjectSettingsActivityModule_ProjectSettingsPresenter$app_releaseFactory(module, projectSettingsActivityProvider);
  }

  public static ProjectSettingsActivityPresenter projectSettingsPresenter$app_release(ProjectSettingsActivityModule instance, ProjectSettingsActivity view) {
    return Preconditions.checkNotNull(
    instance.projectSettingsPresenter$app_release(view), "Cannot return null from a non-@Nullable @Provides method");
  }
}
