/*
 * Supplies CameraPresenter instances to Dagger by delegating to CameraActivityModule. On every
 * call, get() pulls a CameraActivity and a PreviousBitmapBuilder from their providers. It passes
 * them, with the stored module, to the static cameraPresenter$app_release, which calls the
 * module's method of the same name and rejects a null result. create() is the static entry point
 * that wires the module and both providers together.
 */
package com.qualavan.lifelapse.di;

import com.qualavan.lifelapse.model.facades.PreviousBitmapBuilder;
import com.qualavan.lifelapse.presenter.camera.CameraPresenter;
import com.qualavan.lifelapse.view.activities.CameraActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CameraActivityModule_CameraPresenter$app_releaseFactory implements Factory<CameraPresenter> {
  private final CameraActivityModule module;

  private final Provider<CameraActivity> cameraActivityProvider;

  private final Provider<PreviousBitmapBuilder> previousBitmapBuilderProvider;

  public CameraActivityModule_CameraPresenter$app_releaseFactory(CameraActivityModule module,
      Provider<CameraActivity> cameraActivityProvider,
      Provider<PreviousBitmapBuilder> previousBitmapBuilderProvider) {
    this.module = module;
    this.cameraActivityProvider = cameraActivityProvider;
    this.previousBitmapBuilderProvider = previousBitmapBuilderProvider;
  }

  @Override
  public CameraPresenter get() {
    // Providers are resolved here rather than in the constructor, so each get() uses whatever
    // instances the providers hand out at that moment.
    return cameraPresenter$app_release(module, cameraActivityProvider.get(), previousBitmapBuilderProvider.get());
  }

  public static CameraActivityModule_CameraPresenter$app_releaseFactory create(CameraActivityModule module,
      Provider<CameraActivity> cameraActivityProvider,
      Provider<PreviousBitmapBuilder> previousBitmapBuilderProvider) {
    return new CameraActivityModule_CameraPresenter$app_releaseFactory(module, cameraActivityProvider, previousBitmapBuilderProvider);
  }

  public static CameraPresenter cameraPresenter$app_release(CameraActivityModule instance,
      CameraActivity cameraActivity, PreviousBitmapBuilder previousBitmapBuilder) {
    // A null from the module throws NullPointerException with this message instead of being
    // injected.
    return Preconditions.checkNotNull(instance.cameraPresenter$app_release(cameraActivity, previousBitmapBuilder), "Cannot return null from a non-@Nullable @Provides method");
  }
}
