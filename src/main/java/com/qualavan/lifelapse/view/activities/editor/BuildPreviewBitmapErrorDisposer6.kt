/*
 * Error consumer that disposes the Disposable held in a shared Ref and ignores the Throwable.
 */
package com.qualavan.lifelapse.view.activities.editor

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

private class BuildPreviewBitmapErrorDisposer6(private val disposable: Ref.ObjectRef<Disposable>) : Consumer<Throwable> {

    override fun accept(t: Throwable?) {
        // Does nothing while the Ref is still empty.
        disposable.element?.dispose()
    }
}
