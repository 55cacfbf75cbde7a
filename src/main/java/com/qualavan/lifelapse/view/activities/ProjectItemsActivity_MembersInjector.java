/*
 * Injects a ProjectItemsActivity. Two Dagger providers are stored at construction. On each
 * injectMembers call, one value is pulled from each: the Android injector goes to
 * DaggerAppCompatActivity_MembersInjector first, and the ProjectItemsPresenter goes to
 * BaseMvpActivity_MembersInjector second.
 */
package com.qualavan.lifelapse.view.activities;

import com.qualavan.lifelapse.base.mvp.BaseMvpActivity_MembersInjector;
import com.qualavan.lifelapse.presenter.projectitems.ProjectItemsPresenter;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class ProjectItemsActivity_MembersInjector implements MembersInjector<ProjectItemsActivity> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<ProjectItemsPresenter> presenterProvider;

  public ProjectItemsActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ProjectItemsPresenter> presenterProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  /**
   * Static entry point that wraps the same constructor.
   */
  public static MembersInjector<ProjectItemsActivity> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ProjectItemsPresenter> presenterProvider) {
    return new ProjectItemsActivity_MembersInjector(androidInjectorProvider, presenterProvider);
  }

  @Override
  public void injectMembers(ProjectItemsActivity instance) {
    // Each provider is queried once per call, so how the providers are bound decides whether
    // injected instances are shared.
    DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    BaseMvpActivity_MembersInjector.injectSetPresenter(instance, presenterProvider.get());
  }
}
