/*
 * Registers WelcomeFragment for Dagger's Android injection. The FragmentScope subcomponent built
 * from WelcomeFragmentModule injects the fragment, and its Factory is bound into the multibound
 * map under WelcomeFragment.class.
 */
package com.qualavan.lifelapse.di;

import com.qualavan.lifelapse.view.activities.welcome.fragments.WelcomeFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

/** This module declares the bindings for {@link WelcomeFragment}. */
@dagger.Module(subcomponents = AppModule_WelcomeFragmentInjector$app_release.WelcomeFragmentSubcomponent.class)
public abstract class AppModule_WelcomeFragmentInjector$app_release {
  private AppModule_WelcomeFragmentInjector$app_release() {}

  @Binds
  @IntoMap
  @ClassKey(WelcomeFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      WelcomeFragmentSubcomponent.Factory builder);

  @FragmentScope
  @Subcomponent(modules = WelcomeFragmentModule.class)
  public interface WelcomeFragmentSubcomponent extends AndroidInjector<WelcomeFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<WelcomeFragment> {}
  }
}
