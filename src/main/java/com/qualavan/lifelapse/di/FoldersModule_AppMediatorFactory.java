/*
 * Supplies an AppMediator to Dagger from FoldersModule's appMediator(). get() delegates to the
 * static helper, which calls the module and null-checks the result.
 */
package com.qualavan.lifelapse.di;

import com.qualavan.lifelapse.base.AppMediator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FoldersModule_AppMediatorFactory implements Factory<AppMediator> {
  private final FoldersModule module;

  public FoldersModule_AppMediatorFactory(FoldersModule module) {
    this.module = module;
  }

  @Override
  public AppMediator get() {
    return appMediator(module);
  }

  public static FoldersModule_AppMediatorFactory create(FoldersModule module) {
    return new FoldersModule_AppMediatorFactory(module);
  }

  public static AppMediator appMediator(FoldersModule instance) {
    // A null return throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.appMediator(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
