/*
 * Stateless shared consumer that discards every value, including null, without acting.
 */
package com.qualavan.lifelapse.view.activities.editor

import io.reactivex.functions.Consumer

private object BuildPreviewBitmapIgnoreObject10 : Consumer<Any> {
    override fun accept(t: Any?) {}
}
