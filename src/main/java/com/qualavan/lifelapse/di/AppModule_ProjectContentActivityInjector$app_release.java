/*
 * Registers how ProjectItemsActivity instances get injected. The bound factory enters the
 * AndroidInjector.Factory map under the key ProjectItemsActivity.class. The subcomponent it builds
 * takes its bindings from ProjectItemsActivityModule under ActivityScope.
 */
package com.qualavan.lifelapse.di;

import com.qualavan.lifelapse.view.activities.ProjectItemsActivity;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

/**
 This is the module injecting the activity into the specific subcomponent
 */
@Module(subcomponents = AppModule_ProjectContentActivityInjector$app_release.ProjectItemsActivitySubcomponent.class
)
public abstract class AppModule_ProjectContentActivityInjector$app_release {
  /**
   * The class only declares abstract bindings, so the private constructor prevents instantiation.
   */
  private AppModule_ProjectContentActivityInjector$app_release() {
  }

  @Binds
  @IntoMap
  @ClassKey(ProjectItemsActivity.class
  )
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ProjectItemsActivitySubcomponent.Factory builder);

  @Subcomponent(modules = ProjectItemsActivityModule.class
  )
  @ActivityScope
  public interface ProjectItemsActivitySubcomponent extends AndroidInjector<ProjectItemsActivity> {
    /**
     * Its create method receives the ProjectItemsActivity and returns the subcomponent that
     * injects it.
     */
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<ProjectItemsActivity> {
    }
  }
}
