/*
 * Registers how CameraActivity instances get injected. The bound factory is added to the
 * AndroidInjector.Factory map under CameraActivity.class. The subcomponent it builds uses
 * CameraActivityModule's bindings under ActivityScope.
 */
package com.qualavan.lifelapse.di;

import com.qualavan.lifelapse.view.activities.CameraActivity;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

/**
 This is the module injecting the activity into the specific subcomponent
 */
@Module(subcomponents = AppModule_CameraActivityInjector$app_release.CameraActivitySubcomponent.class
)
public abstract class AppModule_CameraActivityInjector$app_release {
  /**
   * The class only carries abstract bindings, so it is never instantiated.
   */
  private AppModule_CameraActivityInjector$app_release() {
  }

  @Binds
  @IntoMap
  @ClassKey(CameraActivity.class
  )
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      CameraActivitySubcomponent.Factory builder);

  @Subcomponent(modules = CameraActivityModule.class
  )
  @ActivityScope
  public interface CameraActivitySubcomponent extends AndroidInjector<CameraActivity> {
    /**
     * Its create method takes the CameraActivity and returns the subcomponent that injects it.
     */
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<CameraActivity> {
    }
  }
}
