/*
 * Wraps one video render in an RxJava Single and relays its progress to a shared stream. When
 * subscribed on the io scheduler, buildFinalVideo's Single first stops any encoder still held,
 * then builds a VideoDecoderEncoder, forwards its progress into progressPublish and starts it
 * under the shared media codec lock. Callers subscribe to progressFlowable for percentages and may
 * call stop to halt the encoder currently held.
 */
package com.qualavan.lifelapse.model.facades

import android.content.res.AssetFileDescriptor
import android.graphics.Bitmap

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.qualavan.lifelapse.model.Locks
import com.qualavan.lifelapse.model.entities.Adjustments
import com.qualavan.lifelapse.model.entities.AspectRatio
import com.qualavan.lifelapse.model.entities.AudioStatus
import com.qualavan.lifelapse.model.entities.TiltParams
import com.qualavan.lifelapse.model.mediaCodec.VideoDecoderEncoder

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers

import java.io.File

class FinalVideoBuilder {
    /**
     * Shared by every build on this instance, so progressFlowable subscribers see whichever render
     * is running; 100 is sent only from onComplete.
     */
    private val progressPublish = PublishProcessor.create<Float>()
    /**
     * Holds the latest encoder so stop can reach it; each build replaces it and nothing clears it
     * afterwards.
     */
    private var videoDecoderEncoder: VideoDecoderEncoder? = null
    
    fun buildFinalVideo(
        file: File,
        out: File,
        shader: String,
        fps: Float,
        containerSizes: IntArray,
        aspectRatio: AspectRatio,
        status: AudioStatus,
        audio: AssetFileDescriptor?,
        audioPath: String?,
        watermark: Bitmap?,
        tilt: TiltParams?,
        adjustments: Adjustments?,
        watermarkWidth: Float,
        watermarkHeight: Float,
        watermarkRight: Float,
        watermarkBottom: Float
    ): Single<File> {
        return Single.create<File> { single ->
            stop()
            if (single.isDisposed) return@create
            
            videoDecoderEncoder = VideoDecoderEncoder(
                single,
                file,
                out,
                shader,
                fps,
                aspectRatio.aspectX,
                aspectRatio.aspectY,
                status != AudioStatus.NONE,
                audio,
                audioPath,
                containerSizes,
                watermark,
                tilt,
                adjustments,
                watermarkWidth,
                watermarkHeight,
                watermarkRight,
                watermarkBottom,
            )
            
            var progressSubscribe: Disposable? = null
            progressSubscribe =
                videoDecoderEncoder?.progressFlowable()?.subscribe(
                    {
                        // Values of 100 and above are dropped here, so listeners receive 100 only
                        // from onComplete, once the encoder's progress stream completes.
                        if (it < 100) progressPublish.onNext(it)
                    },
                    {
                        it.printStackTrace()
                        progressSubscribe?.dispose()
                    },
                    {
                        onComplete()
                        progressSubscribe?.dispose()
                    },
                )
            
            // The same lock wraps PreviousBitmapBuilder's frame grabbing, so this start and a
            // preview grab are serialized; finally releases it even when start throws.
            Locks.mediaCodecLock.lock()
            try {
                videoDecoderEncoder?.start()
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
                if (!single.isDisposed)
                    single.onError(e)
            } finally {
                Locks.mediaCodecLock.unlock()
            }
            
            // Success with the output file is emitted once start returns without throwing, unless
            // the subscriber has disposed meanwhile.
            if (!single.isDisposed)
                single.onSuccess(out)
        }.subscribeOn(Schedulers.io())
    }
    
    private fun onComplete() {
        progressPublish.onNext(100f)
    }
    
    /**
     * onBackpressureLatest lets a slow consumer skip intermediate percentages and get only the
     * newest.
     */
    fun progressFlowable(): Flowable<Float> = progressPublish.onBackpressureLatest()
    
    fun stop() = videoDecoderEncoder?.stop()
}
