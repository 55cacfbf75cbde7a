/*
 * Injects a SplashActivity using two stored Dagger providers. injectMembers passes the Android
 * injector to DaggerAppCompatActivity_MembersInjector first, then passes a SplashPresenter to
 * BaseMvpActivity_MembersInjector.
 */
package com.qualavan.lifelapse.view.activities;

import com.qualavan.lifelapse.base.mvp.BaseMvpActivity_MembersInjector;
import com.qualavan.lifelapse.presenter.splash.SplashPresenter;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<SplashPresenter> presenterProvider;

  public SplashActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<SplashPresenter> presenterProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  /**
   * Static factory wrapping the constructor.
   */
  public static MembersInjector<SplashActivity> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<SplashPresenter> presenterProvider) {
    return new SplashActivity_MembersInjector(androidInjectorProvider, presenterProvider);
  }

  @Override
  public void injectMembers(SplashActivity instance) {
    // Each provider is queried once per injectMembers call, so instance sharing depends on the
    // providers' bindings.
    DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    BaseMvpActivity_MembersInjector.injectSetPresenter(instance, presenterProvider.get());
  }
}
