/*
 * Supplies a VideoBuilder to Dagger by calling FacadesModule's outgoingVideoBuilder(). get()
 * routes through the static helper, which performs the null check.
 */
package com.qualavan.lifelapse.di;

import com.qualavan.lifelapse.model.facades.VideoBuilder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FacadesModule_OutgoingVideoBuilderFactory implements Factory<VideoBuilder> {
  private final FacadesModule module;

  public FacadesModule_OutgoingVideoBuilderFactory(FacadesModule module) {
    this.module = module;
  }

  @Override
  public VideoBuilder get() {
    return outgoingVideoBuilder(module);
  }

  public static FacadesModule_OutgoingVideoBuilderFactory create(FacadesModule module) {
    return new FacadesModule_OutgoingVideoBuilderFactory(module);
  }

  public static VideoBuilder outgoingVideoBuilder(FacadesModule instance) {
    // If the module returns null, a NullPointerException with this message is thrown instead.
    return Preconditions.checkNotNull(instance.outgoingVideoBuilder(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
