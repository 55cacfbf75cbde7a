/*
 * Registers WhatsNewFragment for Dagger's Android injection. A FragmentScope subcomponent built
 * from WhatsNewFragmentModule injects the fragment, and its Factory is bound into the multibound
 * map under WhatsNewFragment.class.
 */
package com.qualavan.lifelapse.di;

import com.qualavan.lifelapse.view.activities.whatsnew.WhatsNewFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

/** This module declares the bindings for {@link WhatsNewFragment}. */
@dagger.Module(subcomponents = AppModule_WhatsNewFragmentInjector$app_release.WhatsNewFragmentSubcomponent.class)
public abstract class AppModule_WhatsNewFragmentInjector$app_release {
  private AppModule_WhatsNewFragmentInjector$app_release() {}

  @Binds
  @IntoMap
  @ClassKey(WhatsNewFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      WhatsNewFragmentSubcomponent.Factory builder);

  @FragmentScope
  @Subcomponent(modules = WhatsNewFragmentModule.class)
  public interface WhatsNewFragmentSubcomponent extends AndroidInjector<WhatsNewFragment> {
    /**
     * Dagger implements this Factory. Calling create with a WhatsNewFragment builds the
     * subcomponent that then injects that fragment.
     */
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<WhatsNewFragment> {}
  }
}
