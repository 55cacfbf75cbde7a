/*
 * Registers VideoSettingsActivity for Dagger's Android injection. An ActivityScope subcomponent
 * built from VideoSettingsActivityModule injects it. That subcomponent's Factory is bound into the
 * class-keyed map of injector factories.
 */
package com.qualavan.lifelapse.di;

import com.qualavan.lifelapse.view.activities.VideoSettingsActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

/** This module declares the bindings for {@link VideoSettingsActivity}. */
@dagger.Module(subcomponents = AppModule_VideoSettingsActivityInjector$app_release.VideoSettingsActivitySubcomponent.class)
public abstract class AppModule_VideoSettingsActivityInjector$app_release {
  private AppModule_VideoSettingsActivityInjector$app_release() {}

  @Binds
  @IntoMap
  @ClassKey(VideoSettingsActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      VideoSettingsActivitySubcomponent.Factory builder);

  /**
   * ActivityScope keeps each scoped binding from VideoSettingsActivityModule to one instance per
   * subcomponent, and a subcomponent is created for each activity that is injected.
   */
  @ActivityScope
  @Subcomponent(modules = VideoSettingsActivityModule.class)
  public interface VideoSettingsActivitySubcomponent
      extends AndroidInjector<VideoSettingsActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<VideoSettingsActivity> {}
  }
}
