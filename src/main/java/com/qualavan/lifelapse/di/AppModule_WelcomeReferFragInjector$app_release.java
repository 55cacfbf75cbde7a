/*
 * Registers WelcomeReferFrag for Dagger's Android injection. A FragmentScope subcomponent built
 * from WelcomeReferFragModule injects the fragment, and its Factory is bound into the multibound
 * map under WelcomeReferFrag.class.
 */
package com.qualavan.lifelapse.di;

import com.qualavan.lifelapse.view.activities.welcome.fragments.WelcomeReferFrag;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

/** This module declares the bindings for {@link WelcomeReferFrag}. */
@dagger.Module(subcomponents = AppModule_WelcomeReferFragInjector$app_release.WelcomeReferFragSubcomponent.class)
public abstract class AppModule_WelcomeReferFragInjector$app_release {
  private AppModule_WelcomeReferFragInjector$app_release() {}

  @Binds
  @IntoMap
  @ClassKey(WelcomeReferFrag.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      WelcomeReferFragSubcomponent.Factory builder);

  /**
   * FragmentScope means scoped bindings from WelcomeReferFragModule last for one subcomponent, and
   * one subcomponent is made per injected fragment.
   */
  @FragmentScope
  @Subcomponent(modules = WelcomeReferFragModule.class)
  public interface WelcomeReferFragSubcomponent extends AndroidInjector<WelcomeReferFrag> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<WelcomeReferFrag> {}
  }
}
