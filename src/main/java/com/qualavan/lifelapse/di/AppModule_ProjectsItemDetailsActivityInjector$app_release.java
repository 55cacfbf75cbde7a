/*
 * Registers how ProjectItemDetailsActivity instances get injected. The bound factory goes into the
 * AndroidInjector.Factory map under ProjectItemDetailsActivity.class. The subcomponent it produces
 * draws its bindings from ProjectItemDetailsActivityModule under ActivityScope.
 */
package com.qualavan.lifelapse.di;

import com.qualavan.lifelapse.view.activities.ProjectItemDetailsActivity;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(subcomponents = AppModule_ProjectsItemDetailsActivityInjector$app_release.ProjectItemDetailsActivitySubcomponent.class
)
public abstract class AppModule_ProjectsItemDetailsActivityInjector$app_release {
  /**
   * The class only declares abstract bindings, so it is never instantiated.
   */
  private AppModule_ProjectsItemDetailsActivityInjector$app_release() {
  }

  @Binds
  @IntoMap
  @ClassKey(ProjectItemDetailsActivity.class
  )
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ProjectItemDetailsActivitySubcomponent.Factory builder);

  @Subcomponent(modules = ProjectItemDetailsActivityModule.class
  )
  @ActivityScope
  public interface ProjectItemDetailsActivitySubcomponent extends AndroidInjector<ProjectItemDetailsActivity> {
    /**
     * Its create method receives the ProjectItemDetailsActivity and returns the subcomponent that
     * injects it.
     */
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<ProjectItemDetailsActivity> {
    }
  }
}
