/*
 * Supplies EditorPresenter instances to Dagger from EditorActivityModule. Three providers feed it:
 * the EditorActivity, a FinalVideoBuilder and a VideoBuilder. Each get() reads all three and
 * passes them, with the module, to the static editorPresenter$app_release. That method calls the
 * module's method of the same name and throws if it returns null.
 */
package com.qualavan.lifelapse.di;

import com.qualavan.lifelapse.model.facades.FinalVideoBuilder;
import com.qualavan.lifelapse.model.facades.VideoBuilder;
import com.qualavan.lifelapse.view.activities.editor.EditorActivity;
import com.qualavan.lifelapse.view.activities.editor.EditorPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EditorActivityModule_EditorPresenter$app_releaseFactory implements Factory<EditorPresenter> {
  private final EditorActivityModule module;

  private final Provider<EditorActivity> editorActivityProvider;

  private final Provider<FinalVideoBuilder> finalVideoBuilderProvider;

  /**
   * This provider is typed as VideoBuilder, and the factory holds it only to pass it as the third
   * argument when building the presenter.
   */
  private final Provider<VideoBuilder> mergingVideoBuilderProvider;

  public EditorActivityModule_EditorPresenter$app_releaseFactory(EditorActivityModule module,
      Provider<EditorActivity> editorActivityProvider,
      Provider<FinalVideoBuilder> finalVideoBuilderProvider,
      Provider<VideoBuilder> mergingVideoBuilderProvider) {
    this.module = module;
    this.editorActivityProvider = editorActivityProvider;
    this.finalVideoBuilderProvider = finalVideoBuilderProvider;
    this.mergingVideoBuilderProvider = mergingVideoBuilderProvider;
  }

  @Override
  public EditorPresenter get() {
    // Each get() resolves fresh values from all three providers in argument order, so this class
    // keeps nothing between calls.
    return editorPresenter$app_release(module, editorActivityProvider.get(), finalVideoBuilderProvider.get(), mergingVideoBuilderProvider.get());
  }

  public static EditorActivityModule_EditorPresenter$app_releaseFactory create(EditorActivityModule module,
      Provider<EditorActivity> editorActivityProvider,
      Provider<FinalVideoBuilder> finalVideoBuilderProvider,
      Provider<VideoBuilder> mergingVideoBuilderProvider) {
    return new EditorActivityModule_EditorPresenter$app_releaseFactory(module, editorActivityProvider, finalVideoBuilderProvider, mergingVideoBuilderProvider);
  }

  public static EditorPresenter editorPresenter$app_release(EditorActivityModule instance,
      EditorActivity editorActivity, FinalVideoBuilder finalVideoBuilder,
      VideoBuilder mergingVideoBuilder) {
    // A null result throws NullPointerException with this message rather than reaching whatever
    // receives the presenter.
    return Preconditions.checkNotNull(instance.editorPresenter$app_release(editorActivity, finalVideoBuilder, mergingVideoBuilder), "Cannot return null from a non-@Nullable @Provides method");
  }
}
