/*
 * Injects a WhatsNewFragment's only member. A stored provider of the DispatchingAndroidInjector is
 * asked for a value on every injectMembers call, and the value is handed to the DaggerFragment
 * injector to set on the fragment.
 */
package com.qualavan.lifelapse.view.activities.whatsnew;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class WhatsNewFragment_MembersInjector implements MembersInjector<WhatsNewFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  public WhatsNewFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
  }

  /**
   * Wraps the provider; nothing is fetched until injection.
   */
  public static MembersInjector<WhatsNewFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider) {
    return new WhatsNewFragment_MembersInjector(androidInjectorProvider);
  }

  @Override
  public void injectMembers(WhatsNewFragment instance) {
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
  }
}
