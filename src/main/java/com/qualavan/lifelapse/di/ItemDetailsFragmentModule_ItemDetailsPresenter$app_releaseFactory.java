/*
 * Supplies an ItemDetailsPresenter on demand by pulling an ItemDetailsFragment from a provider and
 * handing it to ItemDetailsFragmentModule.itemDetailsPresenter$app_release. get() delegates to the
 * static helper, which turns a null module result into a NullPointerException, so callers either
 * receive a non-null presenter or an exception.
 */
package com.qualavan.lifelapse.di;

import com.qualavan.lifelapse.presenter.itemdetails.ItemDetailsPresenter;
import com.qualavan.lifelapse.view.fragments.itemdetails.ItemDetailsFragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ItemDetailsFragmentModule_ItemDetailsPresenter$app_releaseFactory implements Factory<ItemDetailsPresenter> {
  private final ItemDetailsFragmentModule module;

  private final Provider<ItemDetailsFragment> fragmentViewProvider;

  public ItemDetailsFragmentModule_ItemDetailsPresenter$app_releaseFactory(ItemDetailsFragmentModule module, Provider<ItemDetailsFragment> fragmentViewProvider) {  
    this.module = module;
    this.fragmentViewProvider = fragmentViewProvider;
  }

  @Override
  public ItemDetailsPresenter get() {  
    // The fragment is fetched from the provider on every call and nothing is cached here, so
    // repeated calls reach the module method again.
    return itemDetailsPresenter$app_release(module, fragmentViewProvider.get());
  }

  public static ItemDetailsFragmentModule_ItemDetailsPresenter$app_releaseFactory create(ItemDetailsFragmentModule module, Provider<ItemDetailsFragment> fragmentViewProvider) {  
    return new ItemDetailsFragmentModule_ItemDetailsPresenter$app_releaseFactory(module, fragmentViewProvider);
  }

  public static ItemDetailsPresenter itemDetailsPresenter$app_release(ItemDetailsFragmentModule instance, ItemDetailsFragment fragmentView) {
    return Preconditions.checkNotNull(
    instance.itemDetailsPresenter$app_release(fragmentView), "Cannot return null from a non-@Nullable @Provides method");
  }
}
