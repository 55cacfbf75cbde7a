/*
 * Converts an audio file to the AAC target format with FFmpeg and reports the outcome through an
 * IConvertCallback. convert validates the input and skips the work when the file already has the
 * target type or a converted sibling exists. Otherwise it runs FFmpeg asynchronously while the
 * statistics callbacks drive progress. The singleton holds the job id and output file, which
 * isConvertProgress checks and onDestroy cancels and deletes.
 */
package com.qualavan.lifelapse.model.mediaCodec.audioConverter

import android.content.Context
import android.media.MediaMetadataRetriever
import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
import com.qualavan.lifelapse.model.mediaCodec.audioConverter.callback.IConvertCallback
import java.io.File
import java.io.IOException
import java.net.URLConnection
import timber.log.Timber

object AudioConverter {

    /**
     * Holds the id of the last started FFmpeg job. Its completion callback clears it only if no
     * newer job has replaced it.
     */
    private var executionId: Long? = null
    private var convertedFile: File? = null

    fun convert(filePath: String?, fileName: String?, callback: IConvertCallback) {
        if (filePath == null || fileName == null) {
            callback.onFailure(NullPointerException("File description and file name must not be null"))
            return
        }

        // check input file
        val originalFile = File(filePath)
        if (!originalFile.exists()) {
            callback.onFailure(IOException("File not exists"))
            return
        }

        // check read permission
        if (!originalFile.canRead()) { // Read permission
            callback.onFailure(IOException("Can't read the outputFile. Missing permission?"))
            return
        }

        // check the original format
        val targetFormat: AudioFormat = AudioFormat.AAC
        val originalFilePath = originalFile.path
        val mimeType = URLConnection.getFileNameMap().getContentTypeFor(originalFilePath)
        // The MIME type is guessed from the file name alone. If it contains the target format
        // string, the original file is handed back unconverted.
        if (null != mimeType && mimeType.contains(targetFormat.format)) {
            callback.onSuccess(originalFile)
            return
        }

        // ffmpeg convert to AAC
        convertedFile = getConvertedFile(originalFile, targetFormat)
        // A converted file left from an earlier run is reused instead of being encoded again.
        if (convertedFile != null && convertedFile!!.exists()) {
            callback.onSuccess(convertedFile!!)
            return
        }

        // ffmpeg process
        val outputFile = convertedFile!!
        // The -y flag lets FFmpeg overwrite the output path without prompting.
        val complexCommand = arrayOf("-y", "-i", originalFilePath, outputFile.path)
        val duration = try {
            getAudioDuration(originalFilePath)
        } catch (e: RuntimeException) {
            callback.onFailure(e)
            return
        }
        Config.enableStatisticsCallback { newStatistics ->
            if (duration != 0L) {
                val percent = (newStatistics.time * 100 / duration).toInt()
                callback.onProgress(percent)
                Timber.d("=======PROGRESS======== $percent")
            }
        }
        executionId = FFmpeg.executeAsync(complexCommand
        ) { executionId, returnCode ->
            if (AudioConverter.executionId != null && AudioConverter.executionId == executionId) {
                AudioConverter.executionId = null
            }
            if (returnCode == Config.RETURN_CODE_SUCCESS) {
                callback.onSuccess(outputFile)
            } else {
                callback.onFailure(IOException(returnCode.toString()))
            }
        }
    }

    /**
     * Is true only while the stored job id still appears among FFmpeg's listed executions.
     */
    val isConvertProgress: Boolean
        get() {
            if (executionId != null) {
                val mFFmpegExecutions = FFmpeg.listExecutions()
                for (mFFmpegExecution in mFFmpegExecutions) {
                    val id = mFFmpegExecution.executionId
                    if (executionId != null && id == executionId) {
                        return true
                    }
                }
            }
            return false
        }

    private fun getAudioDuration(dataSource: String?): Long {
        val mediaMetadataRetriever = MediaMetadataRetriever()
        try {
            mediaMetadataRetriever.setDataSource(dataSource)
            val timeStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            // Missing duration metadata yields 0. A non-numeric value throws
            // NumberFormatException, which convert catches as a RuntimeException.
            return timeStr?.toLong() ?: 0
        } finally {
            mediaMetadataRetriever.release()
        }
    }

    private fun getConvertedFile(originalFile: File, targetFormat: AudioFormat): File {
        // Only the file name's extension is swapped, so /a/song.mp3 becomes /a/song.aac.
        return File(originalFile.parentFile, originalFile.nameWithoutExtension + "." + targetFormat.format)
    }

    /**
     * Cancels any running job and tries to remove the output by its path, then by its canonical
     * path, then as an app-private file of the same name. It then drops the reference so a later
     * call does nothing.
     */
    fun onDestroy(context: Context) {
        executionId?.let { FFmpeg.cancel(it) }
        convertedFile?.delete()
        if (convertedFile != null && convertedFile!!.exists()) {
            try {
                val canonicalFile = convertedFile!!.canonicalFile
                canonicalFile?.delete()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            if (convertedFile!!.exists()) {
                context.deleteFile(convertedFile!!.name)
            }
        }
        convertedFile = null
    }
}
