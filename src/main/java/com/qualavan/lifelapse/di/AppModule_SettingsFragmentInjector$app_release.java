/*
 * Registers how SettingsFragment instances get injected. The bound factory enters the
 * AndroidInjector.Factory map under SettingsFragment.class. The subcomponent it creates uses
 * SettingsFragmentModule's bindings under FragmentScope.
 */
package com.qualavan.lifelapse.di;

import com.qualavan.lifelapse.view.activities.academy.fragments.SettingsFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

/**
 This is the module injecting the fragment into the specific subcomponent
 */
@Module(subcomponents = AppModule_SettingsFragmentInjector$app_release.SettingsFragmentSubcomponent.class
)
public abstract class AppModule_SettingsFragmentInjector$app_release {
  /**
   * The class only declares abstract bindings, so nothing instantiates it.
   */
  private AppModule_SettingsFragmentInjector$app_release() {
  }

  @Binds
  @IntoMap
  @ClassKey(SettingsFragment.class
  )
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      SettingsFragmentSubcomponent.Factory builder);

  @Subcomponent(modules = SettingsFragmentModule.class
  )
  @FragmentScope
  public interface SettingsFragmentSubcomponent extends AndroidInjector<SettingsFragment> {
    /**
     * Its create method receives the SettingsFragment and returns the subcomponent that injects
     * it.
     */
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<SettingsFragment> {
    }
  }
}
