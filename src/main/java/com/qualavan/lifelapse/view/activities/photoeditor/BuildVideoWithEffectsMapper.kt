/*
 * Maps each pair of loop parameters to a single that yields the finished video file, either by
 * reusing one already built or by building it through the presenter's final video builder. The
 * mapper reads and writes shared presenter state: it records the loop parameters, flips the output
 * and final file flags, clears and later sets the GIF path, and sets up the watermark before
 * building. When a GIF is requested, the built file is emitted only after the GIF conversion
 * reports a loaded result, and progress and a hint are pushed to the view along the way.
 */
package com.qualavan.lifelapse.view.activities.photoeditor

import android.util.Pair

import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.model.entities.FragmentShaders
import com.qualavan.lifelapse.model.mediaCodec.GifConverter

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

import java.io.File

/**
 * toGif decides whether the result waits for GIF extraction, while file and filePlusFilter are
 * passed to buildFinalVideo unchanged.
 */
class BuildVideoWithEffectsMapper(private val presenter: PhotoEditorPresenter,
                                  private val toGif: Boolean,
                                  private val file: File,
                                  private val filePlusFilter: File) : Function<Pair<Float, Int>, SingleSource<out File>> {

    override fun apply(loopParams: Pair<Float, Int>): SingleSource<out File>? {

        // With no build subscription, or a disposed one, nothing is built and a source that never
        // emits is returned.
        val disposable = presenter.buildProjectDisposable ?: return Single.never<File>()
        if (disposable.isDisposed) {
            return Single.never<File>()
        }
        presenter.loopParams = loopParams

        // The first call after outputFileWasCreated was cleared forces a rebuild by resetting
        // finalFileWasCreated, and later calls keep its value.
        if (!presenter.outputFileWasCreated) {
            presenter.finalFileWasCreated = false
        }
        presenter.outputFileWasCreated = true

        // Photo projects pass the presenter speed as the frame length, and any other or null
        // project passes -1.
        val frameLength = when {
            presenter.project.value?.isPhotoProject == true -> presenter.speed
            else -> -1f
        }

        return when {
            // The built file is reused unless a GIF is requested and not yet produced
            presenter.finalFileWasCreated && (!toGif || presenter.outputGifFile.length > 0) -> Single.create(BuildVideoWithEffectsSubscriber)
            else -> {
                // Clearing the GIF path makes a later call treat the GIF as not yet produced until
                // extraction sets it again.
                presenter.outputGifFile = ""

                val context = presenter.view!!.context
                val corrected = FragmentShaders.acceptAdjustments(context, presenter.filter.shader)
                when {
                    // Pro users get no watermark, and otherwise createWatermark runs before
                    // watermarkBitmap is read by the build call below.
                    presenter.isPro.value!! -> presenter.watermarkBitmap = null
                    else -> presenter.createWatermark()
                }

                // If finalVideoBuilder is null, the elvis at the end returns a source that never
                // emits.
                presenter.finalVideoBuilder
                        ?.buildFinalVideo(file, filePlusFilter, corrected,
                                frameLength, presenter.containerSizes!!, presenter.aspectRatio, presenter.audioTrack!!.getStatus()
                                , presenter.audioFile, presenter.convertedAudio, presenter.watermarkBitmap,
                                presenter.tilt.value, presenter.adjustments.value,
                                presenter.watermarkResWidth, presenter.watermarkResHeight,
                                presenter.watermarkResRight.toFloat(), presenter.watermarkResBottom.toFloat())

                        ?.flatMap { file ->
                            val gifExtractor = GifConverter(presenter.view!!.context)
                            // Extraction reads presenter.filePath, not the built file, and only
                            // emissions passing LoadedGifPredicate reach map, which stores the GIF
                            // path and re-emits the built video file.
                            val extructGifObservable = gifExtractor
                                    .extructGif(presenter.filePath)
                                    .doOnNext {
                                        presenter.view?.setCreateVideoProgress(it.getPercent())
                                        presenter.view?.setCreateVideoHint(R.string.prepare_gif_file_desc)
                                    }
                                    .filter(LoadedGifPredicate)
                                    .map {
                                        presenter.outputGifFile = it.outputFile
                                        file
                                    }
                            if (toGif) {
                                // Single.fromObservable fails if the filtered stream ends empty or
                                // yields more than one item, and when toGif is false the
                                // extraction observable is never subscribed.
                                Single.fromObservable(extructGifObservable)
                            } else {
                                Single.just(file)
                            }
                        } ?: Single.never<File>()
            }
        }
    }
}
