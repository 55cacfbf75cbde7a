/*
 * On receiving a Project, ignores its value and disposes the subscription in the shared Ref, so
 * that subscription delivers no further Projects.
 */
package com.qualavan.lifelapse.view.activities.photoeditor

import com.qualavan.lifelapse.model.entities.Project

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

private class OnStopProjectConsumer(val disposable: Ref.ObjectRef<Disposable?>) : Consumer<Project> {
    override fun accept(t: Project) {
        disposable.element?.dispose()
    }
}
