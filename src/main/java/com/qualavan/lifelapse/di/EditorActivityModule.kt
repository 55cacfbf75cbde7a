/*
 * Dagger module that provides EditorActivity's EditorPresenter from the activity cast to
 * EditorPresenter.View together with a FinalVideoBuilder and a VideoBuilder. This module does not
 * bind either builder, so both must be bound elsewhere in the graph.
 */
package com.qualavan.lifelapse.di

import com.qualavan.lifelapse.model.facades.FinalVideoBuilder
import com.qualavan.lifelapse.model.facades.VideoBuilder
import com.qualavan.lifelapse.view.activities.editor.EditorActivity
import com.qualavan.lifelapse.view.activities.editor.EditorPresenter
import dagger.Module
import dagger.Provides

@Module
class EditorActivityModule {
    @Provides
    internal fun editorPresenter(editorActivity: EditorActivity,
                                 finalVideoBuilder: FinalVideoBuilder,
                                 mergingVideoBuilder: VideoBuilder): EditorPresenter {
        return EditorPresenter(editorActivity as EditorPresenter.View,
                finalVideoBuilder,
                mergingVideoBuilder)
    }
}
