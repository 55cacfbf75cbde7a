/*
 * Fills a PhotoEditorActivity's injected members. It keeps providers for the
 * DispatchingAndroidInjector and the PhotoEditorPresenter, and on injectMembers hands their values
 * to the shared activity and MVP base injectors in that order.
 */
package com.qualavan.lifelapse.view.activities.photoeditor;

import com.qualavan.lifelapse.base.mvp.BaseMvpActivity_MembersInjector;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class PhotoEditorActivity_MembersInjector implements MembersInjector<PhotoEditorActivity> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<PhotoEditorPresenter> presenterProvider;

  public PhotoEditorActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<PhotoEditorPresenter> presenterProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  /**
   * Only wraps the providers in a new injector; it neither calls the providers nor touches any
   * activity.
   */
  public static MembersInjector<PhotoEditorActivity> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<PhotoEditorPresenter> presenterProvider) {
    return new PhotoEditorActivity_MembersInjector(androidInjectorProvider, presenterProvider);
  }

  @Override
  public void injectMembers(PhotoEditorActivity instance) {
    // Each call asks both providers for a value, so injecting twice queries them twice; the
    // presenter is set after the Android injector.
    DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    BaseMvpActivity_MembersInjector.injectSetPresenter(instance, presenterProvider.get());
  }
}
