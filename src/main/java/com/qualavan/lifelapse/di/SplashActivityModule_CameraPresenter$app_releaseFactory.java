/*
 * Supplies a SplashPresenter by taking a SplashActivity from its provider and passing it to
 * SplashActivityModule.cameraPresenter$app_release. get() goes through the static helper, which
 * makes a null result fail with a NullPointerException instead of returning it.
 */
package com.qualavan.lifelapse.di;

import com.qualavan.lifelapse.presenter.splash.SplashPresenter;
import com.qualavan.lifelapse.view.activities.SplashActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SplashActivityModule_CameraPresenter$app_releaseFactory implements Factory<SplashPresenter> {
  private final SplashActivityModule module;

  private final Provider<SplashActivity> activityProvider;

  public SplashActivityModule_CameraPresenter$app_releaseFactory(SplashActivityModule module, Provider<SplashActivity> activityProvider) {  
    this.module = module;
    this.activityProvider = activityProvider;
  }

  @Override
  public SplashPresenter get() {  
    // The activity is fetched and the module called on every invocation, and no result is stored.
    return cameraPresenter$app_release(module, activityProvider.get());
  }

  public static SplashActivityModule_CameraPresenter$app_releaseFactory create(SplashActivityModule module, Provider<SplashActivity> activityProvider) {  
    return new SplashActivityModule_CameraPresenter$app_releaseFactory(module, activityProvider);
  }

  public static SplashPresenter cameraPresenter$app_release(SplashActivityModule instance, SplashActivity activity) {
    // The message is the one checkNotNull attaches to the thrown exception.
    return Preconditions.checkNotNull(
    instance.cameraPresenter$app_release(activity), "Cannot return null from a non-@Nullable @Provides method");
  }
}
