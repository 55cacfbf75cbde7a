/*
 * Registers how EditorActivity instances get injected. The bound factory is placed in the
 * AndroidInjector.Factory map under EditorActivity.class. The subcomponent it creates takes its
 * bindings from EditorActivityModule under ActivityScope.
 */
package com.qualavan.lifelapse.di;

import com.qualavan.lifelapse.view.activities.editor.EditorActivity;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

/**
 This is the module injecting the activity into the specific subcomponent
 */
@Module(subcomponents = AppModule_EditorActivityInjector$app_release.EditorActivitySubcomponent.class
)
public abstract class AppModule_EditorActivityInjector$app_release {
  /**
   * The class only declares abstract bindings, so the private constructor blocks instantiation.
   */
  private AppModule_EditorActivityInjector$app_release() {
  }

  @Binds
  @IntoMap
  @ClassKey(EditorActivity.class
  )
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      EditorActivitySubcomponent.Factory builder);

  @Subcomponent(modules = EditorActivityModule.class
  )
  @ActivityScope
  public interface EditorActivitySubcomponent extends AndroidInjector<EditorActivity> {
    /**
     * Its create method takes the EditorActivity and returns the subcomponent that injects it.
     */
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<EditorActivity> {
    }
  }
}
