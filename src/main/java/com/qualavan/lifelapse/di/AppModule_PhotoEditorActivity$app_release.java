/*
 * Registers how PhotoEditorActivity instances get injected. The bound factory is placed in the
 * AndroidInjector.Factory map keyed by PhotoEditorActivity.class. The subcomponent it produces
 * uses PhotoEditorActivityModule's bindings under ActivityScope.
 */
package com.qualavan.lifelapse.di;

import com.qualavan.lifelapse.view.activities.photoeditor.PhotoEditorActivity;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

/**
 This is the module injecting the activity into the specific subcomponent
 */
@Module(subcomponents = AppModule_PhotoEditorActivity$app_release.PhotoEditorActivitySubcomponent.class
)
public abstract class AppModule_PhotoEditorActivity$app_release {
  /**
   * The class only holds abstract bindings, so nothing instantiates it.
   */
  private AppModule_PhotoEditorActivity$app_release() {
  }

  @Binds
  @IntoMap
  @ClassKey(PhotoEditorActivity.class
  )
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      PhotoEditorActivitySubcomponent.Factory builder);

  @Subcomponent(modules = PhotoEditorActivityModule.class
  )
  @ActivityScope
  public interface PhotoEditorActivitySubcomponent extends AndroidInjector<PhotoEditorActivity> {
    /**
     * Its create method takes the PhotoEditorActivity and returns the subcomponent that injects
     * it.
     */
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<PhotoEditorActivity> {
    }
  }
}
