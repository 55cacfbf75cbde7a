/*
 * Handles a failure while setting initial parameters by printing the stack trace, recording it in
 * Crashlytics and disposing the shared Ref's subscription if present.
 */
package com.qualavan.lifelapse.view.activities.photoeditor

import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

private class SetInitParamsErrorConsumer(val disposable: Ref.ObjectRef<Disposable?>) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        e.printStackTrace()
        FirebaseCrashlytics.getInstance().recordException(e)
        disposable.element?.dispose()
    }
}
