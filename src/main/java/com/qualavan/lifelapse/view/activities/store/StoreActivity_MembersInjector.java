/*
 * Injects a StoreActivity. It keeps providers for the DispatchingAndroidInjector and the
 * StorePresenter, and injectMembers routes their values through the shared DaggerAppCompatActivity
 * and BaseMvpActivity injectors, which store them on the activity.
 */
package com.qualavan.lifelapse.view.activities.store;

import com.qualavan.lifelapse.base.mvp.BaseMvpActivity_MembersInjector;
import com.qualavan.lifelapse.presenter.shop.StorePresenter;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class StoreActivity_MembersInjector implements MembersInjector<StoreActivity> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<StorePresenter> presenterProvider;

  public StoreActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<StorePresenter> presenterProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  /**
   * Factory that wraps the two providers; no value is requested from them until injectMembers is
   * called.
   */
  public static MembersInjector<StoreActivity> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<StorePresenter> presenterProvider) {
    return new StoreActivity_MembersInjector(androidInjectorProvider, presenterProvider);
  }

  @Override
  public void injectMembers(StoreActivity instance) {
    // The order matters to the base injectors only as shown: Android injector first, then the
    // presenter, each fetched from its provider on this call.
    DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    BaseMvpActivity_MembersInjector.injectSetPresenter(instance, presenterProvider.get());
  }
}
