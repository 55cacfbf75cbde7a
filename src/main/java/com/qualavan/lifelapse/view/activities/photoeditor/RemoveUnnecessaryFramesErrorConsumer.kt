/*
 * On error, prints the stack trace and disposes the subscription in the shared Ref; the exception
 * is not sent to Crashlytics.
 */
package com.qualavan.lifelapse.view.activities.photoeditor

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

private class RemoveUnnecessaryFramesErrorConsumer(val disposable: Ref.ObjectRef<Disposable?>) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        e.printStackTrace()
        disposable.element?.dispose()
    }
}
