/*
 * Receives a ProjectItem and returns immediately, leaving the item untouched.
 */
package com.qualavan.lifelapse.view.activities.photoeditor

import com.qualavan.lifelapse.model.entities.ProjectItem

import io.reactivex.functions.Consumer

object FreezeItemConsumer : Consumer<ProjectItem> {

    override fun accept(it: ProjectItem) {
        return
    }
}
