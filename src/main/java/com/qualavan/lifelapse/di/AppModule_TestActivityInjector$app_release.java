/*
 * Registers ExampleMvpActivity for Dagger's Android injection. The nested subcomponent carries
 * ActivityScope, is built from ExampleMvpActivityModule and injects the activity. Its Factory is
 * bound into the map of injector factories under ExampleMvpActivity.class.
 */
package com.qualavan.lifelapse.di;

import com.qualavan.lifelapse.base.example_mvp_usage.ExampleMvpActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

/** This module declares the bindings for {@link ExampleMvpActivity}. */
@dagger.Module(subcomponents = AppModule_TestActivityInjector$app_release.ExampleMvpActivitySubcomponent.class)
public abstract class AppModule_TestActivityInjector$app_release {
  private AppModule_TestActivityInjector$app_release() {}

  /**
   * The class key must match the runtime class of the activity being injected, otherwise the
   * lookup finds no factory for it.
   */
  @Binds
  @IntoMap
  @ClassKey(ExampleMvpActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ExampleMvpActivitySubcomponent.Factory builder);

  @ActivityScope
  @Subcomponent(modules = ExampleMvpActivityModule.class)
  public interface ExampleMvpActivitySubcomponent extends AndroidInjector<ExampleMvpActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<ExampleMvpActivity> {}
  }
}
