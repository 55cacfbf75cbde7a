/*
 * Supplies a ProjectsFragment with its dependencies: the Android injector required by the
 * DaggerFragment base and a ProjectsPresenter set through the BaseMvpFragment setter. The
 * providers are kept as final fields and are only read inside injectMembers, so each injection
 * calls each provider's get once and receives whatever instance the provider's scoping yields.
 */
package com.qualavan.lifelapse.view.activities.academy.fragments;

import com.qualavan.lifelapse.base.mvp.BaseMvpFragment_MembersInjector;
import com.qualavan.lifelapse.view.activities.academy.vm.ProjectsPresenter;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class ProjectsFragment_MembersInjector implements MembersInjector<ProjectsFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<ProjectsPresenter> presenterProvider;

  public ProjectsFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ProjectsPresenter> presenterProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  /**
   * Static factory with the same effect as the constructor, returning the injector through the
   * MembersInjector interface.
   */
  public static MembersInjector<ProjectsFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ProjectsPresenter> presenterProvider) {
    return new ProjectsFragment_MembersInjector(androidInjectorProvider, presenterProvider);
  }

  @Override
  public void injectMembers(ProjectsFragment instance) {
    // The order is the base's Android injector first, then the presenter.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    BaseMvpFragment_MembersInjector.injectSetPresenter(instance, presenterProvider.get());
  }
}
