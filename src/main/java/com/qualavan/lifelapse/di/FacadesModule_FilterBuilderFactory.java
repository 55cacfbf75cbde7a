/*
 * Supplies a FinalVideoBuilder to Dagger by calling FacadesModule's filterBuilder(). Each get()
 * goes through the static helper, which adds a null check.
 */
package com.qualavan.lifelapse.di;

import com.qualavan.lifelapse.model.facades.FinalVideoBuilder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FacadesModule_FilterBuilderFactory implements Factory<FinalVideoBuilder> {
  private final FacadesModule module;

  public FacadesModule_FilterBuilderFactory(FacadesModule module) {
    this.module = module;
  }

  @Override
  public FinalVideoBuilder get() {
    return filterBuilder(module);
  }

  public static FacadesModule_FilterBuilderFactory create(FacadesModule module) {
    return new FacadesModule_FilterBuilderFactory(module);
  }

  public static FinalVideoBuilder filterBuilder(FacadesModule instance) {
    // A null return throws NullPointerException with this message instead of being injected.
    return Preconditions.checkNotNull(instance.filterBuilder(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
