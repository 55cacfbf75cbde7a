/*
 * Supplies ExampleMvpPresenter instances to Dagger through ExampleMvpActivityModule. get() pulls
 * the ExampleMvpActivity from its provider and hands it, with the module, to the static
 * exampleMvpActivityPresenter$app_release. That method calls the module's method of the same name
 * and rejects a null return. create() pairs a module with the activity provider.
 */
package com.qualavan.lifelapse.di;

import com.qualavan.lifelapse.base.example_mvp_usage.ExampleMvpActivity;
import com.qualavan.lifelapse.base.example_mvp_usage.ExampleMvpPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ExampleMvpActivityModule_ExampleMvpActivityPresenter$app_releaseFactory implements Factory<ExampleMvpPresenter> {
  private final ExampleMvpActivityModule module;

  private final Provider<ExampleMvpActivity> exampleMvpActivityProvider;

  public ExampleMvpActivityModule_ExampleMvpActivityPresenter$app_releaseFactory(
      ExampleMvpActivityModule module,
      Provider<ExampleMvpActivity> exampleMvpActivityProvider) {
    this.module = module;
    this.exampleMvpActivityProvider = exampleMvpActivityProvider;
  }

  @Override
  public ExampleMvpPresenter get() {
    // The activity is fetched at call time, so each presenter is built against the instance the
    // provider currently returns.
    return exampleMvpActivityPresenter$app_release(module, exampleMvpActivityProvider.get());
  }

  public static ExampleMvpActivityModule_ExampleMvpActivityPresenter$app_releaseFactory create(
      ExampleMvpActivityModule module,
      Provider<ExampleMvpActivity> exampleMvpActivityProvider) {
    return new ExampleMvpActivityModule_ExampleMvpActivityPresenter$app_releaseFactory(module, exampleMvpActivityProvider);
  }

  public static ExampleMvpPresenter exampleMvpActivityPresenter$app_release(
      ExampleMvpActivityModule instance, ExampleMvpActivity exampleMvpActivity) {
    // A null presenter from the module causes a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.exampleMvpActivityPresenter$app_release(exampleMvpActivity), "Cannot return null from a non-@Nullable @Provides method");
  }
}
