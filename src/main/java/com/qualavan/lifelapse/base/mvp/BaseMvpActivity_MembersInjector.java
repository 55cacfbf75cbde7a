/*
 * Fills the injectable members of a BaseMvpActivity. injectMembers first passes a
 * DispatchingAndroidInjector to DaggerAppCompatActivity's member injector, then calls setPresenter
 * with a presenter from the presenter provider. create wraps the two providers, and
 * injectSetPresenter sets a presenter the caller already holds.
 */
package com.qualavan.lifelapse.base.mvp;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class BaseMvpActivity_MembersInjector<T extends BaseActivityPresenter<?>> implements MembersInjector<BaseMvpActivity<T>> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  /**
   * Queried on every injectMembers call, so whether activities share one presenter depends on this
   * provider's scoping, not on this class.
   */
  private final Provider<T> presenterProvider;

  public BaseMvpActivity_MembersInjector(Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider, Provider<T> presenterProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  public static <T extends BaseActivityPresenter<?>> MembersInjector<BaseMvpActivity<T>> create(Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider, Provider<T> presenterProvider) {
    return new BaseMvpActivity_MembersInjector<T>(androidInjectorProvider, presenterProvider);
  }

  @Override
  public void injectMembers(BaseMvpActivity<T> instance) {
    // Superclass members are filled first, so the android injector is set before setPresenter
    // runs.
    DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    instance.setPresenter(presenterProvider.get());
  }

  /**
   @param instance An instance of {@link BaseMvpActivity}.
   @param presenter The presenter to set on the instance.
   */
  public static <T extends BaseActivityPresenter<?>> void injectSetPresenter(BaseMvpActivity<T> instance, T presenter) {
    instance.setPresenter(presenter);
  }
}
