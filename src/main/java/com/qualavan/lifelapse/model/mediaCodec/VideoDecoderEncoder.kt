/*
 * Re-encodes the video track of inputFile into an H.264 MP4 at outputFile. Each decoded frame
 * passes through an OpenGL pass (MyOutputSurface) for shader, tilt, adjustments, aspect scaling
 * and watermark, and an external AAC track can be muxed in. The constructor reads size and
 * rotation from metadata and derives the output size and watermark placement. start() builds the
 * extractors and codecs, runs one polling loop that moves buffers stage by stage into a
 * MediaMuxer, then releases everything. When audio is wanted but no asset or path supplies it,
 * mp4parser afterwards pairs the new video with the input's own sound track.
 */
package com.qualavan.lifelapse.model.mediaCodec

import android.content.res.AssetFileDescriptor
import android.graphics.Bitmap
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.media.MediaMuxer
import android.view.Surface
import com.google.android.gms.common.internal.Asserts
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.googlecode.mp4parser.authoring.Movie
import com.googlecode.mp4parser.authoring.Track
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator
import com.googlecode.mp4parser.authoring.tracks.AppendTrack
import com.iceteck.silicompressorr.videocompression.InputSurface
import com.qualavan.lifelapse.model.Locks
import com.qualavan.lifelapse.model.entities.Adjustments
import com.qualavan.lifelapse.model.entities.TiltParams
import com.qualavan.lifelapse.tools.heavy_tools.ImageUtils
import com.qualavan.lifelapse.tools.heavy_tools.VideoUtils
import io.reactivex.Flowable
import io.reactivex.SingleEmitter
import io.reactivex.processors.PublishProcessor
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicReference
import timber.log.Timber

/**
 * Deprecation warnings are suppressed because the loop reads encoder output through the deprecated
 * outputBuffers array. The emitter is only polled through isDisposed as a cancel signal; nothing
 * in this class emits success or error on it.
 */
@Suppress("DEPRECATION")
class VideoDecoderEncoder(
    private val emitter: SingleEmitter<File>,
    private val inputFile: File,
    private val outputFile: File,
    private val fragmentShader: String?,
    fps: Float,
    aspectRatioX: Int,
    aspectRatioY: Int,
    private var isAudioNeeded: Boolean,
    private val audio: AssetFileDescriptor?,
    private val audioPath: String?,
    private val containerSizes: IntArray,
    private val watermark: Bitmap?,
    private val tilt: TiltParams?,
    private val adjustments: Adjustments?,
    watermarkWidth: Float,
    watermarkHeight: Float,
    watermarkRight: Float,
    watermarkBottom: Float
) {

    /**
     * Carries progress as a percentage of the input file's byte size. It is completed once the
     * encode loop returns, including a loop ended by stop(); an early exit before the muxer
     * exists, or an exception, leaves it open.
     */
    private val progressPublish: PublishProcessor<Float> = PublishProcessor.create()

    /**
     * Descriptor of the stream opened for audioPath. Once set, isAudioNull() turns false, which
     * switches every audio stage of the loop on.
     */
    private var importedAudio: FileDescriptor? = null
    /**
     * Bounds in microseconds for looping external audio. The loop stops feeding audio once the
     * last sample time plus the loop offset passes maxAudioTime, or maxVideoTime while
     * maxAudioTime is zero.
     */
    private var maxAudioTime: Long = 0
    private var maxVideoTime: Long = 0
    /**
     * Cancel flag set by stop(); it is read before the pipeline starts and before each stage of
     * the loop.
     */
    private var stop = false

    /**
     * Scale factors from ImageUtils.calculateSizesWithAspectRatio, handed to MyOutputSurface; they
     * stay 1 when no aspect ratio is given.
     */
    private var scaleXRatio = 1f
    private var scaleYRatio = 1f
    /**
     * Watermark scale and translation as fractions of the preview size, filled by
     * calculateWatermarkParams. They are -1 until then and stay -1 when there is no watermark.
     */
    private var watermarkScaleY = -1f
    private var watermarkScaleX = -1f
    private var watermarkTransitionX = -1f
    private var watermarkTransitionY = -1f

    /**
     * Encoder output size: the metadata size with width and height swapped for 90/270 rotation,
     * then reshaped by the aspect ratio if one was given.
     */
    private var width = 0
    private var height = 0

    /**
     * Size as stored in the file before the rotation swap; it is passed to MyOutputSurface.
     */
    private var originalFileWidth = 0
    private var originalFileHeight = 0

    /**
     * Progress is decodedByteSize / (inputFileSize / 100); for example, 500,000 of 2,000,000 bytes
     * gives 25.
     */
    private var inputFileSize: Long = 0
    private var decodedByteSize: Long = 0

    /**
     * Chosen once in init from the frame rate; it is 0 only until then.
     */
    private var videoBitrate: Int = 0

    /**
     * Backpressure keeps only the newest percentage, so a slow subscriber skips intermediate
     * values instead of buffering them.
     */
    fun progressFlowable(): Flowable<Float> {
        return progressPublish.onBackpressureLatest()
    }

    /**
     * True when no external audio source exists: no asset and no descriptor opened from audioPath.
     * importedAudio is set inside extractDecodeEditEncodeMux, so for a job with only a path the
     * answer changes from true to false during the run.
     */
    private fun isAudioNull(): Boolean {
        return audio == null && importedAudio == null
    }

    /**
     * Everything is skipped for an empty input path, leaving width, height and bitrate at 0;
     * start() then does nothing either.
     */
    init {
        if (inputFile.path.isNotEmpty()) {
            val retriever = MediaMetadataRetriever()
            // The retriever is used only while holding the shared media codec lock. The nested
            // finally unlocks even if release() throws.
            Locks.mediaCodecLock.lock()
            try {
            retriever.setDataSource(inputFile.path)

            val widthString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
            val heightString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
            val metaRotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)

            // Width and height remain 0 when the metadata lacks either value.
            if (this.width == 0 && height == 0 && widthString != null && heightString != null) {
                this.width = widthString.toInt()
                height = heightString.toInt()
            }
            originalFileWidth = this.width
            originalFileHeight = height

            // Missing rotation metadata counts as 0. For example, a 1920x1080 file tagged 90 gives
            // the encoder width 1080 and height 1920, while originalFileWidth/Height keep
            // 1920x1080.
            val rotation: Int = if (metaRotation != null) metaRotation.toInt() else 0
            if (rotation == 90 || rotation == 270) {
                val videoWidth = this.width
                this.width = height
                height = videoWidth
            }

            // An fps of -1 falls back to 20 when picking the bitrate. The first argument is fixed
            // at 1080 whatever the actual size.
            if (this.videoBitrate == 0) {
                this.videoBitrate = VideoUtils.getBitrateForFrameRate(1080, if (fps != -1f) fps else 20f)
            }

            // The watermark is computed exactly once either way. Without an aspect ratio it is
            // placed against the rotated metadata size, here inside the locked block. With both
            // aspect values set, it is placed after the reshape below instead.
            if (aspectRatioX == 0 || aspectRatioY == 0) {
                calculateWatermarkParams(watermarkWidth, watermarkHeight, watermarkRight, watermarkBottom)
            }
            } finally {
                try {
                    retriever.release()
                } finally {
                    Locks.mediaCodecLock.unlock()
                }
            }

            // ImageUtils returns four values: new width, new height, and the x and y scale ratios
            // that are later handed to MyOutputSurface.
            if (aspectRatioX != 0 && aspectRatioY != 0) {
                val resultArray =
                    ImageUtils.calculateSizesWithAspectRatio(width, height, aspectRatioX, aspectRatioY)
                width = resultArray[0].toInt()
                height = resultArray[1].toInt()
                scaleXRatio = resultArray[2]
                scaleYRatio = resultArray[3]

                calculateWatermarkParams(watermarkWidth, watermarkHeight, watermarkRight, watermarkBottom)
            }


        }
    }

    /**
     * Fits the video into a preview container (containerSizes[0] wide, containerSizes[1] tall). It
     * then expresses the watermark's on-screen size and right/bottom margins as fractions of that
     * preview. It reads width and height, so it must run after they are final.
     */
    private fun calculateWatermarkParams(
        watermarkWidth: Float,
        watermarkHeight: Float,
        watermarkRight: Float,
        watermarkBottom: Float
    ) {
        if (watermark != null) {
            // здесь выстраиваем watermark
            // чтобы в превью видео водяной знак был в таком же размере и относительных координатах как и в оригинальном видео

            val preViewImageSize = IntArray(2)
            // The products are Int before conversion. Example: container 1000x800 and video
            // 1920x1080 give widthWithCurrentHeight 800*1920/1080 = 1422 and
            // heightWithCurrentWidth 1000*1080/1920 = 562.
            val widthWithCurrentHeight =
                ((containerSizes[1] * width).toFloat() / height.toFloat()).toInt()
            val heightWithCurrentWidth =
                ((containerSizes[0] * height).toFloat() / width.toFloat()).toInt()

            // If fitting to the container height would overflow its width, the preview is bound by
            // width. In the example 1422 >= 1000, so the preview is 1000 wide with a height near
            // 562 after ImageUtils rounding.
            if (widthWithCurrentHeight >= containerSizes[0]) {
                preViewImageSize[0] = containerSizes[0]
                preViewImageSize[1] = ImageUtils.correctedSize(
                    ImageUtils.searchClosestRatioSize(
                        containerSizes[0],
                        heightWithCurrentWidth,
                        width >= height
                    )
                )
            } else {
                // Otherwise the preview takes the full container height, and its width is derived
                // from widthWithCurrentHeight through the same ImageUtils rounding.
                preViewImageSize[0] = ImageUtils.correctedSize(
                    ImageUtils.searchClosestRatioSize(
                        containerSizes[1],
                        widthWithCurrentHeight,
                        width < height
                    )
                )
                preViewImageSize[1] = containerSizes[1]
            }

            // Example: a 200x100 watermark on a 1000x562 preview gives scaleX 0.2 and scaleY about
            // 0.178.
            val scaleX = watermarkWidth / preViewImageSize[0]
            val scaleY = watermarkHeight / preViewImageSize[1]

            watermarkScaleX = scaleX
            watermarkScaleY = scaleY
            // The free space left by the scaled watermark is reduced by twice the margin, then
            // normalised. With scaleX 0.2 and watermarkRight 20: (1000*0.8 - 40)/1000 = 0.76.
            watermarkTransitionX =
                (preViewImageSize[0] * (1 - scaleX) -
                        watermarkRight * 2) / preViewImageSize[0]
            watermarkTransitionY =
                (preViewImageSize[1] * (1 - scaleY) -
                        watermarkBottom * 2) / preViewImageSize[1]
        }
    }

    /**
     * Runs synchronously on the caller's thread, and exceptions from the pipeline or from
     * mp4parser propagate to the caller. It does nothing for an empty input path or when already
     * stopped or disposed.
     */
    @Throws(Exception::class)
    fun start() {
        if (inputFile.path.isNotEmpty()) {
            if (!stop && !emitter.isDisposed) {
                extractDecodeEditEncodeMux()

                // Reached when audio is wanted but no asset or audio path was used, so the encode
                // loop wrote video only. The input's own sound tracks are then remuxed beside it.
                if (isAudioNeeded && isAudioNull()) {
                    val videoTracks: MutableList<Track> = ArrayList()
                    val audioTracks: MutableList<Track> = ArrayList()
                    val result = Movie()

                    // Both files must exist and be non-empty. Otherwise the lists stay empty, and
                    // the return below leaves outputFile as the loop left it.
                    if (outputFile.exists() && outputFile.length() > 0) {
                        if (inputFile.exists() && inputFile.length() > 0) {
                            val outputMovie = MovieCreator.build(outputFile.path)
                            for (track in outputMovie.tracks) {
                                // "vide" and "soun" are the MP4 handler types for video and sound
                                // tracks.
                                if (track.handler == "vide") {
                                    videoTracks.add(track)
                                }
                            }
                            val inputMovie: Movie = MovieCreator.build(inputFile.path)
                            for (track in inputMovie.tracks) {
                                if (track.handler == "soun") {
                                    audioTracks.add(track)
                                }
                            }
                        }
                    }

                    // An encode that produced no video track leaves nothing to rebuild.
                    if (videoTracks.size == 0) return

                    // AppendTrack joins the collected tracks of one kind in sequence; with a
                    // single track it just wraps it.
                    result.addTrack(
                        AppendTrack(
                            *videoTracks.toTypedArray()
                        )
                    )

                    if (audioTracks.size > 0) {
                        result.addTrack(
                            AppendTrack(
                                *audioTracks.toTypedArray()
                            )
                        )
                    }

                    // The container is built from tracks read out of outputFile itself. That file
                    // is then deleted and written anew through a FileOutputStream channel.
                    val out = DefaultMp4Builder().build(result)

                    outputFile.delete()
                    FileOutputStream(outputFile).use { out.writeContainer(it.channel) }
                }
            }
        }
    }

    /**
     * Sets up the pipeline in this order: codec checks, the video extractor and track, the encoder
     * with its input Surface made current, MyOutputSurface with a decoder rendering into it, the
     * optional audio chain, and the muxer. A missing video or audio codec ends the method with
     * only a log line. Everything created is released in the finally block whether the loop
     * completes, breaks or throws.
     */
    private fun extractDecodeEditEncodeMux() {
        var audioExtractor: MediaExtractor? = null
        var fis: FileInputStream? = null

        // This lookup is only a presence check; the video encoder actually used is picked
        // separately by selectCodecAndConfigure.
        var videoCodecInfo = MediaCodecHelper.selectCodec(OUTPUT_VIDEO_MIME_TYPE)
        if (videoCodecInfo == null) {
            Timber.e("Unable to find an appropriate codec for $OUTPUT_VIDEO_MIME_TYPE")

            return
        }
        Timber.d("video found codec: " + videoCodecInfo.name)

        var audioCodecInfo: MediaCodecInfo? = null
        // Unlike the video result, audioCodecInfo is later used to create the audio encoder by
        // name. The check runs even when no audio is needed, so without an AAC encoder no output
        // is produced at all.
        if (MediaCodecHelper.selectCodec(OUTPUT_AUDIO_MIME_TYPE).also { audioCodecInfo = it } == null) {
            Timber.e("Unable to find an appropriate codec for $OUTPUT_AUDIO_MIME_TYPE")

            return
        }
        Timber.d("audio found codec: " + audioCodecInfo!!.name)

        val videoExtractor =
            this.createExtractor()

        // Read once here; every progress value is divided by this size / 100.
        inputFileSize = inputFile.length()
        var videoDecoder: MediaCodec?
        var videoEncoder: MediaCodec?
        var audioDecoder: MediaCodec?
        var audioEncoder: MediaCodec?
        var muxer: MediaMuxer? = null
        var inputSurface: InputSurface?
        var outputSurface: MyOutputSurface?

        val videoTrackIndex: Int = getAndSelectVideoTrackIndex(videoExtractor)
        // Fails the run when the input has no video track; otherwise the extractor already has
        // that track selected.
        Asserts.checkState(videoTrackIndex != -1, "missing video track in test video")

        val inputFormat: MediaFormat = videoExtractor.getTrackFormat(videoTrackIndex)

        // Output dimensions are the rotated, aspect-adjusted width and height from init; no
        // rotation hint is set on the output.
        val outputVideoFormat: MediaFormat =
            MediaFormat.createVideoFormat(OUTPUT_VIDEO_MIME_TYPE, width, height)
        outputVideoFormat.setInteger(
            MediaFormat.KEY_COLOR_FORMAT,
            OUTPUT_VIDEO_COLOR_FORMAT
        )
        outputVideoFormat.setInteger(
            MediaFormat.KEY_BIT_RATE,
            this.videoBitrate
        )
        // Frame rate and key-frame interval (in seconds) only configure the encoder. The timing of
        // each frame comes from the decoder's presentation times passed to setPresentationTime.
        outputVideoFormat.setInteger(
            MediaFormat.KEY_FRAME_RATE,
            OUTPUT_VIDEO_FRAME_RATE
        )
        outputVideoFormat.setInteger(
            MediaFormat.KEY_I_FRAME_INTERVAL,
            OUTPUT_VIDEO_IFRAME_INTERVAL
        )
        Timber.d("video format: $outputVideoFormat")

        // createVideoEncoder hands the encoder's input Surface back through this holder.
        val inputSurfaceReference =
            AtomicReference<Surface?>()
        videoEncoder =
            createVideoEncoder(
                outputVideoFormat,
                inputSurfaceReference
            )
        inputSurface =
            InputSurface(inputSurfaceReference.get())
        // Makes the encoder's EGL surface current on this thread before MyOutputSurface is built.
        // Nothing else makes a context current, so the drawing and swapBuffers calls in the loop
        // all target it and have to run on this same thread.
        inputSurface.makeCurrent()
        // The watermark variant adds the four values computed by calculateWatermarkParams; without
        // a watermark those fields are not passed.
        outputSurface =
            if (watermark == null) {
                MyOutputSurface(
                    fragmentShader, null, scaleXRatio, scaleYRatio,
                    originalFileWidth, originalFileHeight,tilt, adjustments
                )
            } else {
                MyOutputSurface(
                    fragmentShader, watermark!!, scaleXRatio, scaleYRatio, originalFileWidth,
                    originalFileHeight, tilt, adjustments, watermarkScaleX, watermarkScaleY,
                    watermarkTransitionX, watermarkTransitionY
                )
            }

        // The decoder renders straight into MyOutputSurface's Surface, so decoded frames never
        // pass through byte buffers. releaseOutputBuffer(..., true) in the loop delivers each
        // frame there.
        videoDecoder =
            createVideoDecoder(
                inputFormat,
                outputSurface?.surface!!
            )

        audioDecoder = null
        audioEncoder = null
        if (isAudioNeeded) {
            // External audio comes from the asset descriptor if present, else from the file at
            // audioPath. With neither, no audio codecs are built and start() later copies the
            // input's sound track instead.
            if (audio != null || !audioPath.isNullOrEmpty()) {
                audioExtractor = MediaExtractor()
                if (audio != null) {
                    audioExtractor.setDataSource(
                        audio!!.fileDescriptor,
                        audio!!.startOffset,
                        audio!!.length
                    )
                } else {
                    if (!audioPath.isNullOrEmpty()) {
                        val file = File(audioPath)
                        // The stream stays open until the finally block closes it, because the
                        // extractor reads through its descriptor. Storing that descriptor in
                        // importedAudio also makes isAudioNull() false from here on.
                        fis = FileInputStream(file)
                        importedAudio = fis?.fd

                        audioExtractor.setDataSource(importedAudio!!, 0, file.length())
                    } else {
                        audioExtractor.setDataSource(inputFile.path)
                    }
                }
                // Only the first audio track of the external source is used.
                val audioTrack = getAndSelectAudioTrackIndex(audioExtractor)
                if (audioTrack == -1) {
                    // A source without any audio track turns audio off for the rest of the job,
                    // which also skips the mp4parser step in start().
                    isAudioNeeded = false
                } else {
                    val inputAudioFormat = audioExtractor.getTrackFormat(audioTrack)
                    val videoFormat: MediaFormat = videoExtractor.getTrackFormat(videoTrackIndex)
                    // maxAudioTime is assigned only while isAudioNull() holds; otherwise it stays
                    // 0 and the loop falls back to maxVideoTime.
                    if (isAudioNull()) {
                        this.maxAudioTime =
                            inputAudioFormat.getLong(MediaFormat.KEY_DURATION) - 33333
                    }
                    // The video's duration less 33,333 µs caps how long external audio is looped;
                    // for example, a 25,000,000 µs video gives a cap of 24,966,667 µs.
                    this.maxVideoTime = videoFormat.getLong(MediaFormat.KEY_DURATION) - 33333

                    // The sample rate follows the source, while channels are fixed at 2, bit rate
                    // at 131,072 bit/s and the profile at HE-AAC.
                    val outputAudioFormat: MediaFormat =
                        MediaFormat.createAudioFormat(
                            OUTPUT_AUDIO_MIME_TYPE,
                            inputAudioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                            OUTPUT_AUDIO_CHANNEL_COUNT
                        )
                    outputAudioFormat.setInteger(
                        MediaFormat.KEY_BIT_RATE,
                        OUTPUT_AUDIO_BIT_RATE
                    )
                    outputAudioFormat.setInteger(
                        MediaFormat.KEY_AAC_PROFILE,
                        OUTPUT_AUDIO_AAC_PROFILE
                    )

                    // The inputAudioFormat branch applies only while isAudioNull() holds; with an
                    // asset or imported file the encoder gets outputAudioFormat.
                    audioEncoder =
                        if (isAudioNull()) {
                            createAudioEncoder(
                                audioCodecInfo!!,
                                inputAudioFormat
                            )
                        } else {
                            createAudioEncoder(
                                audioCodecInfo!!,
                                outputAudioFormat
                            )
                        }
                    audioDecoder =
                        createAudioDecoder(inputAudioFormat)
                }
            }
        }

        // From here on, every resource created above is released in finally, including on the
        // early return just below.
        try {
        // A stop or disposal during setup returns before the muxer exists, so no output file is
        // written and progress is not completed.
        if (stop || emitter.isDisposed) return

        // Tracks are added to the muxer later, inside the loop, once the encoders report their
        // output formats.
        muxer = createMuxer()

        doExtractDecodeEditEncodeMux(
            videoExtractor,
            audioExtractor,
            videoDecoder,
            videoEncoder!!,
            audioDecoder,
            audioEncoder,
            muxer!!,
            inputSurface!!,
            outputSurface
        )

        // release encoders, decoders, muxer, and input surface
        Timber.d("releasing extractor, decoder, encoder, and muxer")

        // Runs after any return from the loop, including one cut short by stop(), but not after an
        // exception.
        progressPublish.onComplete()
        } finally {

        // Each resource has its own try, so one failing release does not leave the rest open;
        // errors are only logged.
        if (fis != null) {
            try {
                fis.close()
            } catch (e: IOException) {
                Timber.e(e, "error close outputFile input stream")
            }
        }

        try {
            videoExtractor.release()
        } catch (e: Exception) {
            Timber.e(e, "error while releasing videoExtractor")
        }
        if (audioExtractor != null) {
            try {
                audioExtractor.release()
            } catch (e: Exception) {
                Timber.e(e, "error while releasing audioExtractor")
            }
        }
        if (videoDecoder != null) {
            try {
                videoDecoder.stop()
                videoDecoder.release()
            } catch (e: Exception) {
                Timber.e(e, "error while releasing videoDecoder")
            }
        }
        if (outputSurface != null) {
            try {
                outputSurface.release()
            } catch (e: Exception) {
                Timber.e(e, "error while releasing outputSurface")
            }
        }
        if (videoEncoder != null) {
            try {
                videoEncoder.stop()
                videoEncoder.release()
            } catch (e: Exception) {
                Timber.e(e, "error while releasing videoEncoder")
            }
        }
        if (audioDecoder != null) {
            try {
                audioDecoder.stop()
                audioDecoder.release()
            } catch (e: Exception) {
                Timber.e(e, "error while releasing audioDecoder")
            }
        }
        if (audioEncoder != null) {
            try {
                audioEncoder.stop()
                audioEncoder.release()
            } catch (e: Exception) {
                Timber.e(e, "error while releasing audioEncoder")
            }
        }
        // stop() and release() are tried separately because MediaMuxer.stop throws if start() was
        // never reached, and release must still run.
        if (muxer != null) {
            try {
                muxer.stop()
            } catch (e: Exception) {
                Timber.e(e, "error while stopping muxer")
            }
            try {
                muxer.release()
            } catch (e: Exception) {
                Timber.e(e, "error while releasing muxer")
            }
        }
        if (inputSurface != null) {
            try {
                inputSurface.release()
            } catch (e: Exception) {
                Timber.e(e, "error while releasing inputSurface")
            }
        }
        }
    }

    /**
     * Opens inputFile afresh and throws IOException if it cannot be read.
     */
    @Throws(IOException::class)
    private fun createExtractor(): MediaExtractor {
        val extractor = MediaExtractor()
        extractor.setDataSource(inputFile.path)
        return extractor
    }

    /**
     * Picks a decoder from the source track's MIME type and attaches the render Surface. The codec
     * is started before it is returned.
     */
    @Throws(IOException::class)
    private fun createVideoDecoder(
        inputFormat: MediaFormat, surface: Surface
    ): MediaCodec {
        val decoder = MediaCodec.createDecoderByType(getMimeTypeFor(inputFormat))
        decoder.configure(inputFormat, surface,
            null
            , 0)
        decoder.start()
        return decoder
    }

    /**
     * Throws IllegalStateException when no H.264 encoder accepts the format.
     */
    @Throws(IOException::class)
    private fun createVideoEncoder(
        format: MediaFormat,
        surfaceReference: AtomicReference<Surface?>
    ): MediaCodec {
        val encoder = selectCodecAndConfigure(format)
        if (encoder == null) {
            throw IllegalStateException("No suitable codec was found. Media format: $format")
        }

        // Must be called before start().
        surfaceReference.set(encoder.createInputSurface())
        encoder.start()
        return encoder
    }

    /**
     * Returns the first H.264 encoder in the regular-codec list that both instantiates and accepts
     * the format in configure(). Encoders that reject the format are released and the scan goes
     * on. The returned codec is configured but not started, and null means none fit.
     */
    private fun selectCodecAndConfigure(format: MediaFormat?): MediaCodec? {
        if (format == null) {
            return null
        }
        for (codecInfo in MediaCodecList(
            MediaCodecList.REGULAR_CODECS
        ).codecInfos) {
            if (!codecInfo.isEncoder) {
                continue
            }
            for (type in codecInfo.supportedTypes) {
                if (type.equals(
                        OUTPUT_VIDEO_MIME_TYPE,
                        ignoreCase = true
                    )
                ) {
                    // A codec that cannot be instantiated is skipped rather than failing the
                    // search.
                    val encoder = try {
                        MediaCodec.createByCodecName(codecInfo.name)
                    } catch (e: IOException) {
                        continue
                    }
                    // IllegalArgumentException and IllegalStateException from configure() mark an
                    // unsuitable encoder; other exceptions propagate.
                    try {
                        encoder.configure(
                            format, null, null,
                            MediaCodec.CONFIGURE_FLAG_ENCODE
                        )
                        return encoder
                    } catch (e: IllegalArgumentException) {
                        encoder.release()
                    } catch (e: IllegalStateException) {
                        encoder.release()
                    }
                }
            }
        }
        return null
    }

    /**
     * Decodes the external audio into raw buffers with no Surface; it is started before returning.
     */
    @Throws(IOException::class)
    private fun createAudioDecoder(
        inputFormat: MediaFormat
    ): MediaCodec {
        val decoder = MediaCodec.createDecoderByType(getMimeTypeFor(inputFormat))
        decoder.configure(inputFormat, null,
            null
            , 0)
        decoder.start()
        return decoder
    }

    /**
     * Creates the encoder by the exact name found by MediaCodecHelper rather than by type, then
     * configures and starts it.
     */
    @Throws(IOException::class)
    private fun createAudioEncoder(
        codecInfo: MediaCodecInfo,
        format: MediaFormat
    ): MediaCodec {
        val encoder = MediaCodec.createByCodecName(codecInfo.name)
        encoder.configure(
            format, null,
            null, MediaCodec.CONFIGURE_FLAG_ENCODE
        )
        encoder.start()
        return encoder
    }

    /**
     * The file at outputFile is written as an MPEG-4 container.
     */
    @Throws(IOException::class)
    private fun createMuxer(): MediaMuxer {
        return MediaMuxer(outputFile.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
    }

    /**
     * Selects the first track whose MIME starts with video/, so the extractor yields only that
     * track's samples. Returns -1 when none exists.
     */
    private fun getAndSelectVideoTrackIndex(extractor: MediaExtractor): Int {
        for (index in 0 until extractor.trackCount) {
            if (VERBOSE) {
                Timber.d(
                    "format for track %d is %s", index,
                    getMimeTypeFor(extractor.getTrackFormat(index))
                )
            }
            if (isVideoFormat(extractor.getTrackFormat(index))) {
                extractor.selectTrack(index)
                return index
            }
        }
        return -1
    }

    /**
     * Same scan for the first audio track; -1 makes extractDecodeEditEncodeMux switch audio off.
     */
    private fun getAndSelectAudioTrackIndex(extractor: MediaExtractor): Int {
        for (index in 0 until extractor.trackCount) {
            if (VERBOSE) {
                Timber.d(
                    "format for track %d is %s", index,
                    getMimeTypeFor(extractor.getTrackFormat(index))
                )
            }
            if (isAudioFormat(extractor.getTrackFormat(index))) {
                extractor.selectTrack(index)
                return index
            }
        }
        return -1
    }

    /**
     * Single-threaded loop. Each pass tries video extraction, audio extraction, video decode and
     * render, audio hand-off, video encoder drain, audio encoder drain and muxer start, in that
     * order. Each polls its codec with a short timeout, so no stage blocks the others. Stages
     * pause while an encoder format is known but the muxer has not started, so writeSampleData
     * never runs before addTrack and start().
     */
    private fun doExtractDecodeEditEncodeMux(
        videoExtractor: MediaExtractor,
        audioExtractor: MediaExtractor?,
        videoDecoder: MediaCodec,
        videoEncoder: MediaCodec,
        audioDecoder: MediaCodec?,
        audioEncoder: MediaCodec?,
        muxer: MediaMuxer,
        inputSurface: InputSurface,
        outputSurface: MyOutputSurface?
    ) {
        // BufferInfo objects are reused for every dequeue. The audio ones exist only for external
        // audio, matching the guard around every audio stage.
        val videoDecoderBuffer = MediaCodec.BufferInfo()
        val videoEncoderBuffer = MediaCodec.BufferInfo()
        // Refreshed when the encoder reports INFO_OUTPUT_BUFFERS_CHANGED; indexes from
        // dequeueOutputBuffer address this array.
        var videoEncoderOutputBuffers: Array<ByteBuffer> = videoEncoder.outputBuffers
        var audioDecoderBuffer: MediaCodec.BufferInfo? = null
        var audioEncoderBuffer: MediaCodec.BufferInfo? = null
        if (isAudioNeeded) {
            if (!isAudioNull()) {
                audioDecoderBuffer = MediaCodec.BufferInfo()
                audioEncoderBuffer = MediaCodec.BufferInfo()
            }
        }
        var videoExtractDone = false
        var videoDecodeDone = false
        var videoEncodeDone = false
        var audioExtractDone = false
        var audioDecodeDone = false
        var audioEncodeDone = false
        // Index of a decoded audio buffer waiting for an encoder input buffer; -1 means none. At
        // most one is held, and the decoder is not drained again until it is passed on.
        var pendingAudioDecoderOutputBufferIndex = -1
        var audioDecoderDoNoHaveBuffers = false
        var audioDecoderOutputBufferAvailable = false
        var audioEncoderInputBufferAvailable = false
        var videoExtractedFrameCount = 0
        var videoDecodedFrameCount = 0
        var videoEncodedFrameCount = 0
        var audioExtractedFrameCount = 0
        var audioDecodedFrameCount = 0
        var audioEncodedFrameCount = 0
        var muxing = false
        var encoderOutputVideoFormat: MediaFormat? = null
        var encoderOutputAudioFormat: MediaFormat? = null
        var outputVideoTrack = -1
        var outputAudioTrack = -1
        var inputBufferBytes: ByteBuffer
        var sampleSize: Int
        var presentationTimeUs: Long
        // lastExtractedAudioSampleTime is the source time of the latest fed audio sample.
        // audioExtractorTimeCorrection adds up the lengths of finished passes, so looped audio
        // keeps rising timestamps.
        var lastExtractedAudioSampleTime = 0L
        var audioExtractorTimeCorrection = 0L
        // Runs until the video encoder emits end of stream and, with external audio, the audio
        // encoder too; a video-only job does not wait on audio.
        while (!(videoEncodeDone) || (isAudioNeeded && !isAudioNull() && !audioEncodeDone)) {
            // A break leaves codecs mid-stream; the post-loop checks are then skipped and the
            // caller's finally block releases everything.
            if (stop || emitter.isDisposed) break
            val currentState =
                "loop: V(true){video extracted:" + videoExtractedFrameCount +
                        "(done:" + videoExtractDone + ") video decoded:" + videoDecodedFrameCount +
                        "(done:" + videoDecodeDone + ") video encoded:" + videoEncodedFrameCount +
                        "(done:" + videoEncodeDone + ")} A(" + isAudioNeeded + "){audio " +
                        "extracted:" + audioExtractedFrameCount + "(done:" + audioExtractDone +
                        ") audio decoded:" + audioDecodedFrameCount + "(done:" + audioDecodeDone +
                        ") audio encoded:" + audioEncodedFrameCount + "(done:" + audioEncodeDone +
                        ") pending:" + pendingAudioDecoderOutputBufferIndex + "} " +
                        "muxing:" + muxing + "(V:" + outputVideoTrack + ",A:" + outputAudioTrack +
                        ")"

            Timber.d(currentState)

            // Fails the job when video has fully finished but audio has not, and each audio stage
            // reported no buffer in the previous pass. The three flags are cleared after this
            // check, so a stall earlier in the run does not count. The state line is
            // logged to Crashlytics before throwing.
            if (
                videoExtractDone && videoDecodeDone && videoEncodeDone &&
                (isAudioNeeded && !audioExtractDone && !audioDecodeDone && !audioEncodeDone
                        && audioDecoderDoNoHaveBuffers && audioDecoderOutputBufferAvailable && audioEncoderInputBufferAvailable)
            ) {
                FirebaseCrashlytics.getInstance().run {
                    this.log(currentState)
                }
                throw Exception("Music error")
            }
            audioDecoderDoNoHaveBuffers = false
            audioDecoderOutputBufferAvailable = false
            audioEncoderInputBufferAvailable = false

            // Feeds one compressed video sample per pass. Once the encoder format is known but the
            // muxer has not started, this stage pauses, so no more frames flow until tracks are
            // added.
            if (!videoExtractDone && (encoderOutputVideoFormat == null || muxing)) {
                if (stop || emitter.isDisposed) break
                val inputBufIndex = videoDecoder.dequeueInputBuffer(TIMEOUT_USEC.toLong())
                if (inputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (VERBOSE) Timber.d("no video decoder input buffer")
                } else {
                    if (VERBOSE) Timber.d(
                        "video decoder: returned input buffer: %d",
                        inputBufIndex
                    )
                    inputBufferBytes = videoDecoder.getInputBuffer(inputBufIndex)!!
                    // readSampleData returns -1 when the extractor is exhausted, and that value is
                    // not queued.
                    sampleSize = videoExtractor.readSampleData(inputBufferBytes, 0)
                    decodedByteSize += sampleSize.toLong()
                    presentationTimeUs = videoExtractor.sampleTime
                    if (sampleSize >= 0) {
                        videoDecoder.queueInputBuffer(
                            inputBufIndex, 0, sampleSize,
                            presentationTimeUs, videoExtractor.sampleFlags
                        )
                    }
                    // advance() returning false after a valid sample does not end extraction yet.
                    // The next pass reads -1 and only then sends end of stream, into the buffer
                    // index just dequeued, which nothing else was queued into.
                    videoExtractDone = !videoExtractor.advance()
                    if (videoExtractDone) videoExtractDone = sampleSize == -1

                    if (videoExtractDone) {
                        videoDecoder.queueInputBuffer(
                            inputBufIndex,
                            0,
                            0,
                            0,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM
                        )
                    }
                    videoExtractedFrameCount++
                }
            }

            if (isAudioNeeded && !isAudioNull()) {
                // Feeds external audio under the same pause rule as video. When the decoder has no
                // free input buffer, that is recorded for the stall check above.
                if (!audioExtractDone && (encoderOutputAudioFormat == null || muxing)) {
                    if (stop || emitter.isDisposed) break
                    val inputBufIndex = audioDecoder!!.dequeueInputBuffer(TIMEOUT_USEC.toLong())
                    if (inputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        if (VERBOSE) Timber.d("no audio decoder input buffer")
                        audioDecoderDoNoHaveBuffers = true
                    } else {
                        if (VERBOSE) Timber.d(
                            "audio decoder: returned input buffer: %d",
                            inputBufIndex
                        )
                        inputBufferBytes = audioDecoder.getInputBuffer(inputBufIndex)!!
                        sampleSize = audioExtractor!!.readSampleData(inputBufferBytes, 0)
                        // Audio bytes count toward progress only after video extraction finished,
                        // so they move the tail of the percentage.
                        if (videoExtractDone) decodedByteSize += sampleSize.toLong()

                        // The bound is tested with the time of the previously fed sample, before
                        // the current one is read.
                        val conditions =
                            if (maxAudioTime != 0L)
                                lastExtractedAudioSampleTime + audioExtractorTimeCorrection <= maxAudioTime
                            else {
                                lastExtractedAudioSampleTime + audioExtractorTimeCorrection <= maxVideoTime
                            }
                        // Example with 10 s of audio and a 24,966,667 µs cap: the first pass ends
                        // near 9,980,000 µs and the track restarts with that offset. Feeding stops
                        // during the third pass, once last time plus offset exceeds the cap.
                        if (sampleSize >= 0 && conditions) {
                            presentationTimeUs = audioExtractor.sampleTime
                            // sampleTime is -1 when no sample is available; the previous time is
                            // kept then.
                            if (presentationTimeUs != -1L) {
                                lastExtractedAudioSampleTime = presentationTimeUs
                            }
                            if (VERBOSE) {
                                Timber.d("audio extractor: returned buffer of size $sampleSize")
                                Timber.d("audio extractor: returned buffer for time $presentationTimeUs")
                            }
                            audioDecoder.queueInputBuffer(
                                inputBufIndex, 0, sampleSize,
                                presentationTimeUs + audioExtractorTimeCorrection, audioExtractor.sampleFlags
                            )
                            audioExtractor.advance()
                            audioExtractedFrameCount++
                        } else {
                            if (VERBOSE) Timber.d("saw input EOS.")

                            // Past the cap, end of stream is queued and audio extraction stops.
                            // Under the cap with the source exhausted, the source is rewound
                            // instead.
                            if (!conditions) {
                                audioDecoder.queueInputBuffer(
                                    inputBufIndex, 0, 0, 0,
                                    MediaCodec.BUFFER_FLAG_END_OF_STREAM
                                )
                                audioExtractDone = true
                            } else {
                                // loop the audio track from the start, shifting its timestamps
                                audioExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
                                // The offset grows by the last sample's time. After a pass ending
                                // at 9,980,000 µs, the restarted samples are stamped from
                                // 9,980,000 µs on.
                                audioExtractorTimeCorrection += lastExtractedAudioSampleTime
                                lastExtractedAudioSampleTime = 0
                                // the buffer taken above carries the track's first sample again
                                sampleSize = audioExtractor.readSampleData(inputBufferBytes, 0)
                                audioDecoder.queueInputBuffer(inputBufIndex, 0, sampleSize, audioExtractor.sampleTime + audioExtractorTimeCorrection, audioExtractor.sampleFlags)
                                audioExtractor.advance()
                            }
                        }
                    }
                }
            }

            // Drains one decoded frame per pass and, when it has content, renders it through the
            // GL pass into the encoder's input Surface.
            if (!videoDecodeDone && (encoderOutputVideoFormat == null || muxing)) {
                if (stop || emitter.isDisposed) break
                val outputBufIndex = videoDecoder.dequeueOutputBuffer(videoDecoderBuffer, TIMEOUT_USEC.toLong())
                if (outputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (VERBOSE) Timber.d("no video decoder output buffer")
                } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    if (VERBOSE) Timber.d("video decoder: output buffers changed")
                } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    if (VERBOSE) Timber.d(
                        "video decoder: output format changed: %s",
                        videoDecoder.outputFormat
                    )
                } else {
                    if (VERBOSE) Timber.d("video decoder: returned output buffer: $outputBufIndex")
                    if (VERBOSE) Timber.d("video decoder: returned buffer of size " + videoDecoderBuffer.size)
                    // Codec config output carries no picture and is released without rendering.
                    if (videoDecoderBuffer.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                        if (VERBOSE) Timber.d("video decoder: codec config buffer")
                        videoDecoder.releaseOutputBuffer(outputBufIndex, false)
                    } else {
                        if (VERBOSE) Timber.d(
                            "video decoder: returned buffer for time %d",
                            videoDecoderBuffer.presentationTimeUs
                        )
                        // Empty buffers, such as a bare end-of-stream marker, are released without
                        // rendering, so no stale image is drawn.
                        val render = videoDecoderBuffer.size != 0
                        videoDecoder.releaseOutputBuffer(outputBufIndex, render)
                        if (render) {
                            if (VERBOSE) Timber.d("output surface: await new image")
                            outputSurface?.awaitNewImage()

                            if (VERBOSE) Timber.d("output surface: draw image")
                            outputSurface?.drawImage(false)

                            // The EGL presentation time is in nanoseconds, so 1,500,000 µs from
                            // the decoder becomes 1,500,000,000 ns, and the encoder stamps its
                            // output from it.
                            inputSurface.setPresentationTime(videoDecoderBuffer.presentationTimeUs * 1000)

                            if (VERBOSE) Timber.d("input surface: swap buffers")
                            inputSurface.swapBuffers()
                            if (VERBOSE) Timber.d("video encoder: notified of new frame")
                        }
                        // An encoder fed by a Surface takes end of input through
                        // signalEndOfInputStream rather than a queued buffer.
                        if (videoDecoderBuffer.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                            if (VERBOSE) Timber.d("video decoder: EOS")
                            videoEncoder.signalEndOfInputStream()
                            videoDecodeDone = true
                        }

                        if (!stop && !emitter.isDisposed) {
                            // Example: 500,000 of 2,000,000 bytes fed gives 500,000 / 20,000 = 25.
                            progressPublish.onNext(decodedByteSize / (inputFileSize / 100f))
                        }
                        videoDecodedFrameCount++
                    }
                }
            }

            if (isAudioNeeded && !isAudioNull()) {
                // Takes a decoded audio buffer only when none is pending, and holds its index
                // instead of copying at once. Nothing is lost when the encoder has no free input
                // buffer.
                if (!audioDecodeDone && pendingAudioDecoderOutputBufferIndex == -1 &&
                    (encoderOutputAudioFormat == null || muxing)
                ) {
                    if (stop || emitter.isDisposed) break

                    val outputBufIndex =
                        audioDecoder!!.dequeueOutputBuffer(audioDecoderBuffer!!, TIMEOUT_USEC.toLong())
                    if (outputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        if (VERBOSE) Timber.d("no audio decoder output buffer")
                        // Here the flag marks that the decoder had no output to give; it feeds the
                        // stall check.
                        audioDecoderOutputBufferAvailable = true
                    } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        if (VERBOSE) Timber.d("audio decoder: output buffers changed")
                    } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        if (VERBOSE) Timber.d(
                            "audio decoder: output format changed: %s", audioDecoder.outputFormat
                        )
                    } else {
                        if (VERBOSE) Timber.d("audio decoder: returned output buffer: $outputBufIndex")
                        if (VERBOSE) Timber.d("audio decoder: returned buffer of size " + audioDecoderBuffer.size)
                        if (audioDecoderBuffer.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                            if (VERBOSE) Timber.d("audio decoder: codec config buffer")
                            audioDecoder.releaseOutputBuffer(outputBufIndex, false)
                        } else {
                            if (VERBOSE) Timber.d(
                                "audio decoder: returned buffer for time %d",
                                audioDecoderBuffer.presentationTimeUs
                            )
                            if (VERBOSE) Timber.d(
                                "audio decoder: output buffer is now pending: %d",
                                pendingAudioDecoderOutputBufferIndex
                            )
                            audioDecodedFrameCount++
                            pendingAudioDecoderOutputBufferIndex = outputBufIndex
                        }
                    }
                }
                // Copies the pending raw audio into an encoder input buffer with the decoder's
                // timestamp and flags, so the decoder's end of stream reaches the encoder in that
                // same buffer.
                if (pendingAudioDecoderOutputBufferIndex != -1) {
                    if (stop || emitter.isDisposed) break
                    if (VERBOSE) Timber.d(
                        "audio decoder: attempting to process pending buffer: %d",
                        pendingAudioDecoderOutputBufferIndex
                    )
                    val inputBufIndex = audioEncoder!!.dequeueInputBuffer(TIMEOUT_USEC.toLong())
                    if (inputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        if (VERBOSE) Timber.d("no audio encoder input buffer")
                    } else {
                        if (VERBOSE) Timber.d(
                            "audio encoder: returned input buffer: %d",
                            inputBufIndex
                        )
                        inputBufferBytes = audioEncoder.getInputBuffer(inputBufIndex)!!
                        sampleSize = audioDecoderBuffer!!.size
                        presentationTimeUs = audioDecoderBuffer.presentationTimeUs
                        if (VERBOSE) Timber.d(
                            "audio decoder: processing pending buffer: %d",
                            pendingAudioDecoderOutputBufferIndex
                        )
                        if (VERBOSE) Timber.d("audio decoder: pending buffer of size $sampleSize")
                        if (VERBOSE) Timber.d(
                            "audio decoder: pending buffer for time %d",
                            presentationTimeUs
                        )
                        if (sampleSize >= 0) {
                            // duplicate() gives an independent position and limit, so narrowing it
                            // to the valid range leaves the decoder's own buffer untouched.
                            val decoderOutputBuffer =
                                audioDecoder!!.getOutputBuffer(pendingAudioDecoderOutputBufferIndex)!!
                                    .duplicate()
                            decoderOutputBuffer.position(audioDecoderBuffer.offset)
                            decoderOutputBuffer.limit(audioDecoderBuffer.offset + sampleSize)
                            // The encoder buffer is written from position 0. Its limit of offset +
                            // size is at least size, so put() fits the whole sample.
                            inputBufferBytes.position(0)
                            inputBufferBytes.limit(audioDecoderBuffer.offset + sampleSize)
                            inputBufferBytes.put(decoderOutputBuffer)
                            audioEncoder.queueInputBuffer(
                                inputBufIndex, 0, sampleSize, presentationTimeUs,
                                audioDecoderBuffer.flags
                            )
                        }

                        // The decoder buffer goes back only after its bytes were copied. Clearing
                        // the pending index below then frees the slot for the next decoded buffer.
                        audioDecoder!!.releaseOutputBuffer(pendingAudioDecoderOutputBufferIndex, false)

                        if (!stop && !emitter.isDisposed) {
                            // Audio progress is published only after video decoding finished,
                            // mirroring how audio bytes are counted.
                            if (videoDecodeDone) {
                                progressPublish.onNext(decodedByteSize / (inputFileSize / 100f))
                            }
                        }

                        if (audioDecoderBuffer.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                            if (VERBOSE) Timber.d("audio decoder: EOS")

                            audioDecodeDone = true
                        }
                        pendingAudioDecoderOutputBufferIndex = -1
                    }
                }
            }

            // Drains encoded video. INFO_OUTPUT_FORMAT_CHANGED delivers the format the muxer
            // needs, and the assertion below requires it to have come before the first data
            // buffer.
            if (!videoEncodeDone && (encoderOutputVideoFormat == null || muxing)) {
                if (stop || emitter.isDisposed) break
                val outputBufIndex =
                    videoEncoder.dequeueOutputBuffer(videoEncoderBuffer, TIMEOUT_USEC.toLong())
                if (outputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (VERBOSE) Timber.d("no video encoder output buffer")
                } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    if (VERBOSE) Timber.d("video encoder: output buffers changed")
                    // Only the deprecated array is refreshed here; the indexes that follow refer
                    // to the new array.
                    videoEncoderOutputBuffers = videoEncoder.outputBuffers
                } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    if (VERBOSE) Timber.d("video encoder: output format changed")
                    encoderOutputVideoFormat = videoEncoder.outputFormat
                } else {
                    // Data output before the muxer has started fails the run, since there is no
                    // track to write it to.
                    Asserts.checkState(muxing, "should have added track before processing output")
                    if (VERBOSE) Timber.d("video encoder: returned output buffer: $outputBufIndex")
                    if (VERBOSE) Timber.d("video encoder: returned buffer of size " + videoEncoderBuffer.size)
                    val outputBuf = videoEncoderOutputBuffers[outputBufIndex]
                    if (videoEncoderBuffer.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                        if (VERBOSE) Timber.d("video encoder: codec config buffer")
                        // Simply ignore codec config buffers.
                        videoEncoder.releaseOutputBuffer(outputBufIndex, false)
                    } else {
                        if (VERBOSE) Timber.d(
                            "video encoder: returned buffer for time %d",
                            videoEncoderBuffer.presentationTimeUs
                        )
                        // Samples are written with the encoder's BufferInfo, so its offset, size,
                        // timestamp and key-frame flag go straight to the muxer.
                        if (videoEncoderBuffer.size != 0) {
                            muxer.writeSampleData(outputVideoTrack, outputBuf, videoEncoderBuffer)
                        }
                        if (videoEncoderBuffer.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                            if (VERBOSE) Timber.d("video encoder: EOS")
                            videoEncodeDone = true
                        }
                        videoEncoder.releaseOutputBuffer(outputBufIndex, false)
                        videoEncodedFrameCount++
                    }
                }
            }

            if (isAudioNeeded && !isAudioNull()) {
                // Same drain for AAC output. With external audio, its format change is what lets
                // the muxer start.
                if (!audioEncodeDone && (encoderOutputAudioFormat == null || muxing)) {
                    if (stop || emitter.isDisposed) break
                    val outputBufIndex = audioEncoder!!.dequeueOutputBuffer(
                        audioEncoderBuffer!!,
                        TIMEOUT_USEC.toLong()
                    )
                    if (outputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // no output available yet
                        if (VERBOSE) Timber.d("no audio encoder output buffer")
                        // The flag records that the encoder had no output; it feeds the stall
                        // check.
                        audioEncoderInputBufferAvailable = true
                    } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        if (VERBOSE) Timber.d("audio encoder: output buffers changed")
                    } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        if (VERBOSE) Timber.d("audio encoder: output format changed")

                        encoderOutputAudioFormat = audioEncoder.outputFormat
                    } else {
                        Asserts.checkState(muxing, "should have added track before processing output")
                        if (VERBOSE) Timber.d("audio encoder: returned output buffer: $outputBufIndex")
                        if (VERBOSE) Timber.d("audio encoder: returned buffer of size " + audioEncoderBuffer.size)
                        val outputBuf =
                            audioEncoder.getOutputBuffer(outputBufIndex)!!
                        if (audioEncoderBuffer.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                            if (VERBOSE) Timber.d("audio encoder: codec config buffer")
                            // Simply ignore codec config buffers.
                            audioEncoder.releaseOutputBuffer(outputBufIndex, false)
                        } else {
                            if (VERBOSE) Timber.d(
                                "audio encoder: returned buffer for time %d",
                                audioEncoderBuffer.presentationTimeUs
                            )
                            if (audioEncoderBuffer.size != 0) {
                                muxer.writeSampleData(outputAudioTrack, outputBuf, audioEncoderBuffer)
                            }
                            if (audioEncoderBuffer.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                                if (VERBOSE) Timber.d("audio encoder: EOS")
                                audioEncodeDone = true
                            }
                            audioEncoder.releaseOutputBuffer(outputBufIndex, false)
                            audioEncodedFrameCount++
                        }
                    }
                }
            }

            // The muxer starts once. For a video-only job that is right after the video format
            // arrives; with external audio it waits until both formats are known. Tracks must be
            // added before start(), and data written only after.
            if (!muxing && (!isAudioNeeded || (isAudioNull() || encoderOutputAudioFormat != null))) {
                if (encoderOutputVideoFormat != null) {
                    Timber.d("muxer: adding video track.")
                    outputVideoTrack = muxer.addTrack(encoderOutputVideoFormat!!)
                    if (isAudioNeeded && !isAudioNull()) {
                        Timber.d("muxer: adding audio track.")
                        outputAudioTrack = muxer.addTrack(encoderOutputAudioFormat!!)
                    }
                    Timber.d("muxer: starting")
                    muxer.start()
                    muxing = true
                }
            }
        }

        // Consistency checks, skipped after a stop or disposal. The encoder may have produced at
        // most one buffer more than the decoder delivered, decoding cannot outrun extraction, and
        // no audio buffer may be left pending.
        if (!stop && !emitter.isDisposed) {
            // Basic sanity checks.
            Asserts.checkState(
                videoEncodedFrameCount - videoDecodedFrameCount <= 1,
                "encoded and decoded video frame counts should match"
            )
            Asserts.checkState(
                videoDecodedFrameCount <= videoExtractedFrameCount,
                "decoded frame count should be less than extracted frame count"
            )

            if (isAudioNeeded && !isAudioNull()) {
                Asserts.checkState(-1 == pendingAudioDecoderOutputBufferIndex, "no frame should be pending")
            }
        }
    }

    /**
     * Check if the given MediaFormat is a "video/" type.
     */
    private fun isVideoFormat(format: MediaFormat): Boolean {
        return getMimeTypeFor(format).startsWith("video/")
    }

    /**
     * Check if the given MediaFormat is an "audio/" type.
     */
    private fun isAudioFormat(format: MediaFormat): Boolean {
        return getMimeTypeFor(format).startsWith("audio/")
    }

    /**
     * A format without KEY_MIME throws a NullPointerException here.
     */
    private fun getMimeTypeFor(format: MediaFormat): String {
        return format.getString(MediaFormat.KEY_MIME)!!
    }

    /**
     * Only sets the flag. The loop notices it at its next stage check, and resources are released
     * as extractDecodeEditEncodeMux unwinds; start() does not throw because of it.
     */
    fun stop() {
        stop = true
    }

    companion object {
        /**
         * Enables a log line for every buffer move, on top of the per-pass state line that is
         * always logged.
         */
        private const val VERBOSE = true

        // Encoder (currently it comes from a Surface).
        private const val OUTPUT_VIDEO_MIME_TYPE = "video/avc" // H.264 Advanced Video Coding
        private const val OUTPUT_VIDEO_FRAME_RATE = 30
        private const val OUTPUT_VIDEO_IFRAME_INTERVAL = 1

        /**
         * Required for an encoder fed through createInputSurface.
         */
        private const val OUTPUT_VIDEO_COLOR_FORMAT = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface

        /**
         * Timeout for each dequeue call, 2.5 ms, which bounds how long one pass waits on any
         * single codec.
         */
        private const val TIMEOUT_USEC = 2500

        private const val OUTPUT_AUDIO_MIME_TYPE = "audio/mp4a-latm" // Advanced Audio Coding
        private const val OUTPUT_AUDIO_AAC_PROFILE = MediaCodecInfo.CodecProfileLevel.AACObjectHE // HE-AAC v1, aka AACPlus
        private const val OUTPUT_AUDIO_CHANNEL_COUNT = 2
        /**
         * 128 * 1024 = 131,072 bit/s.
         */
        private const val OUTPUT_AUDIO_BIT_RATE = 128 * 1024

    }
}
