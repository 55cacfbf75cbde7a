/*
 * Lets a GifConverter through an RxJava filter only when its loaded flag is true.
 */
package com.qualavan.lifelapse.view.activities.photoeditor

import com.qualavan.lifelapse.model.mediaCodec.GifConverter

import io.reactivex.functions.Predicate

object LoadedGifPredicate : Predicate<GifConverter> {
    override fun test(t: GifConverter): Boolean {
        return t.loaded
    }
}
