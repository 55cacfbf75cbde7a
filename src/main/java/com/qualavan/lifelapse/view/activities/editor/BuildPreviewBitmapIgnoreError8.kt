/*
 * Stateless shared consumer that swallows every error it receives without acting.
 */
package com.qualavan.lifelapse.view.activities.editor

import io.reactivex.functions.Consumer

private object BuildPreviewBitmapIgnoreError8 : Consumer<Throwable> {
    override fun accept(t: Throwable?) {}
}
