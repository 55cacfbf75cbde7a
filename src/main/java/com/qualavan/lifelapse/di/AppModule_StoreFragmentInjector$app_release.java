/*
 * Registers StoreFragment for Dagger's Android injection. The nested subcomponent carries
 * FragmentScope, is built from StoreFragmentModule and injects StoreFragment instances. Its
 * Factory is bound into the multibound map under StoreFragment.class, where an injector lookup by
 * class finds it.
 */
package com.qualavan.lifelapse.di;

import com.qualavan.lifelapse.view.activities.academy.fragments.StoreFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

/** This module declares the bindings for {@link StoreFragment}. */
@dagger.Module(subcomponents = AppModule_StoreFragmentInjector$app_release.StoreFragmentSubcomponent.class)
public abstract class AppModule_StoreFragmentInjector$app_release {
  /**
   * The private constructor means the class is never instantiated; it only holds binding
   * declarations.
   */
  private AppModule_StoreFragmentInjector$app_release() {}

  @Binds
  @IntoMap
  @ClassKey(StoreFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      StoreFragmentSubcomponent.Factory builder);

  @FragmentScope
  @Subcomponent(modules = StoreFragmentModule.class)
  public interface StoreFragmentSubcomponent extends AndroidInjector<StoreFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<StoreFragment> {}
  }
}
