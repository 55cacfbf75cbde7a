/*
 * Fills an AcademyFragment's injected members from two providers: the Android injector used by the
 * DaggerFragment base and an AcademyPresenter handed to the BaseMvpFragment setter. Both providers
 * are stored at construction and are read only when injectMembers runs, so every injection gets
 * whatever the providers return at that moment.
 */
package com.qualavan.lifelapse.view.activities.academy.fragments;

import com.qualavan.lifelapse.base.mvp.BaseMvpFragment_MembersInjector;
import com.qualavan.lifelapse.view.activities.academy.vm.AcademyPresenter;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class AcademyFragment_MembersInjector implements MembersInjector<AcademyFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<AcademyPresenter> presenterProvider;

  public AcademyFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AcademyPresenter> presenterProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  /**
   * Static factory that has the same effect as the constructor and exposes the result as
   * MembersInjector<AcademyFragment>.
   */
  public static MembersInjector<AcademyFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AcademyPresenter> presenterProvider) {
    return new AcademyFragment_MembersInjector(androidInjectorProvider, presenterProvider);
  }

  @Override
  public void injectMembers(AcademyFragment instance) {
    // The Android injector is set first, then the presenter through the base fragment's setter.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    BaseMvpFragment_MembersInjector.injectSetPresenter(instance, presenterProvider.get());
  }
}
