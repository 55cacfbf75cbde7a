/*
 * Accepts a create-video progress value of any type and discards it.
 */
package com.qualavan.lifelapse.view.activities.photoeditor

import io.reactivex.functions.Consumer

object UpdateCreateVideoProgressNoOp : Consumer<Any> {
    override fun accept(progress: Any) {}
}
