/*
 * Registers how EditPhotoActivity instances get injected. The bound factory enters the
 * AndroidInjector.Factory map keyed by EditPhotoActivity.class. The subcomponent it produces draws
 * its bindings from EditPhotoActivityModule under ActivityScope.
 */
package com.qualavan.lifelapse.di;

import com.qualavan.lifelapse.view.activities.EditPhotoActivity;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

/**
 This is the module injecting the activity into the specific subcomponent
 */
@Module(subcomponents = AppModule_EditPhotoActivityInjector$app_release.EditPhotoActivitySubcomponent.class
)
public abstract class AppModule_EditPhotoActivityInjector$app_release {
  /**
   * The class only holds abstract bindings, so the private constructor keeps it from being
   * instantiated.
   */
  private AppModule_EditPhotoActivityInjector$app_release() {
  }

  @Binds
  @IntoMap
  @ClassKey(EditPhotoActivity.class
  )
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      EditPhotoActivitySubcomponent.Factory builder);

  @Subcomponent(modules = EditPhotoActivityModule.class
  )
  @ActivityScope
  public interface EditPhotoActivitySubcomponent extends AndroidInjector<EditPhotoActivity> {
    /**
     * Its create method takes the EditPhotoActivity and returns the subcomponent that injects it.
     */
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<EditPhotoActivity> {
    }
  }
}
