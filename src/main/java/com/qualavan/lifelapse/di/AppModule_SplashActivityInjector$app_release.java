package com.qualavan.lifelapse.di;

import com.qualavan.lifelapse.view.activities.SplashActivity;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(subcomponents = AppModule_SplashActivityInjector$app_release.SplashActivitySubcomponent.class
)
public abstract class AppModule_SplashActivityInjector$app_release {
  private AppModule_SplashActivityInjector$app_release() {
  }

  @Binds
  @IntoMap
  @ClassKey(SplashActivity.class
  )
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      SplashActivitySubcomponent.Factory builder);

  @Subcomponent(modules = SplashActivityModule.class
  )
  @ActivityScope
  public interface SplashActivitySubcomponent extends AndroidInjector<SplashActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<SplashActivity> {
    }
  }
}
