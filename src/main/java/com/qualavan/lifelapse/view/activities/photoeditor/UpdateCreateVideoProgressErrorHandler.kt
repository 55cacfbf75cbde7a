/*
 * Prints and records a create-video progress failure with Crashlytics, then disposes the
 * subscription held by the shared reference when the error arrives, skipping a null one.
 */
package com.qualavan.lifelapse.view.activities.photoeditor

import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

class UpdateCreateVideoProgressErrorHandler(private val disposable: Ref.ObjectRef<Disposable?>) : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        it.printStackTrace()
        FirebaseCrashlytics.getInstance().recordException(it)
        disposable.element?.dispose()
    }
}
