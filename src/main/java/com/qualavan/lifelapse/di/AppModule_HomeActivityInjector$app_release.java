/*
 * Registers how HomeActivity instances get injected. The bound factory is added to the
 * AndroidInjector.Factory map keyed by HomeActivity.class. The subcomponent it builds uses
 * HomeActivityModule's bindings under ActivityScope.
 */
package com.qualavan.lifelapse.di;

import com.qualavan.lifelapse.view.activities.academy.HomeActivity;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

/**
 This is the module injecting the activity into the specific subcomponent
 */
@Module(subcomponents = AppModule_HomeActivityInjector$app_release.HomeActivitySubcomponent.class
)
public abstract class AppModule_HomeActivityInjector$app_release {
  /**
   * The class only carries abstract bindings, so it is never instantiated.
   */
  private AppModule_HomeActivityInjector$app_release() {
  }

  @Binds
  @IntoMap
  @ClassKey(HomeActivity.class
  )
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      HomeActivitySubcomponent.Factory builder);

  @Subcomponent(modules = HomeActivityModule.class
  )
  @ActivityScope
  public interface HomeActivitySubcomponent extends AndroidInjector<HomeActivity> {
    /**
     * Its create method takes the HomeActivity and returns the subcomponent that injects it.
     */
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<HomeActivity> {
    }
  }
}
