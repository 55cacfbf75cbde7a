/*
 * Injects an ItemDetailsFragment's dependencies through Dagger. It supplies the Android injector
 * that its DaggerFragment base needs and the presenter that the BaseMvpFragment setter takes. Both
 * come from providers handed in at construction. injectMembers asks each provider on every call,
 * so whether the same instance comes back depends on the provider's scoping.
 */
package com.qualavan.lifelapse.view.fragments.itemdetails;

import com.qualavan.lifelapse.base.mvp.BaseMvpFragment_MembersInjector;
import com.qualavan.lifelapse.presenter.itemdetails.ItemDetailsPresenter;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class ItemDetailsFragment_MembersInjector implements MembersInjector<ItemDetailsFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<ItemDetailsPresenter> presenterProvider;

  public ItemDetailsFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ItemDetailsPresenter> presenterProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  /**
   * Static factory with the same effect as the constructor.
   */
  public static MembersInjector<ItemDetailsFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ItemDetailsPresenter> presenterProvider) {
    return new ItemDetailsFragment_MembersInjector(androidInjectorProvider, presenterProvider);
  }

  @Override
  public void injectMembers(ItemDetailsFragment instance) {
    // Base-class injection, the Android injector, is done first; the presenter is then passed
    // through the MVP base's setter.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    BaseMvpFragment_MembersInjector.injectSetPresenter(instance, presenterProvider.get());
  }
}
