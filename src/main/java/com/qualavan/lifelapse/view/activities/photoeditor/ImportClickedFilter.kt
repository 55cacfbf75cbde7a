/*
 * Predicate that passes only true values, so false emissions are filtered out.
 */
package com.qualavan.lifelapse.view.activities.photoeditor

import io.reactivex.functions.Predicate

object ImportClickedFilter : Predicate<Boolean> {
    override fun test(it: Boolean) = it
}
