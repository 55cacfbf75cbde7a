/*
 * Provides a StorePresenter for a StoreActivity by handing the activity from its provider to
 * StoreActivityModule.storePresenter$app_release. The static create method just wraps the
 * constructor. The real path is get(), then the static helper, then the module, with a null result
 * rejected on the way back.
 */
package com.qualavan.lifelapse.di;

import com.qualavan.lifelapse.presenter.shop.StorePresenter;
import com.qualavan.lifelapse.view.activities.store.StoreActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StoreActivityModule_StorePresenter$app_releaseFactory implements Factory<StorePresenter> {
  private final StoreActivityModule module;

  private final Provider<StoreActivity> storeActivityProvider;

  public StoreActivityModule_StorePresenter$app_releaseFactory(StoreActivityModule module, Provider<StoreActivity> storeActivityProvider) {  
    this.module = module;
    this.storeActivityProvider = storeActivityProvider;
  }

  @Override
  public StorePresenter get() {  
    // Resolves the activity on every call, so presenter reuse rests with the module and provider.
    return storePresenter$app_release(module, storeActivityProvider.get());
  }

  public static StoreActivityModule_StorePresenter$app_releaseFactory create(StoreActivityModule module, Provider<StoreActivity> storeActivityProvider) {  
    return new StoreActivityModule_StorePresenter$app_releaseFactory(module, storeActivityProvider);
  }

  public static StorePresenter storePresenter$app_release(StoreActivityModule instance, StoreActivity view) {
    return Preconditions.checkNotNull(
    instance.storePresenter$app_release(view), "Cannot return null from a non-@Nullable @Provides method");
  }
}
