package com.qualavan.lifelapse.model.mediaCodec

import android.media.MediaCodecInfo
import android.media.MediaCodecList
import com.qualavan.lifelapse.tools.heavy_tools.VideoUtils

object MediaCodecHelper {

    /**
     * The first encoder of the device that takes mimeType, or null when there is none.
     */
    fun selectCodec(mimeType: String): MediaCodecInfo? {
        for (info in MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos) {
            if (!info.isEncoder) continue
            if (info.supportedTypes.any { it.equals(mimeType, ignoreCase = true) }) return info
        }
        return null
    }

    /**
     * The sizes of VideoUtils.getVideoSizes (largest first) that the encoder of mimeType can make.
     * Without an encoder that reports its sizes, the smallest of them.
     */
    fun getMaxVideoQuality(mimeType: String): Array<IntArray> {
        val sizes = VideoUtils.getVideoSizes()
        val capabilities = selectCodec(mimeType)?.getCapabilitiesForType(mimeType)?.videoCapabilities
            ?: return arrayOf(sizes.last())
        val supported = sizes.filter {
            capabilities.isSizeSupported(it[0], it[1]) || capabilities.isSizeSupported(it[1], it[0])
        }
        return if (supported.isEmpty()) arrayOf(sizes.last()) else supported.toTypedArray()
    }
}
