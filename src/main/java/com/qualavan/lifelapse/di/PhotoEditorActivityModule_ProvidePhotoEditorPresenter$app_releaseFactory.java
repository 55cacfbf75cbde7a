/*
 * Builds a PhotoEditorPresenter from three dependencies, a PhotoEditorActivity, a
 * FinalVideoBuilder and a VideoBuilder, each drawn from its own provider. get() resolves all three
 * and passes them in that order to
 * PhotoEditorActivityModule.providePhotoEditorPresenter$app_release through the static helper,
 * which throws instead of returning null. The module and providers are set at construction and
 * never replaced.
 */
package com.qualavan.lifelapse.di;

import com.qualavan.lifelapse.model.facades.FinalVideoBuilder;
import com.qualavan.lifelapse.model.facades.VideoBuilder;
import com.qualavan.lifelapse.view.activities.photoeditor.PhotoEditorActivity;
import com.qualavan.lifelapse.view.activities.photoeditor.PhotoEditorPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PhotoEditorActivityModule_ProvidePhotoEditorPresenter$app_releaseFactory implements Factory<PhotoEditorPresenter> {
  private final PhotoEditorActivityModule module;

  private final Provider<PhotoEditorActivity> activityProvider;

  private final Provider<FinalVideoBuilder> finalVideoBuilderProvider;

  /**
   * Feeds the third module argument, named mergingVideoBuilder there.
   */
  private final Provider<VideoBuilder> mergingVideoBuilderProvider;

  public PhotoEditorActivityModule_ProvidePhotoEditorPresenter$app_releaseFactory(PhotoEditorActivityModule module, Provider<PhotoEditorActivity> activityProvider, Provider<FinalVideoBuilder> finalVideoBuilderProvider, Provider<VideoBuilder> mergingVideoBuilderProvider) {  
    this.module = module;
    this.activityProvider = activityProvider;
    this.finalVideoBuilderProvider = finalVideoBuilderProvider;
    this.mergingVideoBuilderProvider = mergingVideoBuilderProvider;
  }

  @Override
  public PhotoEditorPresenter get() {  
    // Providers are queried left to right, activity first, on every call, and no result is cached,
    // so each get() reaches the module method again.
    return providePhotoEditorPresenter$app_release(module, activityProvider.get(), finalVideoBuilderProvider.get(), mergingVideoBuilderProvider.get());
  }

  public static PhotoEditorActivityModule_ProvidePhotoEditorPresenter$app_releaseFactory create(PhotoEditorActivityModule module, Provider<PhotoEditorActivity> activityProvider, Provider<FinalVideoBuilder> finalVideoBuilderProvider, Provider<VideoBuilder> mergingVideoBuilderProvider) {  
    return new PhotoEditorActivityModule_ProvidePhotoEditorPresenter$app_releaseFactory(module, activityProvider, finalVideoBuilderProvider, mergingVideoBuilderProvider);
  }

  public static PhotoEditorPresenter providePhotoEditorPresenter$app_release(PhotoEditorActivityModule instance, PhotoEditorActivity activity, FinalVideoBuilder finalVideoBuilder, VideoBuilder mergingVideoBuilder) {
    // Preconditions.checkNotNull throws a NullPointerException carrying this message when the
    // module returns null, so a null presenter never reaches the caller.
    return Preconditions.checkNotNull(
    instance.providePhotoEditorPresenter$app_release(activity, finalVideoBuilder, mergingVideoBuilder), "Cannot return null from a non-@Nullable @Provides method");
  }
}
