/*
 * Passes floats at or above 99: 98.9 fails and 99.0 passes.
 */
package com.qualavan.lifelapse.view.activities.photoeditor

import io.reactivex.functions.Predicate

private object StartBuildingPredicate : Predicate<Float> {
    override fun test(t: Float): Boolean {
        return t >= 99
    }
}
