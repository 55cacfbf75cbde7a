/*
 * Fills a HomeActivity's injected members from two providers: the Android injector expected by the
 * DaggerAppCompatActivity base, and the HomePresenter passed to the BaseMvpActivity setter. Each
 * injectMembers call asks both providers anew, so whether the presenter is shared or newly created
 * depends on how its provider is scoped.
 */
package com.qualavan.lifelapse.view.activities.academy;

import com.qualavan.lifelapse.base.mvp.BaseMvpActivity_MembersInjector;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class HomeActivity_MembersInjector implements MembersInjector<HomeActivity> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<HomePresenter> presenterProvider;

  public HomeActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<HomePresenter> presenterProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<HomeActivity> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<HomePresenter> presenterProvider) {
    return new HomeActivity_MembersInjector(androidInjectorProvider, presenterProvider);
  }

  @Override
  public void injectMembers(HomeActivity instance) {
    // The Android injector is set before the presenter, and each provider's get runs once per
    // injection.
    DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    BaseMvpActivity_MembersInjector.injectSetPresenter(instance, presenterProvider.get());
  }
}
