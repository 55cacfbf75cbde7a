/*
 * Accepts a preview value of any type and ignores it.
 */
package com.qualavan.lifelapse.view.activities.photoeditor

import io.reactivex.functions.Consumer

object UpdatePreviewUiNoOp : Consumer<Any> {
    override fun accept(preview: Any) {}
}
