/*
 * Supplies a PreviousBitmapBuilder to Dagger by calling FacadesModule's previousBitmapBuilder().
 * Every get() goes through the static helper, so each call reaches the module and is null-checked.
 */
package com.qualavan.lifelapse.di;

import com.qualavan.lifelapse.model.facades.PreviousBitmapBuilder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FacadesModule_PreviousBitmapBuilderFactory implements Factory<PreviousBitmapBuilder> {
  private final FacadesModule module;

  public FacadesModule_PreviousBitmapBuilderFactory(FacadesModule module) {
    this.module = module;
  }

  @Override
  public PreviousBitmapBuilder get() {
    return previousBitmapBuilder(module);
  }

  public static FacadesModule_PreviousBitmapBuilderFactory create(FacadesModule module) {
    return new FacadesModule_PreviousBitmapBuilderFactory(module);
  }

  public static PreviousBitmapBuilder previousBitmapBuilder(FacadesModule instance) {
    // A null from the module fails here with a NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.previousBitmapBuilder(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
