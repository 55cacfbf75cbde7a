/*
 * On error, only disposes the subscription held in the shared Ref; the exception is neither
 * printed nor reported.
 */
package com.qualavan.lifelapse.view.activities.photoeditor

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

private class CheckStoreIsUnlockErrorConsumer(val disposable: Ref.ObjectRef<Disposable?>) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        disposable.element?.dispose()
    }
}
