/*
 * Builds a StoreFragPresenter from a StoreFragment: get() pulls the fragment from its provider and
 * hands it, through the static helper, to StoreFragmentModule.storeFragmentPresenter$app_release.
 */
package com.qualavan.lifelapse.di;

import com.qualavan.lifelapse.view.activities.academy.fragments.StoreFragment;
import com.qualavan.lifelapse.view.activities.academy.vm.StoreFragPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StoreFragmentModule_StoreFragmentPresenter$app_releaseFactory implements Factory<StoreFragPresenter> {
  private final StoreFragmentModule module;

  private final Provider<StoreFragment> fragmentProvider;

  public StoreFragmentModule_StoreFragmentPresenter$app_releaseFactory(StoreFragmentModule module, Provider<StoreFragment> fragmentProvider) {  
    this.module = module;
    this.fragmentProvider = fragmentProvider;
  }

  @Override
  public StoreFragPresenter get() {  
    // Each call fetches the fragment and invokes the module again. This class keeps only the
    // module and provider, never a presenter.
    return storeFragmentPresenter$app_release(module, fragmentProvider.get());
  }

  public static StoreFragmentModule_StoreFragmentPresenter$app_releaseFactory create(StoreFragmentModule module, Provider<StoreFragment> fragmentProvider) {  
    return new StoreFragmentModule_StoreFragmentPresenter$app_releaseFactory(module, fragmentProvider);
  }

  public static StoreFragPresenter storeFragmentPresenter$app_release(StoreFragmentModule instance, StoreFragment view) {
    // checkNotNull throws a NullPointerException with this message if the module returns null, so
    // a missing presenter fails here.
    return Preconditions.checkNotNull(
    instance.storeFragmentPresenter$app_release(view), "Cannot return null from a non-@Nullable @Provides method");
  }
}
