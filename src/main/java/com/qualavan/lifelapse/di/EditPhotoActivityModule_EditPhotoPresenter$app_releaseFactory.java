/*
 * Supplies EditPhotoActivityPresenter instances to Dagger. get() takes the current
 * EditPhotoActivity from its provider and hands it, with the stored EditPhotoActivityModule, to
 * the static editPhotoPresenter$app_release. That method calls the module's method of the same
 * name and refuses a null presenter. The static helper can also be called directly, without a
 * factory instance.
 */
package com.qualavan.lifelapse.di;

import com.qualavan.lifelapse.presenter.editphoto.EditPhotoActivityPresenter;
import com.qualavan.lifelapse.view.activities.EditPhotoActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EditPhotoActivityModule_EditPhotoPresenter$app_releaseFactory implements Factory<EditPhotoActivityPresenter> {
  private final EditPhotoActivityModule module;

  private final Provider<EditPhotoActivity> editPhotoActivityProvider;

  public EditPhotoActivityModule_EditPhotoPresenter$app_releaseFactory(
      EditPhotoActivityModule module,
      Provider<EditPhotoActivity> editPhotoActivityProvider) {
    this.module = module;
    this.editPhotoActivityProvider = editPhotoActivityProvider;
  }

  @Override
  public EditPhotoActivityPresenter get() {
    // The provider is read on each get(), so this class caches nothing between calls.
    return editPhotoPresenter$app_release(module, editPhotoActivityProvider.get());
  }

  public static EditPhotoActivityModule_EditPhotoPresenter$app_releaseFactory create(
      EditPhotoActivityModule module,
      Provider<EditPhotoActivity> editPhotoActivityProvider) {
    return new EditPhotoActivityModule_EditPhotoPresenter$app_releaseFactory(module, editPhotoActivityProvider);
  }

  public static EditPhotoActivityPresenter editPhotoPresenter$app_release(
      EditPhotoActivityModule instance, EditPhotoActivity editPhotoActivity) {
    // A null from the module throws a NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.editPhotoPresenter$app_release(editPhotoActivity), "Cannot return null from a non-@Nullable @Provides method");
  }
}
