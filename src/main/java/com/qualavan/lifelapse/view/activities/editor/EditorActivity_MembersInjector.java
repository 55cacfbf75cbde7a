/*
 * Supplies an EditorActivity with its dependencies. The injector is built from two providers, and
 * injectMembers takes one value from each and passes it to the base-class injectors, which set the
 * activity's Android injector and its EditorPresenter.
 */
package com.qualavan.lifelapse.view.activities.editor;

import com.qualavan.lifelapse.base.mvp.BaseMvpActivity_MembersInjector;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class EditorActivity_MembersInjector implements MembersInjector<EditorActivity> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<EditorPresenter> presenterProvider;

  public EditorActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<EditorPresenter> presenterProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  /**
   * Static factory that only wraps the two providers; nothing is injected until injectMembers
   * runs.
   */
  public static MembersInjector<EditorActivity> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<EditorPresenter> presenterProvider) {
    return new EditorActivity_MembersInjector(androidInjectorProvider, presenterProvider);
  }

  @Override
  public void injectMembers(EditorActivity instance) {
    // The Android injector is set before the presenter, and both providers are queried again on
    // every call.
    DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    BaseMvpActivity_MembersInjector.injectSetPresenter(instance, presenterProvider.get());
  }
}
