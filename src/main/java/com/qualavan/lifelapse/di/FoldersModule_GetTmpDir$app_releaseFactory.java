/*
 * Supplies a File to Dagger from FoldersModule's getTmpDir$app_release(). get() delegates to the
 * static helper, which calls the module and rejects a null result.
 */
package com.qualavan.lifelapse.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.io.File;

public final class FoldersModule_GetTmpDir$app_releaseFactory implements Factory<File> {
  private final FoldersModule module;

  public FoldersModule_GetTmpDir$app_releaseFactory(FoldersModule module) {
    this.module = module;
  }

  @Override
  public File get() {
    return getTmpDir$app_release(module);
  }

  public static FoldersModule_GetTmpDir$app_releaseFactory create(FoldersModule module) {
    return new FoldersModule_GetTmpDir$app_releaseFactory(module);
  }

  public static File getTmpDir$app_release(FoldersModule instance) {
    // Only a null reference is rejected here; the File itself is passed on unchanged.
    return Preconditions.checkNotNull(instance.getTmpDir$app_release(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
