/*
 * Supplies HomePresenter instances to Dagger through HomeActivityModule. get() pulls the
 * HomeActivity from its provider on every call and passes it, with the module, to the static
 * homePresenter$app_release. That method calls the module's method of the same name and rejects
 * null. create() builds a factory from a module and an activity provider.
 */
package com.qualavan.lifelapse.di;

import com.qualavan.lifelapse.view.activities.academy.HomeActivity;
import com.qualavan.lifelapse.view.activities.academy.HomePresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HomeActivityModule_HomePresenter$app_releaseFactory implements Factory<HomePresenter> {
  private final HomeActivityModule module;

  private final Provider<HomeActivity> homeActivityProvider;

  public HomeActivityModule_HomePresenter$app_releaseFactory(HomeActivityModule module,
      Provider<HomeActivity> homeActivityProvider) {
    this.module = module;
    this.homeActivityProvider = homeActivityProvider;
  }

  @Override
  public HomePresenter get() {
    // The activity is resolved per call, so the presenter is built against the provider's current
    // instance.
    return homePresenter$app_release(module, homeActivityProvider.get());
  }

  public static HomeActivityModule_HomePresenter$app_releaseFactory create(
      HomeActivityModule module, Provider<HomeActivity> homeActivityProvider) {
    return new HomeActivityModule_HomePresenter$app_releaseFactory(module, homeActivityProvider);
  }

  public static HomePresenter homePresenter$app_release(HomeActivityModule instance,
      HomeActivity homeActivity) {
    // A null presenter from the module throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.homePresenter$app_release(homeActivity), "Cannot return null from a non-@Nullable @Provides method");
  }
}
