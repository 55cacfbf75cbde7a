/*
 * For each ProjectItem received, ignores the item, sets LastProjectLog.isCameraImport to true and
 * disposes the subscription held in the shared Ref.
 */
package com.qualavan.lifelapse.view.activities.photoeditor

import com.qualavan.lifelapse.model.entities.ProjectItem
import com.qualavan.lifelapse.model.store.sp.LastProjectLog

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

private class LoadItemBusConsumer(val disposable: Ref.ObjectRef<Disposable?>) : Consumer<ProjectItem> {

    override fun accept(it: ProjectItem) {
        // The comparison also covers null, so both a null flag and a false flag become true.
        if (LastProjectLog.isCameraImport != true) {
            LastProjectLog.isCameraImport = true
        }
        disposable.element?.dispose()
        // Clearing the Ref after disposing means a later call finds null and does not dispose
        // again.
        disposable.element = null
    }
}
