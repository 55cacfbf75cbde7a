/*
 * Registers how StoreActivity instances get injected. The bound factory goes into the
 * AndroidInjector.Factory map under StoreActivity.class. The subcomponent it produces uses
 * StoreActivityModule's bindings under ActivityScope.
 */
package com.qualavan.lifelapse.di;

import com.qualavan.lifelapse.view.activities.store.StoreActivity;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

/**
 This is the module injecting the activity into the specific subcomponent
 */
@Module(subcomponents = AppModule_StoreActivityInjector$app_release.StoreActivitySubcomponent.class
)
public abstract class AppModule_StoreActivityInjector$app_release {
  /**
   * The class only carries abstract bindings, so the private constructor keeps it from being
   * instantiated.
   */
  private AppModule_StoreActivityInjector$app_release() {
  }

  @Binds
  @IntoMap
  @ClassKey(StoreActivity.class
  )
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      StoreActivitySubcomponent.Factory builder);

  @Subcomponent(modules = StoreActivityModule.class
  )
  @ActivityScope
  public interface StoreActivitySubcomponent extends AndroidInjector<StoreActivity> {
    /**
     * Its create method takes the StoreActivity and returns the subcomponent that injects it.
     */
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<StoreActivity> {
    }
  }
}
