/*
 * Supplies AcademyPresenter to the graph by calling AcademyFragmentModule's
 * academyFragmentPresenter$app_release with an AcademyFragment taken from the fragment view
 * provider. get makes that call on each request. The static proxy makes the same call for a caller
 * that already holds the module and the fragment.
 */
package com.qualavan.lifelapse.di;

import com.qualavan.lifelapse.view.activities.academy.fragments.AcademyFragment;
import com.qualavan.lifelapse.view.activities.academy.vm.AcademyPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AcademyFragmentModule_AcademyFragmentPresenter$app_releaseFactory implements Factory<AcademyPresenter> {
  private final AcademyFragmentModule module;

  /**
   * Read anew on every get call, so the presenter is built around whichever fragment instance this
   * provider returns at that moment.
   */
  private final Provider<AcademyFragment> fragmentViewProvider;

  public AcademyFragmentModule_AcademyFragmentPresenter$app_releaseFactory(AcademyFragmentModule module, Provider<AcademyFragment> fragmentViewProvider) {
    this.module = module;
    this.fragmentViewProvider = fragmentViewProvider;
  }

  @Override
  public AcademyPresenter get() {
    // A null from the module method throws NullPointerException with this message, because that
    // method is not marked @Nullable.
    return Preconditions.checkNotNull(
        module.academyFragmentPresenter$app_release(fragmentViewProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AcademyFragmentModule_AcademyFragmentPresenter$app_releaseFactory create(AcademyFragmentModule module, Provider<AcademyFragment> fragmentViewProvider) {
    return new AcademyFragmentModule_AcademyFragmentPresenter$app_releaseFactory(module, fragmentViewProvider);
  }

  /**
   Proxies {@link AcademyFragmentModule#academyFragmentPresenter$app_release(AcademyFragment)}.
   */
  public static AcademyPresenter academyFragmentPresenter$app_release(AcademyFragmentModule instance, AcademyFragment fragmentView) {
    return Preconditions.checkNotNull(
        instance.academyFragmentPresenter$app_release(fragmentView), "Cannot return null from a non-@Nullable @Provides method");
  }
}
