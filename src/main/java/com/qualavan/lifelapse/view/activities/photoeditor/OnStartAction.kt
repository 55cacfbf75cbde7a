/*
 * When run, disposes the subscription stored in the shared Ref, and does nothing if the Ref is
 * null.
 */
package com.qualavan.lifelapse.view.activities.photoeditor

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action

import kotlin.jvm.internal.Ref

private class OnStartAction(val disposable: Ref.ObjectRef<Disposable?>) : Action {
    override fun run() {
        disposable.element?.dispose()
    }

}
