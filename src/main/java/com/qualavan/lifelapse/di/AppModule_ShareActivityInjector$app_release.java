/*
 * Registers how ShareActivity instances get injected. The bound factory is added to the
 * AndroidInjector.Factory map keyed by ShareActivity.class. The subcomponent it builds takes its
 * bindings from ActivityModule under ActivityScope.
 */
package com.qualavan.lifelapse.di;

import com.qualavan.lifelapse.view.activities.ShareActivity;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

/**
 This is the module injecting the activity into the specific subcomponent
 */
@Module(subcomponents = AppModule_ShareActivityInjector$app_release.ShareActivitySubcomponent.class
)
public abstract class AppModule_ShareActivityInjector$app_release {
  private AppModule_ShareActivityInjector$app_release() {
  }

  @Binds
  @IntoMap
  @ClassKey(ShareActivity.class
  )
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ShareActivitySubcomponent.Factory builder);

  /**
   * ActivityModule is the module whose sharePresenter$app_release method supplies SharePresenter
   * from the ShareActivity.
   */
  @Subcomponent(modules = ActivityModule.class
  )
  @ActivityScope
  public interface ShareActivitySubcomponent extends AndroidInjector<ShareActivity> {
    /**
     * Its create method takes the ShareActivity and returns the subcomponent that injects it.
     */
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<ShareActivity> {
    }
  }
}
