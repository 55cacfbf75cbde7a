/*
 * Registers how ProjectSettingsActivity instances get injected. The bound factory is placed in the
 * AndroidInjector.Factory map keyed by ProjectSettingsActivity.class. The subcomponent it builds
 * takes its bindings from ProjectSettingsActivityModule under ActivityScope.
 */
package com.qualavan.lifelapse.di;

import com.qualavan.lifelapse.view.activities.ProjectSettingsActivity;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

/**
 This is the module injecting the activity into the specific subcomponent
 */
@Module(subcomponents = AppModule_ProjectsSettingsActivityInjector$app_release.ProjectSettingsActivitySubcomponent.class
)
public abstract class AppModule_ProjectsSettingsActivityInjector$app_release {
  /**
   * The class only holds abstract bindings, so the private constructor blocks instantiation.
   */
  private AppModule_ProjectsSettingsActivityInjector$app_release() {
  }

  @Binds
  @IntoMap
  @ClassKey(ProjectSettingsActivity.class
  )
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ProjectSettingsActivitySubcomponent.Factory builder);

  @Subcomponent(modules = ProjectSettingsActivityModule.class
  )
  @ActivityScope
  public interface ProjectSettingsActivitySubcomponent extends AndroidInjector<ProjectSettingsActivity> {
    /**
     * Its create method takes the ProjectSettingsActivity and returns the subcomponent that
     * injects it.
     */
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<ProjectSettingsActivity> {
    }
  }
}
