/*
 * Registers how AcademyFragment instances get injected. The bound factory goes into the
 * AndroidInjector.Factory map under the key AcademyFragment.class. The subcomponent it creates
 * takes its bindings from AcademyFragmentModule under FragmentScope.
 */
package com.qualavan.lifelapse.di;

import com.qualavan.lifelapse.view.activities.academy.fragments.AcademyFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

/**
 This is the module injecting the fragment into the specific subcomponent
 */
@Module(subcomponents = AppModule_AcademyFragmentInjector$app_release.AcademyFragmentSubcomponent.class
)
public abstract class AppModule_AcademyFragmentInjector$app_release {
  /**
   * The class only declares abstract bindings, so the constructor is private and nothing
   * instantiates it.
   */
  private AppModule_AcademyFragmentInjector$app_release() {
  }

  @Binds
  @IntoMap
  @ClassKey(AcademyFragment.class
  )
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      AcademyFragmentSubcomponent.Factory builder);

  @Subcomponent(modules = AcademyFragmentModule.class
  )
  @FragmentScope
  public interface AcademyFragmentSubcomponent extends AndroidInjector<AcademyFragment> {
    /**
     * Its create method receives the AcademyFragment and returns the subcomponent that injects it.
     */
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<AcademyFragment> {
    }
  }
}
