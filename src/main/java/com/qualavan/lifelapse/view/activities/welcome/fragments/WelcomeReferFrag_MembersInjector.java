/*
 * Gives a WelcomeReferFrag its DispatchingAndroidInjector. The one stored provider is queried on
 * each injectMembers call, and its value is passed to the DaggerFragment injector, which sets it
 * on the fragment.
 */
package com.qualavan.lifelapse.view.activities.welcome.fragments;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class WelcomeReferFrag_MembersInjector implements MembersInjector<WelcomeReferFrag> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  public WelcomeReferFrag_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
  }

  /**
   * Factory that wraps the provider without querying it.
   */
  public static MembersInjector<WelcomeReferFrag> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider) {
    return new WelcomeReferFrag_MembersInjector(androidInjectorProvider);
  }

  @Override
  public void injectMembers(WelcomeReferFrag instance) {
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
  }
}
