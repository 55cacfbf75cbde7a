/*
 * Stateless shared RxJava predicate over Float values; for example, 98.9 fails.
 */
package com.qualavan.lifelapse.view.activities.editor

import io.reactivex.functions.Predicate

private object ProgressAlmostDonePredicate : Predicate<Float> {

    override fun test(t: Float): Boolean {
        // Passes at 99 and above.
        return t >= 99
    }
}
