/*
 * Maps the incoming item list to a Single that emits the presenter's loopParams pair when
 * subscribed. The list itself is never read, so this step only sequences the loop parameters after
 * the items arrive.
 */
package com.qualavan.lifelapse.view.activities.photoeditor

import android.util.Pair

import com.qualavan.lifelapse.model.entities.ProjectItem

import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.SingleSource
import io.reactivex.functions.Function

import java.util.ArrayList

private class StartBuildingFunction(val presenter: PhotoEditorPresenter) : Function<ArrayList<ProjectItem>, SingleSource<Pair<Float, Int>>> {
    override fun apply(it: ArrayList<ProjectItem>): SingleSource<Pair<Float, Int>> {
        return Single.create(object : SingleOnSubscribe<Pair<Float, Int>> {
            override fun subscribe(emitter: SingleEmitter<Pair<Float, Int>>) {
                if (emitter.isDisposed) return
                // loopParams is read at subscription time rather than when apply runs, so it
                // reflects any change made in between.
                emitter.onSuccess(presenter.loopParams)
            }

        })
    }
}
