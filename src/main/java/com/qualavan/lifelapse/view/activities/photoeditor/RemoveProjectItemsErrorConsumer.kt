/*
 * Handles a failed item removal by printing the stack trace and recording the exception in
 * Crashlytics, then disposing the subscription held in the shared Ref if it is set.
 */
package com.qualavan.lifelapse.view.activities.photoeditor

import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

private class RemoveProjectItemsErrorConsumer(val disposable: Ref.ObjectRef<Disposable?>) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        e.printStackTrace()
        FirebaseCrashlytics.getInstance().recordException(e)
        disposable.element?.dispose()
    }
}
