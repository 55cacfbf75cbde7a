/*
 * Success consumer that disposes the Disposable held in a shared Ref once a Project arrives; the
 * Project itself is not used.
 */
package com.qualavan.lifelapse.view.activities.editor

import com.qualavan.lifelapse.model.entities.Project

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

private class OnStopSuccessDisposer(private val disposable: Ref.ObjectRef<Disposable>) : Consumer<Project> {

    override fun accept(t: Project?) {
        disposable.element?.dispose()
    }
}
