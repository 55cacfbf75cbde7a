/*
 * Supplies a File to Dagger from FoldersModule's getProjectsDir$app_release(). Each get() calls
 * the static helper, which invokes the module and refuses a null File.
 */
package com.qualavan.lifelapse.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.io.File;

public final class FoldersModule_GetProjectsDir$app_releaseFactory implements Factory<File> {
  private final FoldersModule module;

  public FoldersModule_GetProjectsDir$app_releaseFactory(FoldersModule module) {
    this.module = module;
  }

  @Override
  public File get() {
    return getProjectsDir$app_release(module);
  }

  public static FoldersModule_GetProjectsDir$app_releaseFactory create(FoldersModule module) {
    return new FoldersModule_GetProjectsDir$app_releaseFactory(module);
  }

  public static File getProjectsDir$app_release(FoldersModule instance) {
    // The null check only covers the reference. Whether the directory exists is left to the
    // module.
    return Preconditions.checkNotNull(instance.getProjectsDir$app_release(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
