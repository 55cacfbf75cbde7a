/*
 * Builds the PhotoEditorPresenter from the editor activity and two video builders, which Dagger
 * resolves by type from other bindings in the graph.
 */
package com.qualavan.lifelapse.di

import com.qualavan.lifelapse.model.facades.FinalVideoBuilder
import com.qualavan.lifelapse.model.facades.VideoBuilder
import com.qualavan.lifelapse.view.activities.photoeditor.PhotoEditorActivity
import com.qualavan.lifelapse.view.activities.photoeditor.PhotoEditorPresenter

import dagger.Module
import dagger.Provides

@Module
class PhotoEditorActivityModule {

    /**
     * Any parameter without a binding in the component stops Dagger code generation, so all three
     * types must be provided somewhere.
     */
    @Provides
    internal fun providePhotoEditorPresenter(
        activity: PhotoEditorActivity,
        finalVideoBuilder: FinalVideoBuilder,
        mergingVideoBuilder: VideoBuilder
    ): PhotoEditorPresenter {
        return PhotoEditorPresenter(activity, finalVideoBuilder, mergingVideoBuilder)
    }
}
