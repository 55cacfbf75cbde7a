/*
 * Fills a SettingsFragment with only the Android injector through the DaggerFragment base; unlike
 * the other fragment injectors in this package, it holds and sets no presenter.
 */
package com.qualavan.lifelapse.view.activities.academy.fragments;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class SettingsFragment_MembersInjector implements MembersInjector<SettingsFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  public SettingsFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
  }

  public static MembersInjector<SettingsFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider) {
    return new SettingsFragment_MembersInjector(androidInjectorProvider);
  }

  @Override
  public void injectMembers(SettingsFragment instance) {
    // Calls the provider's get on every injection, so each fragment instance receives the
    // provider's current injector.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
  }
}
