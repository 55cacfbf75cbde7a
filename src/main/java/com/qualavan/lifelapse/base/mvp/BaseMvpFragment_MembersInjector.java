/*
 * Fills the injectable members of a BaseMvpFragment. injectMembers first passes a
 * DispatchingAndroidInjector to DaggerFragment's member injector, then calls setPresenter with a
 * presenter from the presenter provider. create wraps the two providers, and injectSetPresenter
 * sets a presenter the caller already holds, without consulting any provider.
 */
package com.qualavan.lifelapse.base.mvp;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class BaseMvpFragment_MembersInjector<T extends BasePresenter<?>> implements MembersInjector<BaseMvpFragment<T>> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  /**
   * Queried on every injectMembers call, so any sharing of presenters between fragments comes from
   * this provider's scoping.
   */
  private final Provider<T> presenterProvider;

  public BaseMvpFragment_MembersInjector(Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider, Provider<T> presenterProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  public static <T extends BasePresenter<?>> MembersInjector<BaseMvpFragment<T>> create(Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider, Provider<T> presenterProvider) {
    return new BaseMvpFragment_MembersInjector<T>(androidInjectorProvider, presenterProvider);
  }

  @Override
  public void injectMembers(BaseMvpFragment<T> instance) {
    // Superclass members are filled first, so the android injector is in place before setPresenter
    // runs.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    instance.setPresenter(presenterProvider.get());
  }

  /**
   @param instance An instance of {@link BaseMvpFragment}.
   @param presenter The presenter to set on the instance.
   */
  public static <T extends BasePresenter<?>> void injectSetPresenter(BaseMvpFragment<T> instance, T presenter) {
    instance.setPresenter(presenter);
  }
}
