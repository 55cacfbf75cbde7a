/*
 * When the item list arrives, ignores its contents, schedules the presenter to rebuild the
 * slideshow and reload the project's images on the main thread, then requests garbage collection
 * and disposes the subscription in the shared Ref.
 */
package com.qualavan.lifelapse.view.activities.photoeditor

import android.os.Handler
import android.os.Looper

import com.qualavan.lifelapse.model.entities.ProjectItem

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

private class ReverseProjectItemsConsumer(
    val presenter: PhotoEditorPresenter,
    val projectId: Long,
    val disposable: Ref.ObjectRef<Disposable?>
) :
    Consumer<List<ProjectItem>> {

    override fun accept(it: List<ProjectItem>) {
        // Posting to the main looper lets this consumer run on any thread; the posted block runs
        // later, typically after the dispose below, and prepareSlideShow always runs before
        // getProjectImageList.
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                presenter.prepareSlideShow()
                presenter.getProjectImageList(projectId)
            }
        })
        System.gc()
        disposable.element?.dispose()
    }
}
