/*
 * Supplies SharePresenter to the graph by calling ActivityModule's sharePresenter$app_release with
 * the ShareActivity from the activity provider. get repeats that call on each request. The static
 * proxy does the same for a caller that already holds the module and the activity.
 */
package com.qualavan.lifelapse.di;

import com.qualavan.lifelapse.presenter.share.SharePresenter;
import com.qualavan.lifelapse.view.activities.ShareActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ActivityModule_SharePresenter$app_releaseFactory implements Factory<SharePresenter> {
  private final ActivityModule module;

  /**
   * Read on every get call, so the presenter receives whatever ShareActivity this provider returns
   * at that time.
   */
  private final Provider<ShareActivity> shareActivityProvider;

  public ActivityModule_SharePresenter$app_releaseFactory(ActivityModule module, Provider<ShareActivity> shareActivityProvider) {
    this.module = module;
    this.shareActivityProvider = shareActivityProvider;
  }

  @Override
  public SharePresenter get() {
    // A null from the module method becomes a NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        module.sharePresenter$app_release(shareActivityProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ActivityModule_SharePresenter$app_releaseFactory create(ActivityModule module, Provider<ShareActivity> shareActivityProvider) {
    return new ActivityModule_SharePresenter$app_releaseFactory(module, shareActivityProvider);
  }

  /**
   Proxies {@link ActivityModule#sharePresenter$app_release(ShareActivity)}.
   */
  public static SharePresenter sharePresenter$app_release(ActivityModule instance, ShareActivity shareActivityView) {
    return Preconditions.checkNotNull(
        instance.sharePresenter$app_release(shareActivityView), "Cannot return null from a non-@Nullable @Provides method");
  }
}
