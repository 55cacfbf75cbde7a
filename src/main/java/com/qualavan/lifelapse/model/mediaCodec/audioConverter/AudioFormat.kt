package com.qualavan.lifelapse.model.mediaCodec.audioConverter

/**
 * format is both the file extension of a converted track and the text looked for in its MIME type.
 */
enum class AudioFormat(val format: String) {
    AAC("aac")
}
