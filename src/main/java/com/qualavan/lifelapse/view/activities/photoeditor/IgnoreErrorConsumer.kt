/*
 * Error consumer that discards every throwable it receives, doing nothing.
 */
package com.qualavan.lifelapse.view.activities.photoeditor

import io.reactivex.functions.Consumer

object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable?) = Unit
}
