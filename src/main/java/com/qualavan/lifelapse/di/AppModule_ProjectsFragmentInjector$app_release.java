/*
 * Registers how ProjectsFragment instances get injected. The bound factory is added to the
 * AndroidInjector.Factory map keyed by ProjectsFragment.class. The subcomponent it creates uses
 * ProjectsFragmentModule's bindings under FragmentScope.
 */
package com.qualavan.lifelapse.di;

import com.qualavan.lifelapse.view.activities.academy.fragments.ProjectsFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

/**
 This is the module injecting the fragment into the specific subcomponent
 */
@Module(subcomponents = AppModule_ProjectsFragmentInjector$app_release.ProjectsFragmentSubcomponent.class
)
public abstract class AppModule_ProjectsFragmentInjector$app_release {
  /**
   * The class only carries abstract bindings, so the private constructor keeps it from being
   * instantiated.
   */
  private AppModule_ProjectsFragmentInjector$app_release() {
  }

  @Binds
  @IntoMap
  @ClassKey(ProjectsFragment.class
  )
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ProjectsFragmentSubcomponent.Factory builder);

  @Subcomponent(modules = ProjectsFragmentModule.class
  )
  @FragmentScope
  public interface ProjectsFragmentSubcomponent extends AndroidInjector<ProjectsFragment> {
    /**
     * Its create method takes the ProjectsFragment and returns the subcomponent that injects it.
     */
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<ProjectsFragment> {
    }
  }
}
