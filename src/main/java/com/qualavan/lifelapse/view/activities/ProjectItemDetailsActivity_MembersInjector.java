/*
 * Injects a ProjectItemDetailsActivity through two Dagger providers. injectMembers takes one value
 * from each provider and passes it to a static helper: the Android injector goes to
 * DaggerAppCompatActivity_MembersInjector and the presenter goes to
 * BaseMvpActivity_MembersInjector, in that order.
 */
package com.qualavan.lifelapse.view.activities;

import com.qualavan.lifelapse.base.mvp.BaseMvpActivity_MembersInjector;
import com.qualavan.lifelapse.presenter.itemdetails.ProjectItemDetailsPresenter;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

/**
 * The two providers are fixed at construction, so one instance can inject any number of
 * activities.
 */
public final class ProjectItemDetailsActivity_MembersInjector implements MembersInjector<ProjectItemDetailsActivity> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<ProjectItemDetailsPresenter> presenterProvider;

  public ProjectItemDetailsActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ProjectItemDetailsPresenter> presenterProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  /**
   * The static factory does the same thing as the public constructor.
   */
  public static MembersInjector<ProjectItemDetailsActivity> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ProjectItemDetailsPresenter> presenterProvider) {
    return new ProjectItemDetailsActivity_MembersInjector(androidInjectorProvider, presenterProvider);
  }

  @Override
  public void injectMembers(ProjectItemDetailsActivity instance) {
    // Each injectMembers call asks each provider once. Whether activities share an injector or
    // presenter therefore depends on how those providers are bound.
    DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    BaseMvpActivity_MembersInjector.injectSetPresenter(instance, presenterProvider.get());
  }
}
