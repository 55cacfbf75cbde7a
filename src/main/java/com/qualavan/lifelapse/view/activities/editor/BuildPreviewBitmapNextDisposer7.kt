/*
 * Consumer that disposes the shared Ref's Disposable on any value it receives, whatever its type.
 */
package com.qualavan.lifelapse.view.activities.editor

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

private class BuildPreviewBitmapNextDisposer7(private val disposable: Ref.ObjectRef<Disposable>) : Consumer<Any> {

    override fun accept(t: Any?) {
        // Does nothing while the Ref is still empty.
        disposable.element?.dispose()
    }
}
