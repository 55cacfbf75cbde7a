/*
 * When run, disposes whatever the shared reference holds at that moment, so the disposable can be
 * assigned after this action is created; a null is skipped.
 */
package com.qualavan.lifelapse.view.activities.photoeditor

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref

class DisposeAction(private val disposable: Ref.ObjectRef<Disposable?>) : Action {
    override fun run() {
        disposable.element?.dispose()
    }
}
