/*
 * Maps the project item list to a Single that emits the presenter's loopParams pair.
 */
package com.qualavan.lifelapse.view.activities.editor

import android.util.Pair

import com.qualavan.lifelapse.model.entities.ProjectItem

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

import java.util.ArrayList

class StartBuildingFunction(private val presenter: EditorPresenter) : Function<ArrayList<ProjectItem>, SingleSource<out Pair<Float, Int>>> {

    /**
     * The incoming list is not read; only presenter.loopParams is used.
     */
    override fun apply(t: ArrayList<ProjectItem>): SingleSource<out Pair<Float, Int>> {
        return Single.create<Pair<Float, Int>> { emitter ->
            if (emitter.isDisposed) return@create
            // A null loopParams throws here, and Single.create turns that into an onError.
            emitter.onSuccess(presenter.loopParams!!)
        }
    }
}
