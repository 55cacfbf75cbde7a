/*
 * Supplies an android Context to Dagger by calling FoldersModule's context1(). get() goes through
 * the static helper, which rejects a null result.
 */
package com.qualavan.lifelapse.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FoldersModule_Context1Factory implements Factory<Context> {
  private final FoldersModule module;

  public FoldersModule_Context1Factory(FoldersModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return context1(module);
  }

  public static FoldersModule_Context1Factory create(FoldersModule module) {
    return new FoldersModule_Context1Factory(module);
  }

  public static Context context1(FoldersModule instance) {
    // A null Context from the module throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.context1(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
