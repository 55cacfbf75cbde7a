/*
 * Emits a File as the Single's success value, and emits nothing when the emitter is already
 * disposed.
 */
package com.qualavan.lifelapse.view.activities.photoeditor

import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

import java.io.File

object BuildVideoWithEffectsSubscriber : SingleOnSubscribe<File> {
    override fun subscribe(emitter: SingleEmitter<File>) {
        if (emitter.isDisposed) return
        emitter.onSuccess(File(""))
    }
}
