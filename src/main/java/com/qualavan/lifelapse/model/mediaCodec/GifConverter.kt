/*
 * Converts an MP4 into a GIF in the app's cache directory with FFmpeg and reports the result
 * through an RxJava Observable. extructGif builds the command and wraps ffmpegExecute in
 * Observable.create, so nothing runs until something subscribes. ffmpegExecute registers FFmpeg
 * log and statistics callbacks that fill duration and cursor, which getPercent turns into
 * progress. It then starts the job asynchronously and blocks the subscribing thread until the
 * completion callback fires.
 */
package com.qualavan.lifelapse.model.mediaCodec

import android.content.Context
import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
import com.arthenica.mobileffmpeg.FFmpegExecution
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.io.File
import java.util.concurrent.CountDownLatch
import timber.log.Timber

class GifConverter(val context: Context){

    var outputFile = ""
    var loaded = false
    var msg = ""
    var duration = 0
    private var cursor = 0

    /**
     * Returns progress as a whole percent of cursor over duration, both in milliseconds; for
     * example, cursor 2500 of duration 5000 gives 50. Until both values are positive it returns 0,
     * which also avoids dividing by zero.
     */
    fun getPercent(): Int{
        return if(cursor > 0 && duration > 0){
            (cursor.toDouble() / duration * 100).toInt()
        }else{
            0
        }
    }

    private fun ffmpegExecute(file: String, command: String,  emitter: ObservableEmitter<GifConverter>) {
        outputFile = file
        // The completion callback releases this latch; awaiting it below keeps the Observable's
        // subscribe block from returning before the job ends.
        val latch = CountDownLatch(1)
        var executionId: Long = 0
        // Log statistics and FFmpeg output
        Config.enableStatisticsCallback { newStatistics ->
            cursor = newStatistics.time
            Timber.d("frame: "
                    + newStatistics.videoFrameNumber
                    + ", time: "
                    + newStatistics.time)
        }
        // Each log line is scanned for the input length; for example, 01:02:03.5 gives (62 * 60 *
        // 1000 + 3500) = 3723500 ms.
        Config.enableLogCallback { message ->
            Timber.d(message.text)
            // the input's length, from ffmpeg's "Duration: 00:00:05.00" line
            DURATION.find(message.text)?.destructured?.let { (h, m, s) ->
                duration = ((h.toInt() * 60 + m.toInt()) * 60 * 1000 + s.toDouble() * 1000).toInt()
            }
        }
        executionId = FFmpeg.executeAsync(
            command
        ) { _, returnCode ->
            if (returnCode != 0) {
                FFmpeg.cancel(executionId)
                Timber.i("Async command execution failed with returnCode=$returnCode.")
                emitter.onError(Error("Async command execution failed with returnCode=$returnCode."))
            } else {
                Timber.i("Async command execution completed successfully.")
                // This is set before onNext, so subscribers see loaded as true together with
                // outputFile.
                loaded = true
                emitter.onNext(this)
                emitter.onComplete()
            }
            latch.countDown()
        }
        val mFFmpegExecutions: List<FFmpegExecution> = FFmpeg.listExecutions()
        for (i in mFFmpegExecutions.indices) {
            val execution = mFFmpegExecutions[i]
            Timber.d("Execution " + i + " = id:" + execution.executionId + ", startTime:" + execution.startTime + ", command" + execution.command + ".")
        }
        try {
            latch.await()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun extructGif(pathMp4: String): Observable<GifConverter>{
        // Any earlier temp.gif is deleted first, so each run writes a fresh file at the same fixed
        // path.
        val f = File(context.cacheDir.absolutePath + "/temp.gif")
        f.delete()
        // The output runs at 12 frames per second and is scaled to a third of the input width and
        // height.
        val cmd = arrayOf("-i", pathMp4, "-r", "12", "-vf", "scale=iw/3:ih/3,fps=12", f.absolutePath)
        // Each argument is wrapped in double quotes before joining, so a path containing spaces is
        // kept as one argument when the command string is split.
        return Observable.create { emitter ->
            ffmpegExecute(f.absolutePath, cmd.joinToString(" ") { "\"$it\"" }, emitter)
        }
    }

    companion object {
        private val DURATION = Regex("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)")
    }
}
