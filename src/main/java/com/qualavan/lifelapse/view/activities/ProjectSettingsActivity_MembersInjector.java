/*
 * Injects a ProjectSettingsActivity from two Dagger providers. injectMembers fetches the Android
 * injector and passes it to DaggerAppCompatActivity_MembersInjector. It then fetches a
 * ProjectSettingsActivityPresenter and passes it to BaseMvpActivity_MembersInjector.
 */
package com.qualavan.lifelapse.view.activities;

import com.qualavan.lifelapse.base.mvp.BaseMvpActivity_MembersInjector;
import com.qualavan.lifelapse.presenter.projectsettings.ProjectSettingsActivityPresenter;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class ProjectSettingsActivity_MembersInjector implements MembersInjector<ProjectSettingsActivity> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<ProjectSettingsActivityPresenter> presenterProvider;

  public ProjectSettingsActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ProjectSettingsActivityPresenter> presenterProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  /**
   * Static factory that builds the same injector as the constructor.
   */
  public static MembersInjector<ProjectSettingsActivity> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ProjectSettingsActivityPresenter> presenterProvider) {
    return new ProjectSettingsActivity_MembersInjector(androidInjectorProvider, presenterProvider);
  }

  @Override
  public void injectMembers(ProjectSettingsActivity instance) {
    // Each provider is called once per injection, so a provider that builds fresh objects gives
    // every activity its own presenter.
    DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    BaseMvpActivity_MembersInjector.injectSetPresenter(instance, presenterProvider.get());
  }
}
