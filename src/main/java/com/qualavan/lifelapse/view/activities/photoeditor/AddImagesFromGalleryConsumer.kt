/*
 * Accepts any value from an RxJava stream and does nothing with it.
 */
package com.qualavan.lifelapse.view.activities.photoeditor

import io.reactivex.functions.Consumer

object AddImagesFromGalleryConsumer : Consumer<Any> {
    override fun accept(it: Any) {

    }
}
