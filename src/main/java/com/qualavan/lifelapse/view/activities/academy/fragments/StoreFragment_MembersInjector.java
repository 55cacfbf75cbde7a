/*
 * Fills a StoreFragment's injected members from two providers: the Android injector for the
 * DaggerFragment base and a StoreFragPresenter set through the BaseMvpFragment setter. The
 * providers are only stored at construction, and both are queried each time injectMembers runs,
 * once per provider.
 */
package com.qualavan.lifelapse.view.activities.academy.fragments;

import com.qualavan.lifelapse.base.mvp.BaseMvpFragment_MembersInjector;
import com.qualavan.lifelapse.view.activities.academy.vm.StoreFragPresenter;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class StoreFragment_MembersInjector implements MembersInjector<StoreFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<StoreFragPresenter> presenterProvider;

  public StoreFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<StoreFragPresenter> presenterProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  /**
   * Static factory with the same effect as the constructor, typed as
   * MembersInjector<StoreFragment>.
   */
  public static MembersInjector<StoreFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<StoreFragPresenter> presenterProvider) {
    return new StoreFragment_MembersInjector(androidInjectorProvider, presenterProvider);
  }

  @Override
  public void injectMembers(StoreFragment instance) {
    // The Android injector is set before the presenter.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    BaseMvpFragment_MembersInjector.injectSetPresenter(instance, presenterProvider.get());
  }
}
