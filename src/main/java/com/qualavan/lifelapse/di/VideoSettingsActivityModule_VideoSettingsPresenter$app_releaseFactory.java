/*
 * Creates a VideoSettingsActivityPresenter for a VideoSettingsActivity by passing the activity,
 * fetched from its provider, to VideoSettingsActivityModule.videoSettingsPresenter$app_release.
 * get() delegates to the static helper, which can also be used directly with an explicit module
 * and view. The helper rejects a null module result with a NullPointerException.
 */
package com.qualavan.lifelapse.di;

import com.qualavan.lifelapse.presenter.videosettings.VideoSettingsActivityPresenter;
import com.qualavan.lifelapse.view.activities.VideoSettingsActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class VideoSettingsActivityModule_VideoSettingsPresenter$app_releaseFactory implements Factory<VideoSettingsActivityPresenter> {
  private final VideoSettingsActivityModule module;

  /**
   * Its value becomes the view argument of the module method.
   */
  private final Provider<VideoSettingsActivity> videoSettingsActivityProvider;

  public VideoSettingsActivityModule_VideoSettingsPresenter$app_releaseFactory(VideoSettingsActivityModule module, Provider<VideoSettingsActivity> videoSettingsActivityProvider) {  
    this.module = module;
    this.videoSettingsActivityProvider = videoSettingsActivityProvider;
  }

  @Override
  public VideoSettingsActivityPresenter get() {  
    // The provider is read and the module called on every invocation, and this class stores no
    // presenter.
    return videoSettingsPresenter$app_release(module, videoSettingsActivityProvider.get());
  }

  public static VideoSettingsActivityModule_VideoSettingsPresenter$app_releaseFactory create(VideoSettingsActivityModule module, Provider<VideoSettingsActivity> videoSettingsActivityProvider) {  
    return new VideoSettingsActivityModule_VideoSettingsPresenter$app_releaseFactory(module, videoSettingsActivityProvider);
  }

  public static VideoSettingsActivityPresenter videoSettingsPresenter$app_release(VideoSettingsActivityModule instance, VideoSettingsActivity view) {
    return Preconditions.checkNotNull(
    instance.videoSettingsPresenter$app_release(view), "Cannot return null from a non-@Nullable @Provides method");
  }
}
