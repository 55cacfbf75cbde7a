/*
 * Injects a VideoSettingsActivity. The constructor stores two Dagger providers. injectMembers then
 * hands the Android injector to DaggerAppCompatActivity_MembersInjector and a
 * VideoSettingsActivityPresenter to BaseMvpActivity_MembersInjector, in that order.
 */
package com.qualavan.lifelapse.view.activities;

import com.qualavan.lifelapse.base.mvp.BaseMvpActivity_MembersInjector;
import com.qualavan.lifelapse.presenter.videosettings.VideoSettingsActivityPresenter;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class VideoSettingsActivity_MembersInjector implements MembersInjector<VideoSettingsActivity> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<VideoSettingsActivityPresenter> presenterProvider;

  public VideoSettingsActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<VideoSettingsActivityPresenter> presenterProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  /**
   * Static factory that does the same thing as the public constructor.
   */
  public static MembersInjector<VideoSettingsActivity> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<VideoSettingsActivityPresenter> presenterProvider) {
    return new VideoSettingsActivity_MembersInjector(androidInjectorProvider, presenterProvider);
  }

  @Override
  public void injectMembers(VideoSettingsActivity instance) {
    // Each provider is called once per injection, so whether activities share a presenter depends
    // on how that provider is bound.
    DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    BaseMvpActivity_MembersInjector.injectSetPresenter(instance, presenterProvider.get());
  }
}
