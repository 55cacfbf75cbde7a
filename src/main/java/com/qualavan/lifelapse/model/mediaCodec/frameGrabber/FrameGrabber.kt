package com.qualavan.lifelapse.model.mediaCodec.frameGrabber

import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.media.ImageReader
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import com.iceteck.silicompressorr.videocompression.InputSurface
import com.qualavan.lifelapse.model.mediaCodec.GlQuad
import com.qualavan.lifelapse.model.mediaCodec.MyOutputSurface

/**
 * Decodes single frames of a video into Bitmaps of the target size: the decoder renders into a
 * MyOutputSurface whose drawing is read back from an offscreen surface. Use under the codec lock.
 */
class FrameGrabber {
    private var path: String? = null
    private var width = 0
    private var height = 0
    private var extractor: MediaExtractor? = null
    private var decoder: MediaCodec? = null
    private var reader: ImageReader? = null
    private var inputSurface: InputSurface? = null
    private var outputSurface: MyOutputSurface? = null

    fun setDataSource(path: String) {
        this.path = path
    }

    fun setTargetSize(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    fun init() {
        val extractor = MediaExtractor().also { this.extractor = it }
        extractor.setDataSource(path!!)
        val track = (0 until extractor.trackCount).firstOrNull {
            extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true
        } ?: throw IllegalArgumentException("no video track in $path")
        extractor.selectTrack(track)
        val format = extractor.getTrackFormat(track)
        if (width <= 0 || height <= 0) {
            width = format.getInteger(MediaFormat.KEY_WIDTH)
            height = format.getInteger(MediaFormat.KEY_HEIGHT)
        }
        reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2)
        inputSurface = InputSurface(reader!!.surface).apply { makeCurrent() }
        outputSurface = MyOutputSurface(
            null, null, 1f, 1f,
            format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT), null, null
        )
        decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!).apply {
            configure(format, outputSurface!!.surface, null, 0)
            start()
        }
    }

    /**
     * The first frame at or after timeUs (-1: the first frame), or null when none can be decoded.
     */
    fun getFrameAtTime(timeUs: Long): Bitmap? {
        val extractor = extractor ?: return null
        val decoder = decoder ?: return null
        extractor.seekTo(maxOf(timeUs, 0), MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
        decoder.flush()
        val info = MediaCodec.BufferInfo()
        var inputDone = false
        var tries = 0
        while (tries++ < MAX_TRIES) {
            if (!inputDone) {
                val inIndex = decoder.dequeueInputBuffer(TIMEOUT_US)
                if (inIndex >= 0) {
                    val size = extractor.readSampleData(decoder.getInputBuffer(inIndex)!!, 0)
                    if (size < 0) {
                        decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                        inputDone = true
                    } else {
                        decoder.queueInputBuffer(inIndex, 0, size, extractor.sampleTime, 0)
                        extractor.advance()
                    }
                }
            }
            val outIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US)
            if (outIndex < 0) continue
            val last = info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
            val wanted = info.size != 0 && (info.presentationTimeUs >= timeUs || last)
            decoder.releaseOutputBuffer(outIndex, wanted)
            if (wanted) {
                outputSurface!!.awaitNewImage()
                outputSurface!!.drawImage(true)
                return GlQuad.readBitmap(width, height)
            }
            if (last) return null
        }
        return null
    }

    fun release() {
        try {
            decoder?.stop()
        } catch (e: IllegalStateException) {
        }
        decoder?.release()
        outputSurface?.release()
        inputSurface?.release()
        reader?.close()
        extractor?.release()
        decoder = null
        outputSurface = null
        inputSurface = null
        reader = null
        extractor = null
    }

    companion object {
        private const val TIMEOUT_US = 10_000L
        private const val MAX_TRIES = 1000
    }
}
