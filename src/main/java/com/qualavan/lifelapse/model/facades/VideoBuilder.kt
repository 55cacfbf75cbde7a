/*
 * Builds the project's output MP4 in one of two ways, each wrapped in an RxJava Single. Photo
 * projects are handed to EncodeAndMuxImages while holding the shared media codec lock, on the io
 * scheduler. Video projects are concatenated with mp4parser: the clip list is read into video and
 * audio tracks, optionally repeated until a minimum length is reached, and then written as one
 * file. Both report progress through the given PublishProcessor and emit a Pair; for video
 * projects the Pair holds total seconds and the pass count. getDuration supplies each clip's
 * length in seconds from its movie header.
 */
package com.qualavan.lifelapse.model.facades

import android.content.Context
import android.util.Pair

import com.coremedia.iso.IsoFile
import com.coremedia.iso.boxes.Container
import com.coremedia.iso.boxes.SchemeTypeBox
import com.coremedia.iso.boxes.TrackBox
import com.googlecode.mp4parser.FileDataSourceImpl
import com.googlecode.mp4parser.authoring.CencMp4TrackImplImpl
import com.googlecode.mp4parser.authoring.Movie
import com.googlecode.mp4parser.authoring.Mp4TrackImpl
import com.googlecode.mp4parser.authoring.Track
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator
import com.googlecode.mp4parser.authoring.tracks.AppendTrack
import com.googlecode.mp4parser.authoring.tracks.SilenceTrackImpl
import com.googlecode.mp4parser.util.Path
import com.qualavan.lifelapse.model.Locks
import com.qualavan.lifelapse.model.entities.ProjectItem
import com.qualavan.lifelapse.model.mediaCodec.EncodeAndMuxImages

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

import timber.log.Timber

class VideoBuilder {
    /**
     * Replaced with a new encoder on every buildPhotoProject subscription.
     */
    private var encodeAndMuxImages: EncodeAndMuxImages? = null

    fun buildPhotoProject(items: List<ProjectItem>,
                          fps: Float,
                          outFile: File,
                          videoSizes: Array<IntArray>,
                          isHorizontal: Boolean,
                          canLoop: Boolean,
                          loopMinTime: Int,
                          isBoomerang: Boolean,
                          progressPublish: PublishProcessor<Float>,
                          context: Context? = null)
    : Single<Pair<Float, Int>> {
        return Single.create<Pair<Float, Int>> { e ->

            if (e.isDisposed)
                return@create

            val start = System.currentTimeMillis()

            encodeAndMuxImages = EncodeAndMuxImages()

            // The lock is taken before the try and released in finally, so this encoding never
            // overlaps other holders of Locks.mediaCodecLock, even when it throws.
            Locks.mediaCodecLock.lock()

            try {
                // The emitter is passed in so the encoder can see disposal; any exception becomes
                // onError instead of a success.
                e.onSuccess(encodeAndMuxImages!!.encodeMp4Video(
                        e,
                        progressPublish,
                        outFile.path,
                        items,
                        fps,
                        videoSizes,
                        isHorizontal,
                        canLoop,
                        loopMinTime,
                        isBoomerang,
                        context))

                val time = System.currentTimeMillis() - start

                println("time: $time")
            } catch (exception: Exception) {

                e.onError(exception)
            } finally {
                Locks.mediaCodecLock.unlock()
            }
        }.subscribeOn(Schedulers.io())
    }

    fun buildVideoProject(tmpFiles: List<ProjectItem>,
                          outFile: File,
                          canLoop: Boolean,
                          loopMinTime: Int,
                          progressPublish: PublishProcessor<Float>)
    : Single<Pair<Float, Int>> {

        // Copying means files.clear() below leaves the caller's list, and tmpFiles.size used for
        // progress, intact; the items themselves are shared and still get cleared.
        val files = ArrayList(tmpFiles)

        return Single.create<Pair<Float, Int>> { subscriber ->

            if (subscriber.isDisposed)
                return@create

            val videoClips = mutableListOf<Track>()
            val audioClips = mutableListOf<Track>()

            var out: FileOutputStream
            var futureDuration = 0f
            var duration = 0f
            var loopsCount = 0
            val multiVideo = Movie()

            // silence to put before the next audio track, in ms
            var timePosMs = 0L

            // loopMinTime is taken as microseconds, so 15000000 becomes 15 seconds.
            val loopMinTimeSec = loopMinTime / 1E6f // sec

            // Without looping this runs one pass. With looping, each pass adds the first pass's
            // total, because futureDuration is only summed when loopsCount is 0. For example,
            // clips totalling 4 s with a 10 s minimum run three passes (4, 8, 12). A pass that
            // found no duration breaks out, so the loop cannot spin forever.
            while ((!canLoop && duration == 0f) || (canLoop && duration < loopMinTimeSec)) {
                for ((count, item) in files.withIndex()) {

                    if (subscriber.isDisposed)
                        return@create

                    val file = item.file
                    val path = item.filePath
                    // Missing or empty files add no tracks, but progress is still published for
                    // them.
                    if (file != null && file.exists() && file.length() > 0 && path != null) {

                        var movie: Movie
                        try {
                            movie = MovieCreator.build(path)
                        } catch (e: NullPointerException) {
                            // When MovieCreator fails, tracks are built straight from the file's
                            // TrackBoxes; cenc or cbc1 scheme tracks get the encrypted track type.
                            Timber.e(e, "Catch Null getMovieBoxes")
                            val dataSource = FileDataSourceImpl(File(path))
                            val isoFile = IsoFile(dataSource)
                            val trackBoxes = isoFile.getBoxes(TrackBox::class.java)
                            movie = Movie()
                            for (trackBox in trackBoxes) {
                                val schemeTypeBox: SchemeTypeBox? = Path.getPath(trackBox, "mdia[0]/minf[0]/stbl[0]/stsd[0]/enc.[0]/sinf[0]/schm[0]")
                                val firstEntryType = schemeTypeBox?.schemeType
                                val trackName = "$dataSource[${trackBox.trackHeaderBox.trackId}]"
                                if ("cenc" == firstEntryType || "cbc1" == firstEntryType) {
                                    movie.addTrack(CencMp4TrackImplImpl(trackName, trackBox))
                                } else {
                                    movie.addTrack(Mp4TrackImpl(trackName, trackBox))
                                }
                            }
                        }

                        val tracks = movie.tracks

                        for (track in tracks) {

                            if (track.handler == "soun") {

                                // Audio from a clip that follows video-only clips is prefixed with
                                // silence of their length, so the appended audio stays in step
                                // with the appended video.
                                if (timePosMs != 0L) {
                                    audioClips.add(AppendTrack(SilenceTrackImpl(track, timePosMs), track))
                                    timePosMs = 0
                                } else
                                    audioClips.add(track)
                            } else if (track.handler == "vide") {
                                videoClips.add(track)

                                if (loopsCount == 0) {

                                    // The movie header length is preferred; a zero there falls
                                    // back to track duration over track timescale.
                                    var dur = getDuration(path)
                                    if (dur == 0f)
                                        dur = track.duration.toFloat() / track.trackMetaData.timescale.toFloat()

                                    futureDuration += dur
                                }

                                // A clip with a single track has no audio, so its length in ms is
                                // added to the pending silence, e.g. 60000 / 30000 * 1000 = 2000
                                // ms.
                                if (tracks.size == 1)
                                    timePosMs += (track.duration.toFloat() / movie.timescale * 1000).toInt()
                            }
                        }
                    }

                    // Looping with fewer than 5 clips reports accumulated time against the target;
                    // otherwise it reports the clip index over the clip count. Either way the
                    // value is scaled so this phase ends near 90.
                    val progress = if (canLoop && tmpFiles.size < 5) {
                        (duration + futureDuration) / loopMinTimeSec
                    } else
                        count.toFloat() / tmpFiles.size

                    progressPublish.onNext(progress * 90) // complete at 90% with this
                }
                duration += futureDuration
                loopsCount++
                if (futureDuration == 0f)
                    break
            }
            files.forEach { it.clear() }
            files.clear()

            // All clips may have been skipped, leaving nothing to append.
            if (videoClips.size == 0) {
                subscriber.onError(IllegalStateException("no video clips to merge"))
                return@create
            }

            val totalDuration = duration

            val time = 100L

            // While muxing, a 100 ms timer moves progress from 90 by 20 / totalDuration per tick
            // and caps it at 99. With 10 s: tick one gives 92, tick four gives 98, tick five
            // computes 100 and sends 99.
            val disp = Observable.interval(time, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe { count ->

                val progress = 20 * (count + 1) / totalDuration + 90

                if (progress > 90 && progress < 99)
                    progressPublish.onNext(progress)
                else
                    progressPublish.onNext(99f)
            }

            try {
                // Video tracks are joined in collection order, across every pass, into one track;
                // audio tracks are joined separately.
                multiVideo.addTrack(AppendTrack(*videoClips.toTypedArray()))

                if (audioClips.size > 0) {
                    multiVideo.addTrack(AppendTrack(*audioClips.toTypedArray()))
                }

                val container: Container = DefaultMp4Builder().build(multiVideo)

                out = FileOutputStream(outFile)

                // use closes the stream even if writing fails.
                out.use { container.writeContainer(it.channel) }
            } finally {
                // The timer stops whether or not building and writing succeeded.
                disp.dispose()
            }

            // Emits total seconds and the number of passes made.
            subscriber.onSuccess(Pair(duration, loopsCount))
        }
    }

    /**
     * Returns header duration divided by header timescale in seconds, e.g. 15000 / 1000 = 15. It
     * returns 0 when the timescale is not positive, which the caller treats as unknown; use closes
     * the IsoFile.
     */
    internal fun getDuration(filePath: String): Float {
        IsoFile(filePath).use { file ->
            val duration = file.movieBox.movieHeaderBox.duration.toFloat()
            val timescale = file.movieBox.movieHeaderBox.timescale
            return if (timescale > 0) duration / timescale else 0f
        }
    }
}
