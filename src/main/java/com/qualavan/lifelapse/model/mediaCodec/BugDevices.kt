package com.qualavan.lifelapse.model.mediaCodec

import android.media.MediaCodecList
import android.media.MediaFormat

/**
 * Devices whose decoder can't be created for 1080p clips; the camera records them at 720p. The
 * model asked about is this device's, so its own codec list answers.
 */
object BugDevices {
    fun isCreatingDecoderBugDevice(model: String): Boolean =
        MediaCodecList(MediaCodecList.REGULAR_CODECS).findDecoderForFormat(
            MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080)
        ) == null
}
