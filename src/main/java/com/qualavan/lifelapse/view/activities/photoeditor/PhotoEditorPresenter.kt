/*
 * Runs the photo-editor screen for one project. It loads the project and its ordered photo items,
 * picks an output video size, builds the filter and aspect-ratio lists, and publishes preview
 * frames and render settings through live data. Start-up is a chain: setInitParams loads the
 * project, getProjectImageList loads the items, then buildFilters, buildAspectRatio,
 * setRenderParams and updatePreviewUI run in order. Export merges the photos into a video and then
 * applies effects, converting imported audio first when needed. Timeline edits reorder the
 * in-memory list, give the old ids back by position, save the list and reload it.
 */
package com.qualavan.lifelapse.view.activities.photoeditor

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.graphics.Bitmap
import android.media.MediaFormat
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.StatFs
import android.util.Pair
import android.util.SparseArray
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.base.MLiveData
import com.qualavan.lifelapse.base.SLiveData
import com.qualavan.lifelapse.base.mvp.BaseActivityPresenter
import com.qualavan.lifelapse.base.mvp.BaseActivityPresenterImpl
import com.qualavan.lifelapse.base.mvp.BaseMvpActivity
import com.qualavan.lifelapse.model.buses.LoadedDataEventBus
import com.qualavan.lifelapse.model.entities.Adjustments
import com.qualavan.lifelapse.model.entities.AspectRatio
import com.qualavan.lifelapse.model.entities.AudioStatus
import com.qualavan.lifelapse.model.entities.DialogType
import com.qualavan.lifelapse.model.entities.Filter
import com.qualavan.lifelapse.model.entities.Project
import com.qualavan.lifelapse.model.entities.ProjectAudio
import com.qualavan.lifelapse.model.entities.ProjectItem
import com.qualavan.lifelapse.model.entities.StoreStatus
import com.qualavan.lifelapse.model.entities.TiltParams
import com.qualavan.lifelapse.model.facades.FinalVideoBuilder
import com.qualavan.lifelapse.model.facades.VideoBuilder
import com.qualavan.lifelapse.model.managers.DialogManager
import com.qualavan.lifelapse.model.managers.StoreManager
import com.qualavan.lifelapse.model.mediaCodec.MediaCodecHelper
import com.qualavan.lifelapse.model.mediaCodec.audioConverter.AudioConverter
import com.qualavan.lifelapse.model.mediaCodec.audioConverter.callback.IConvertCallback
import com.qualavan.lifelapse.model.store.AppStore
import com.qualavan.lifelapse.model.store.db.dao.ProjectDao
import com.qualavan.lifelapse.model.store.db.dao.ProjectItemsDao
import com.qualavan.lifelapse.model.store.sp.LastProjectLog
import com.qualavan.lifelapse.model.store.sp.OptionsSharedPreferences
import com.qualavan.lifelapse.tools.ext.runAsync
import com.qualavan.lifelapse.tools.heavy_tools.BitmapTools
import com.qualavan.lifelapse.tools.heavy_tools.EmojiHelper
import com.qualavan.lifelapse.tools.heavy_tools.FileTools
import com.qualavan.lifelapse.tools.heavy_tools.VideoUtils
import com.qualavan.lifelapse.view.activities.CameraActivity
import com.qualavan.lifelapse.view.activities.photoeditor.fragments.TimelineDuplicateModalFragment
import com.qualavan.lifelapse.view.activities.store.StoreActivity
import com.qualavan.lifelapse.view.adapters.AspectRatioAdapter
import com.qualavan.lifelapse.view.adapters.FilterAdapter
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Also acts as the IConvertCallback for AudioConverter, so audio conversion started by
 * convertAudio reports back through onSuccess, onProgress and onFailure below. finalVideoBuilder
 * is nullable because clearAllData stops it and drops it, and every later use goes through a null
 * check.
 */
class PhotoEditorPresenter(
    view: View,
    var finalVideoBuilder: FinalVideoBuilder?,
    private val mergingVideoBuilder: VideoBuilder
) : BaseActivityPresenterImpl<PhotoEditorPresenter.View>(), BaseActivityPresenter<PhotoEditorPresenter.View>, IConvertCallback {

    /**
     * Published by prepareSlideShow. The video width and height come from maxSizes as short side
     * and long side, and the image width and height come from the cropped size of the first item.
     */
    data class ProjectParams(var isHorizontal: Boolean = false, var videoWidth: Int = 0, var videoHeight: Int = 0, var imageWidth: Int = 0, var imageHeight: Int = 0)
    /**
     * setFilter and setAspectRatio change this instance in place and then call update() on the
     * live data, so observers receive the same object with new field values.
     */
    data class FilterParams(var aspectX: Int = 0, var aspectY: Int = 0, var filter: String? = null)
    /**
     * Holds the adjustments to restore when the user cancels. onCancelAdjustments applies it when
     * it is non-null and then sets it back to null.
     */
    var tempAdjustments: Adjustments? = null

    val imageSource: MLiveData<Bitmap?> = MLiveData()
    val projectParams: MLiveData<ProjectParams?> = MLiveData()
    val filterParams: MLiveData<FilterParams?> = MLiveData(FilterParams())
    val project: MLiveData<Project?> = MLiveData()
    val tilt: MLiveData<TiltParams?> = MLiveData(TiltParams())
    val adjustments: MLiveData<Adjustments?> = MLiveData(Adjustments())
    var containerSizes: IntArray? = null
    /**
     * Its order is the timeline order. Reordering code relies on list positions matching the
     * ascending id sequence saved by extractItemsId.
     */
    val projectItemArrayList: ArrayList<ProjectItem> = arrayListOf()
    /**
     * Size of the preview cache window. preloadFrameListPreview fills indices 0 to 13,
     * preloadFrame keeps the frame 13 ahead of the one shown, and removeFrame only frees bitmaps
     * when the project has more items than this.
     */
    private val cachedSlideCount = 13
    private var cachedSlideProgress = 0
    /**
     * Set by prepareSlideShow to (90 - 10) / 13, which is 6 in integer division. Each preloaded
     * frame adds it to cachedSlideProgress, so 14 preloaded frames move the bar from 10 to 94
     * before finishPreloadFrameListPreview hides it.
     */
    private var cachedSlideProgressStep = 0
    /**
     * Holds the short side and then the long side of the chosen output size. buildFilters fills
     * it, and it stays 0 until then.
     */
    private val maxSizes: IntArray = intArrayOf(0, 0)
    /**
     * Holds width and height pairs sorted from largest to smallest area. buildFilters walks it in
     * that order, and startBuilding passes it whole to the merging builder.
     */
    private var videoSizes: Array<IntArray>? = null
    /**
     * Slider position, not a rate. setSpeed snaps it to a multiple of 8.3, and calcSpeedValue
     * turns it into the speed value. onStop saves it back to the project.
     */
    private var speedPosition = 45
    /**
     * outputFileWasCreated means the merged video is still valid. When it is true, startBuilding
     * skips merging and goes straight to effects. The property setters below and the list reload
     * paths reset it.
     */
    var finalFileWasCreated = false
    var outputFileWasCreated = false
    var audioFile: AssetFileDescriptor? = null // null means there is no music
    /**
     * Path of the converted audio file. onSuccess sets it, and the doFinally of each build clears
     * it, so a converted file is used for one build only.
     */
    var convertedAudio: String? = null
    private var storeStatusChanged = false
    private var isInitComplete = false
    private var isSlideshowPlay = false
    private var startPlayCount = 0
    private var isAudioImported = false
    /**
     * The freeze and duplicate-to-next fields below act as a hand-off. They are set before the DAO
     * copies items, read by getProjectImageList after the reload to choose a swap routine, and
     * reset once the reordering is saved.
     */
    private var isFreezing = false
    private var frozenItemIndex = -1
    private var frozenItemNumber = 0
    private var isDuplicatingToNext = false
    private var startPositionToSwap = -1
    private var duplicatedItemCount = 0
    /**
     * Together with storeStatusChanged, this decides whether closeActivity returns RESULT_OK to
     * the caller.
     */
    var projectItemsUpdated = false

    /**
     * This setter and the three after it clear outputFileWasCreated only when the value really
     * changes, so setting the same value again keeps the merged video reusable.
     */
    var filter: Filter = Filter.Original
        set(value) {
            if (field != value) outputFileWasCreated = false
            field = value
        }

    var aspectRatio: AspectRatio = AspectRatio.original
        set(value) {
            if (field != value) outputFileWasCreated = false
            field = value
        }

    var speed: Float = -1f
        set(value) {
            if (field != value) outputFileWasCreated = false
            field = value
        }

    var audioTrack: ProjectAudio? = ProjectAudio.none
        set(value) {
            if (field != value) outputFileWasCreated = false
            field = value
        }

    /**
     * A boomerang pass changes both the total length and the loop count. So on a real change this
     * setter also stops a running slideshow and recomputes loopParams, besides clearing
     * outputFileWasCreated.
     */
    var isBoomerang: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                outputFileWasCreated = false
                if (isSlideshowPlay) view?.finishSlideShow()
                calculateLoopToSlideShow()
            }
            field = value
        }

    /**
     * Volatile makes the new SparseArray reference visible across threads; its contents are read
     * and changed only while holding this presenter's lock.
     */
    @Volatile
    private var loadedBitmapList: SparseArray<Bitmap?> = SparseArray()
    /**
     * Holds a start-of-build task that prepareStartBuilding may delay. buildProject removes it
     * from startBuildHandler first, so a new request cancels a pending start that has not run yet.
     */
    private var startBuildRunnable: Runnable? = null
    private val startBuildHandler: Handler = Handler()
    /**
     * Read from the loop option at init. When it is true, calculateLoopToSlideShow repeats the
     * sequence until it reaches 5 seconds; when it is false, the count stays 1.
     */
    private var canLoop: Boolean = true
    /**
     * Holds total seconds first and loop count second, as computed by calculateLoopToSlideShow.
     * startBuilding passes it through unchanged when it reuses a merged file.
     */
    var loopParams: Pair<Float, Int> = Pair(0f, 0)
    private var storeStatus: StoreStatus = StoreStatus.LOCK
    private var fileDir: String? = null
    private var fileName: String = ""
    private var outputFileName: String = ""
    /**
     * Set to false while an export runs, so the slideshow preload code leaves the build's hint and
     * progress bar alone. It returns to true after success, after an error, or after audio
     * conversion fails.
     */
    private var isCanChangeBuildHint: Boolean = true
    /**
     * Stays -1 until the first item list loads. calculateLoopToSlideShow does nothing while it is
     * -1, so settings applied during project loading do not produce loop text yet.
     */
    var imageListSize: Int = -1
        private set
    /**
     * Milliseconds per frame, so speed works as frames per second. For example, speed 4 gives 250
     * ms and speed 1.33 gives 1000 / 1.33 = 751.9, which rounds to 752.
     */
    val frameTime: Int
        get() = (1000 / speed).roundToInt()
    val filePath: String
        get() = File(fileDir, outputFileName).path
    val loopToSlideshow: Int
        get() = loopParams.second
    /**
     * The merging builder pushes merge progress into this processor. startBuilding subscribes to
     * it once per merge to forward values to the progress bar.
     */
    private val mergeProgressPublish: PublishProcessor<Float> = PublishProcessor.create<Float>()
    private var mergeProgressDisposable: Disposable? = null
    var watermarkBitmap: Bitmap? = null
    var watermarkResWidth: Float = 0f
    var watermarkResHeight: Float = 0f
    var watermarkResRight: Int = 0
    var watermarkResBottom: Int = 0
    var outputGifFile: String = ""

    init {
        this.view = view
    }

    /**
     * True when the store status is anything but LOCK, or when the trial flag in AppStore is on.
     * checkStoreIsLock, checkShareEnabled and onCancelAdjustments all read it.
     */
    val isPro: MLiveData<Boolean> = MLiveData(false)
    private val projectAudio: MLiveData<ProjectAudio?> = MLiveData()
    /**
     * Set to true only once per presenter, on the first finished preload, because
     * finishPreloadFrameListPreview writes it only while it has no value.
     */
    private val reloadFinish: SLiveData<Boolean> = SLiveData()
    var ignoreSaveOnStop: Boolean = false
    /**
     * Raised by setInitParams and cleared by the first item load that follows. This way only the
     * start-up load runs buildFilters and the rest of the init chain, and later reloads do not.
     */
    private var isInitialisingParams: Boolean = false
    /**
     * Time of the last build request. prepareStartBuilding compares against it to delay requests
     * that come within 200 ms of each other.
     */
    private var lastChangesTime: Long = 0
    /**
     * Cropped size of the first item, set on each item load. buildFilters, loadFrame and the
     * disc-space check read it.
     */
    private var imageWidth: Int = 0
    private var imageHeight: Int = 0
    var buildProjectDisposable: Disposable? = null

    /**
     * Compares the free bytes on external storage (block size times available blocks, for example
     * 4096 × 1,000,000) against the value VideoUtils returns for the image width and speed. It
     * creates the directory first if it is missing.
     */
    private fun isDeviceHaveDiscSpace(): Boolean {
        val bitrateForFrameRate = VideoUtils.getBitrateForFrameRate(imageWidth, speed)
        val dir = Environment.getExternalStorageDirectory()
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val fs = StatFs(dir.absolutePath)
        return fs.blockSizeLong * fs.availableBlocksLong > bitrateForFrameRate
    }

    private fun clearMergeDisposable() {
        // Sets the field to null only when the subscription was still live. A subscription that
        // already ended keeps its reference until the next call.
        if (mergeProgressDisposable != null && !mergeProgressDisposable!!.isDisposed) {
            mergeProgressDisposable?.dispose()
            mergeProgressDisposable = null
        }
    }

    /**
     * Asks StoreManager for the unlock status off the main thread and applies it on the main
     * thread. It drops the watermark bitmap so it is rebuilt for the new status, refreshes isPro,
     * and writes the pro flag and check time to LastProjectLog. Each callback disposes its own
     * subscription.
     */
    fun checkStoreIsUnlock() {
        var disposable: Disposable? = null
        disposable = StoreManager.checkStoreIsUnlocked()
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ status ->
                storeStatus = status
                watermarkBitmap?.recycle()
                watermarkBitmap = null
                isPro.setValue(status != StoreStatus.LOCK || AppStore.refTrailActivated)
                LastProjectLog.isAvailableLastProStatus = isPro.value
                LastProjectLog.timeLastChecking = Date().time
                disposable?.dispose()
            }, {
                it.printStackTrace()

                FirebaseCrashlytics.getInstance().recordException(it)
                disposable?.dispose()
            })
    }

    /**
     * Forwards final-builder progress to the view until the base class's stop publisher fires.
     * Only values below 100 are shown here; the finished state is handled by the build
     * subscription in startBuilding.
     */
    override fun onStart() {
        super.onStart()
        var disposable: Disposable? = null
        disposable = finalVideoBuilder?.progressFlowable()
            ?.takeUntil(stopSubscribePublisher)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                if (it < 100) {
                    LastProjectLog.isApplyingEffectsRun = true
                    view?.setCreateVideoHint(R.string.photo_editor_screen_render_process_hint_second)
                    view?.setCreateVideoProgress(it.roundToInt())
                }
            }, {
                it.printStackTrace()

                FirebaseCrashlytics.getInstance().recordException(it)
                disposable?.dispose()
            }, {
                disposable?.dispose()
            })
    }

    private fun buildAspectRatioItem(aspectRatio: AspectRatio): AspectRatioAdapter.Item {
        return AspectRatioItem(aspectRatio)
    }

    /**
     * Builds an adapter item that reads the enum each time a property is accessed. The preview
     * decodes from the first project item at that moment, so it needs a non-empty item list.
     */
    private fun buildFilterItem(filter: Filter): FilterAdapter.Item {
        return object : FilterAdapter.Item {

            override val id: Long
                get() = filter.ordinal.toLong()

            override val name: String
                get() = filter.displayName

            override val preview: Bitmap
                get() = projectItemArrayList[0].getImage(true)

            override val shader: String
                get() = filter.shader
        }
    }

    fun setSpeed(speed: Int) {
        // Snaps the slider to the nearest multiple of 8.3, rounding up past the half step of 4.15.
        // For example, 45 gives 45 % 8.3 = 3.5, then floor(5.42) = 5, then 41.5, so 41; and 55
        // gives 5.2, then ceil(6.63) = 7, then 58.1, so 58.
        val result = (8.3 * (if (speed % 8.3 <= 4.15) floor(speed / 8.3) else ceil(speed / 8.3))).toInt()
        // When snapping moved the value, the view's slider is corrected to it. The rest runs only
        // when the snapped position differs from the stored one.
        if (speed != result) {
            view?.setCorrectedSpeed(result)
        }
        if (speedPosition != result) {
            speedPosition = result
            calcSpeedValue(result)
            outputFileWasCreated = false
            if (isSlideshowPlay) view?.finishSlideShow()
            calculateLoopToSlideShow()
        }
    }

    private fun calcSpeedValue(speed: Int) {
        // Divides the position by 8.3 and rounds to pick one of 13 rates. For example, 41 / 8.3 =
        // 4.94 rounds to 5, giving speed 4. Slider positions up to 100 round to at most 12, and
        // any index outside 0 to 12 leaves speed unchanged.
        when ((speed / 8.3f).roundToInt()) {
            0 -> this.speed = 0.5f
            1 -> this.speed = 1f
            2 -> this.speed = 1.33f
            3 -> this.speed = 2f
            4 -> this.speed = 3f
            5 -> this.speed = 4f
            6 -> this.speed = 5f
            7 -> this.speed = 6f
            8 -> this.speed = 8f
            9 -> this.speed = 10f
            10 -> this.speed = 12f
            11 -> this.speed = 15f
            12 -> this.speed = 20f
        }
    }

    fun setInitParams(context: Context, fileDir: String, projectId: Long, videoSizes: Set<String>?, containerSize: IntArray) {
        // fileName and outputFileName are built from the project id. For example, id 7 gives
        // output7.mp4 for the merged video and output_effect7.mp4 for the effect output, both in
        // fileDir.
        this.fileDir = fileDir
        containerSizes = containerSize
        canLoop = OptionsSharedPreferences.getLoopOption(context)
        fileName = "output$projectId.mp4"
        outputFileName = "output_effect$projectId.mp4"
        isInitialisingParams = true
        if (videoSizes != null) {
            this.videoSizes = Array(videoSizes.size) { IntArray(2) }
            var j = 0
            for (i in videoSizes) {
                // Each entry has the form "width:height". Splitting on ":" and dropping trailing
                // empty parts turns "1920:1080" into 1920 and 1080. An entry without two numeric
                // parts makes parseInt or the index throw.
                val values = i.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                this.videoSizes!![j][0] = Integer.parseInt(values[0])
                this.videoSizes!![j][1] = Integer.parseInt(values[1])
                ++j
            }
            // the largest video size goes first
            Arrays.sort(this.videoSizes!!,
                    Comparator<IntArray> { size1, size2 ->
                        size2[0] * size2[1] - size1[0] * size1[1]
                    })
        } else {
            this.videoSizes = MediaCodecHelper.getMaxVideoQuality(MediaFormat.MIMETYPE_VIDEO_AVC)
        }

        // doFinally starts the item load whether the project load succeeds or fails. That item
        // load continues the init chain through buildFilters.
        ProjectDao.getProjectById(projectId)
                .doFinally { getProjectImageList(projectId, 0) }
                .subscribe(object : SingleObserver<Project?> {
                    var disposable: Disposable? = null

                    override fun onSubscribe(d: Disposable) {
                        this.disposable = d
                    }

                    // Applies the stored settings through the property setters, which clear
                    // outputFileWasCreated when values differ. The stored speed is a slider
                    // position, so calcSpeedValue derives the actual speed from it.
                    override fun onSuccess(project: Project) {
                        project!!.let {
                            this@PhotoEditorPresenter.project.vl = it
                            speedPosition = it.speed
                            calcSpeedValue(speedPosition)
                            audioTrack = it.audio
                            isBoomerang = it.isBoomerang
                            filter = it.filter
                            aspectRatio = it.aspectRatio
                            // Missing tilt or adjustments are replaced with defaults, so these
                            // live data never get a null from the project.
                            if (it.tilt != null) {
                                this@PhotoEditorPresenter.tilt.vl = it.tilt
                            } else {
                                this@PhotoEditorPresenter.tilt.vl = TiltParams()
                            }
                            if (it.adjustments != null) {
                                this@PhotoEditorPresenter.adjustments.vl = it.adjustments
                            } else {
                                this@PhotoEditorPresenter.adjustments.vl = Adjustments()
                            }
                            // A path that is an empty string counts as not imported. For any other
                            // path, the result depends on whether a file exists there.
                            isAudioImported = if (it.externalAudio?.path?.isEmpty() == true) {
                                !it.externalAudio?.path.isNullOrEmpty()
                            } else {
                                File(it.externalAudio?.path ?: "").exists()
                            }
                            // Bundled tracks (FREE or PAID) are opened as raw resources. If
                            // opening fails, the track is looked up among the default audios by
                            // name. When one matches, it replaces the project's audio, its
                            // resource is opened, and the project live data is refreshed.
                            if (audioTrack != null && (audioTrack!!.getStatus() == AudioStatus.FREE || audioTrack!!.getStatus() == AudioStatus.PAID)) {
                                try {
                                    audioFile = context.resources.openRawResourceFd(audioTrack!!.res)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    val defaultItem = ProjectAudio.getDefaultAudios(false).find { audio -> audio.name == audioTrack?.name }
                                    defaultItem?.let { safedItem ->
                                        it.audio = safedItem
                                        audioTrack = safedItem
                                        audioFile = context.resources.openRawResourceFd(audioTrack!!.res)
                                        this@PhotoEditorPresenter.project.update()
                                    }
                                }

                            } else if (audioTrack != null && audioTrack!!.getStatus() == AudioStatus.ADD) {
                                if (File(audioTrack!!.path).exists()) {
                                    this@PhotoEditorPresenter.audioFile = null
                                    isAudioImported = true
                                } else {
                                    audioTrack = ProjectAudio.none
                                    audioFile = null
                                }
                            }
                            this.disposable?.dispose()
                        }

                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()

                        FirebaseCrashlytics.getInstance().recordException(e)
                    }

                })

    }

    /**
     * Refreshes only the project object. Like setInitParams, it then reloads the items in
     * doFinally whether or not the project load succeeds.
     */
    fun updateProject(projectId: Long) {
        ProjectDao.getProjectById(projectId)
                .doFinally { getProjectImageList(projectId, 0) }
                .subscribe(object : SingleObserver<Project?> {
                    var disposable: Disposable? = null

                    override fun onSubscribe(d: Disposable) {
                        this.disposable = d
                    }

                    override fun onSuccess(project: Project) {
                        this@PhotoEditorPresenter.project.vl = project
                        this.disposable?.dispose()
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()

                        FirebaseCrashlytics.getInstance().recordException(e)
                    }

                })
    }

    /**
     * Loads every item of the project and replaces projectItemArrayList with them. The result then
     * goes to one of three paths: the duplicate-to-next reorder, the freeze reorder, or a normal
     * timeline and preview refresh centred on indexToShow.
     */
    fun getProjectImageList(projectId: Long, indexToShow: Int = 0) {
        ProjectItemsDao.getAllProjectItems(projectId, false, -1, -1)
                .observeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // Runs after success or failure, but only while the start-up flag is set, so
                    // filters and aspect ratios are built once per setInitParams.
                    if (isInitialisingParams) {
                        isInitialisingParams = false
                        buildFilters()
                    }
                }
                .subscribe(object : SingleObserver<ArrayList<ProjectItem>> {
                    var disposable: Disposable? = null

                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }

                    override fun onSuccess(list: ArrayList<ProjectItem>) {
                        // A project with no items closes the screen instead of building a preview.
                        if (list.isEmpty()) {
                            closeActivity()
                            return
                        }
                        // The first item's cropped size stands for the whole project. Preview
                        // decoding and output-size selection both use it.
                        val croppedImageWidthAndHeight = list[0].croppedImageWidthAndHeight
                        imageWidth = croppedImageWidthAndHeight[0]
                        imageHeight = croppedImageWidthAndHeight[1]

                        projectItemArrayList.clear()
                        projectItemArrayList.addAll(list)
                        imageListSize = list.size
                        System.gc()
                        this.disposable?.dispose()
                        // The swap routines save a reordered list and then call this method again.
                        // By then their flags are cleared, so the second pass takes the normal
                        // refresh branch.
                        when {
                            isDuplicatingToNext -> swapDuplicatedItems(projectId)
                            isFreezing -> swapFrozenItems(projectId)
                            else -> {
                                view?.updateTimeline()
                                view?.showWaitingScreenForImportingPhotos(false)
                                prepareSlideShow(indexToShow)
                                calculateLoopToSlideShow()
                                outputFileWasCreated = false
                                projectItemsUpdated = true
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        // Resets the duplicate-to-next state so the next successful load takes the
                        // normal path.
                        if (isDuplicatingToNext) finishDuplicatingToNext()

                        view?.showWaitingScreenForImportingPhotos(false)
                        e.printStackTrace()

                        FirebaseCrashlytics.getInstance().recordException(e)
                        this.disposable?.dispose()
                    }

                })
    }

    private fun buildFilters() {
        // Picks the first size, largest first, whose width fits within the image width or whose
        // height fits within the image height. For example, sizes [1920,1080] and [1280,720] with
        // a 1280×960 image skip the first and choose [720, 1280] as short and long side.
        val videoSizes = this.videoSizes!!
        for (i in videoSizes) {
            if (i[0] <= imageWidth || i[1] <= imageHeight) {
                maxSizes[0] = min(i[0], i[1])
                maxSizes[1] = max(i[0], i[1])
                break
            }
        }
        // When no size matched, the smallest entry, which is last after sorting, is used. A
        // non-empty videoSizes array is needed for this.
        if (maxSizes[0] == 0 || maxSizes[1] == 0) {
            maxSizes[0] = min(videoSizes[videoSizes.size - 1][0], videoSizes[videoSizes.size - 1][1])
            maxSizes[1] = max(videoSizes[videoSizes.size - 1][0], videoSizes[videoSizes.size - 1][1])
        }

        // Maps every Filter value to an item on the calling thread and delivers the list on the
        // main thread. doFinally then goes on to the aspect-ratio list whatever the outcome.
        Observable.fromArray(*Filter.values())
                .map { buildFilterItem(it) }
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    buildAspectRatio()
                }
                .subscribe(object : SingleObserver<List<FilterAdapter.Item>> {
                    var disposable: Disposable? = null

                    override fun onSubscribe(d: Disposable) {
                        this.disposable = d
                    }

                    override fun onSuccess(list: List<FilterAdapter.Item>) {
                        view?.setFilterItems(
                                list,
                                filter.ordinal,
                                project.value?.isHorizontal ?: false
                        )

                        this.disposable?.dispose()
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()

                        FirebaseCrashlytics.getInstance().recordException(e)
                        this.disposable?.dispose()
                    }

                })
    }

    /**
     * The second step of the init chain. It delivers every AspectRatio as an item and selects the
     * current one by ordinal, and its doFinally continues to setRenderParams.
     */
    private fun buildAspectRatio() {
        Observable.fromArray(*AspectRatio.values())
                .map { buildAspectRatioItem(it) }
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    setRenderParams()
                }
                .subscribe(object : SingleObserver<List<AspectRatioAdapter.Item>> {
                    var disposable: Disposable? = null

                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }

                    override fun onSuccess(list: List<AspectRatioAdapter.Item>) {
                        view?.setAspectItems(list, aspectRatio.ordinal)

                        disposable?.dispose()
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()

                        FirebaseCrashlytics.getInstance().recordException(e)
                        disposable?.dispose()
                    }

                })
    }

    /**
     * After a 100 ms delay, asks the view to lay itself out again on the main thread. On the first
     * run only, it also prepares the slideshow at frame 0. doFinally then recomputes the loop
     * text.
     */
    private fun updatePreviewUI() {
        Observable.empty<Any>()
                .delay(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    calculateLoopToSlideShow()
                }
                .subscribe({}, {}, {
                    view?.updateUiPositions()

                    if (!isInitComplete) {
                        prepareSlideShow(0)
                        isInitComplete = true
                    }

                })
    }

    /**
     * Called by the view to report playback, which decides whether setting changes must stop the
     * slideshow.
     */
    fun setSlideShowState(isSlideShowPlay: Boolean) {
        isSlideshowPlay = isSlideShowPlay
    }

    fun prepareSlideShow(index: Int = 0) {
        // Replaces the cache with an empty array, so every frame in the first window is loaded
        // again. It resets the progress bar to 10 and the hint before preloading starts in the
        // background.
        loadedBitmapList = SparseArray(imageListSize)
        cachedSlideProgress = 10
        cachedSlideProgressStep = (90 - cachedSlideProgress) / cachedSlideCount
        val isHorizontal = project.value?.isHorizontal ?: false
        LastProjectLog.isFirstRenderRun = true
        view?.setCreateVideoProgress(cachedSlideProgress)
        view?.setCreateVideoHint(R.string.photo_editor_screen_preparing_process_hint)
        preloadFrameListPreview()
        // This frame is decoded on the calling thread, before the background preload has cached
        // it.
        val frame = loadFrame(index)
        imageSource.vl = frame

        projectParams.vl = (ProjectParams(
                isHorizontal,
                maxSizes[0],
                maxSizes[1],
                imageWidth,
                imageHeight
        ))
    }

    /**
     * Decodes or takes from the cache the frame at index and publishes it, without recycling the
     * bitmap that was shown before.
     */
    fun updateImageSource(index: Int) {
        val frame = loadFrame(index)
        imageSource.vl = frame
    }

    fun moveSlideShowToStart() {
        // While playing, it resets preparation progress (unless a build owns the hint) and
        // preloads the first window again. When stopped, it only frees the frames outside the
        // window. Both paths then show frame 0.
        if (isSlideshowPlay) {
            cachedSlideProgress = 10
            if (isCanChangeBuildHint) {
                LastProjectLog.isFirstRenderRun = true
                view?.setCreateVideoHint(R.string.photo_editor_screen_preparing_process_hint)
                view?.setCreateVideoProgress(cachedSlideProgress)
            }
            isSlideshowPlay = false
            preloadFrameListPreview()
        } else {
            removeUnnecessaryFrames()
        }
        val frame = loadFrame(0)
        imageSource.vl = frame
    }

    /**
     * Publishes the frame at index and then recycles the bitmap that was shown before, so the old
     * one is never recycled while it is still published. The frame one window ahead or behind is
     * preloaded on another thread.
     */
    fun buildBitmap(isReverseWay: Boolean, index: Int) {
        val tmp = imageSource.value
        imageSource.vl = loadFrame(index)
        tmp?.recycle()

        runAsync {
            preloadFrame(isReverseWay, index)
        }
    }

    /**
     * The last step of the init chain. It publishes the filter and aspect settings and then
     * triggers the delayed preview layout.
     */
    private fun setRenderParams() {
        filterParams.vl = (FilterParams(
                aspectRatio.aspectX,
                aspectRatio.aspectY,
                filter.shader
        ))

        updatePreviewUI()
    }

    // check permission and build a project, if it need
    fun checkPermissionAndShare(context: Context, toGif: Boolean = false) {
        // Checks run in this order: free disc space, the button guard from the base presenter, a
        // paid track without pro (store dialog), non-pro users (import dialog or bottom store
        // sheet), and finally pro users, who build directly.
        if (!isDeviceHaveDiscSpace()) {
            view?.showToast(R.string.error_export_media_enough_memory, Toast.LENGTH_LONG)
            return
        }

        if (!isBtnNotClicked()) return

        if (checkShareEnabled()) {
            if (checkStoreIsLock()) {
                if (isAudioImported && audioTrack!!.getStatus() == AudioStatus.ADD) {
                    createShareAudioImportDialog(context)
                    view?.showDialog()
                    return
                } else if (toGif) {
                    view?.showBottomStore(DialogType.SHARE_GIF)
                } else {
                    view?.showBottomStore(DialogType.SHARE_VIDEO)
                }
            } else {
                buildProject(toGif)
            }
        } else {
            createStoreDialog(context)
            view?.showDialog()
        }
    }

    fun buildProject(toGif: Boolean = false) {
        // Stops playback and cancels any delayed start, a running final build and its subscription
        // before starting again. The view's play button and loop message stay hidden until the
        // build or audio conversion ends. Nothing happens when finalVideoBuilder is null.
        view?.finishSlideShow()
        if (!outputFileWasCreated) view?.setCreateVideoProgress(0)
        startBuildRunnable?.let {
            startBuildHandler.removeCallbacks(it)
        }
        finalVideoBuilder?.let {
            it.stop()
            clearBuildDisposable()
            view?.setPlayBtnVisibility(false)
            view?.changeLoopMsgVisibility(false)
            isCanChangeBuildHint = false
            // Imported audio is converted before a video export. GIF exports skip conversion and
            // start building straight away.
            if (audioTrack!!.isExternalAudio && !toGif) {
                convertAudio()
            } else {
                prepareStartBuilding(toGif)
            }
        }
    }

    /**
     * Runs asynchronously. The result comes back through onSuccess, which starts the build, or
     * onFailure, which restores the UI.
     */
    private fun convertAudio() {
        view?.setCreateVideoProgress(0)
        view?.setCreateVideoHint(R.string.editor_screen_audio_convert_hint)
        AudioConverter.convert(audioTrack?.path, audioTrack?.name, this)
    }

    /**
     * A successful conversion always leads to a video build, because toGif takes its default false
     * here.
     */
    override fun onSuccess(file: File) {
        convertedAudio = file.path
        view?.setCreateVideoProgress(100)
        view?.setCreateVideoHint(R.string.photo_editor_screen_render_process_hint)
        prepareStartBuilding()
    }

    override fun onProgress(progress: Int) {
        view?.updateCreateVideoProgress(progress)
    }

    /**
     * No build starts after a failed conversion. The hint lock, play button and loop message are
     * restored so the user can try again.
     */
    override fun onFailure(e: Exception) {
        view?.setCreateVideoProgress(100)
        view?.setCreateVideoHint(R.string.photo_editor_screen_render_process_hint)
        view?.showToast(R.string.editor_screen_audio_convert_error, Toast.LENGTH_SHORT)
        isCanChangeBuildHint = true
        view?.setPlayBtnVisibility(true)
        view?.changeLoopMsgVisibility(true)
        e.printStackTrace()

        FirebaseCrashlytics.getInstance().recordException(e)
    }

    private fun prepareStartBuilding(toGif: Boolean = false) {
        // Holds back requests that come within 200 ms of the previous one. For example, calls at
        // 1000 ms and 1150 ms make the second start at 1350 ms through the handler. The very first
        // call, with lastChangesTime at 0, starts immediately.
        val currentTime = System.currentTimeMillis()
        val delay = currentTime - lastChangesTime
        startBuildRunnable = Runnable {
            startBuilding(toGif)
        }
        if (lastChangesTime != 0L && delay < 200)
            startBuildHandler.postDelayed(startBuildRunnable!!, 200) else startBuilding(toGif)
        lastChangesTime = currentTime
    }

    private fun startBuilding(toGif: Boolean = false) {
        // Reads the project items again from the database to refresh imageListSize. It then either
        // passes loopParams through (merged file still valid) or merges the photos into fileName.
        // Both branches continue into BuildVideoWithEffectsMapper, which writes outputFileName.
        val file = File(fileDir, fileName)
        val outputFile = File(fileDir, outputFileName)
        val isHorizontal = project.value?.isHorizontal ?: false
        // project.value must already be loaded, and its id selects the items to merge.
        val projectItemSingle = ProjectItemsDao.getAllProjectItems(project.value!!.id, false, -1, -1)
                .observeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { imageListSize = it.size }

        val buildVideo = when {
            outputFileWasCreated -> {
                projectItemSingle.flatMap {
                    Single.just(loopParams)
                }

            }
            else -> {
                clearMergeDisposable()
                // Forwards merge progress to the main thread. takeUntil completes the stream after
                // passing the first value at or above 100, and onBackpressureLatest keeps only the
                // newest value when the UI falls behind.
                mergeProgressDisposable = mergeProgressPublish
                        .takeUntil { it >= 100 }
                        .onBackpressureLatest()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnComplete({ clearMergeDisposable() })
                        .subscribe({ view?.setCreateVideoProgress(it.toInt()) },
                                {
                                    it.printStackTrace()
                                    FirebaseCrashlytics.getInstance().recordException(it)
                                    mergeProgressDisposable?.dispose()
                                },
                                { mergeProgressDisposable?.dispose() }
                        )
                projectItemSingle.flatMap { files ->
                    mergingVideoBuilder.buildPhotoProject(
                            files,
                            speed,
                            file,
                            videoSizes!!,
                            isHorizontal,
                            canLoop,
                            LOOP_MIN_DURATION,
                            isBoomerang,
                            mergeProgressPublish,
                            view?.context
                    )
                }
            }
        }.flatMap(BuildVideoWithEffectsMapper(this, toGif, file, outputFile))

        // doFinally clears the converted audio path and both disposables on success and on error
        // alike, so each build starts from a clean state.
        buildProjectDisposable = buildVideo
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    convertedAudio = null
                    clearBuildDisposable()
                    clearMergeDisposable()
                }
                .subscribe({
                    view?.shareFile(toGif)
                    view?.finishSlideShow()
                    finalFileWasCreated = true
                    isCanChangeBuildHint = true
                    view?.setLoopMsgText(canLoop, String.format(Locale.getDefault(), "%.1f", loopParams.first), loopParams.second.toString())
                    view?.setCreateVideoProgress(100)
                    view?.setCreateVideoHint(R.string.photo_editor_screen_render_process_hint)
                    buildProjectDisposable?.dispose()
                }, {
                    it.printStackTrace()

                    FirebaseCrashlytics.getInstance().recordException(it)

                    isCanChangeBuildHint = true
                    view?.context?.let { context ->
                        createErrorDialog(context, it)
                    }
                    view?.showDialog()
                    view?.setCreateVideoProgress(100)
                    view?.finishSlideShow()
                    view?.setCreateVideoHint(R.string.photo_editor_screen_render_process_hint)
                    buildProjectDisposable?.dispose()
                }
                )
    }

    private fun clearBuildDisposable() {
        // Sets the field to null only when the subscription was still live. An already disposed
        // subscription keeps its reference.
        if (buildProjectDisposable != null) {
            if (!buildProjectDisposable!!.isDisposed) {
                buildProjectDisposable!!.dispose()
                buildProjectDisposable = null
            }
        }
    }

    /**
     * filterId is an ordinal into Filter.values(), so an id outside that range throws. The filter
     * setter clears outputFileWasCreated when the filter changes.
     */
    fun setFilter(filterId: Long) {
        finalFileWasCreated = false
        filter = Filter.values()[filterId.toInt()]
        filterParams.value?.filter = filter.shader
        filterParams.update()
        if (isSlideshowPlay) view?.finishSlideShow()
    }

    /**
     * id is an ordinal into AspectRatio.values(). The preview layout is recomputed only after the
     * first init has finished, because before that the init chain will run updatePreviewUI itself.
     */
    fun setAspectRatio(id: Long) {
        finalFileWasCreated = false
        aspectRatio = AspectRatio.values()[id.toInt()]
        filterParams.value?.aspectX = aspectRatio.aspectX
        filterParams.value?.aspectY = aspectRatio.aspectY
        filterParams.update()
        if (isSlideshowPlay) view?.finishSlideShow()
        if (isInitComplete) updatePreviewUI()
    }

    fun onAudioClicked(audio: ProjectAudio) {
        // Branches by status. Bundled tracks and imported tracks that already exist open the
        // player. Imports by non-pro users show the import dialog. Imports by pro users request
        // storage permission. Any other status is selected straight away.
        val status = audio.getStatus()
        val context = view?.context

        if (status == AudioStatus.FREE ||
                status == AudioStatus.PAID ||
                (status == AudioStatus.ADD && isAudioImported)) {
            view?.openAudioPlayer(audio)
        } else if (status == AudioStatus.ADD && checkStoreIsLock()) {
            context?.let { createAudioImportDialog(it) }
            view?.showDialog()
        } else if (status == AudioStatus.ADD){
            context?.let {
                checkPermission(it, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            }
        } else {
            onAudioSelected(audio)
        }
    }

    fun getProjectAudio(): MLiveData<ProjectAudio?> = projectAudio

    fun onAudioSelected(audio: ProjectAudio) {
        // Compares by identity, so a different instance with equal content still counts as a
        // change. The previous descriptor is closed before a new one is opened or the field is set
        // to null.
        if (audioTrack !== audio) {
            finalFileWasCreated = false
            val status = audio.getStatus()
            audioTrack = audio
            audioFile?.close()
            if (status == AudioStatus.FREE || status == AudioStatus.PAID) {
                audioFile = view?.getRawResource(audio.res)
            } else if (status == AudioStatus.ADD) {
                audioFile = null
                isAudioImported = true
                project.value?.externalAudio = audio
                projectAudio.vl = audio
            } else {
                audioFile = null
                projectAudio.vl = audio
            }
            if (isSlideshowPlay) view?.finishSlideShow()
        }
    }

    fun importMusic() {
        // Non-pro users get the import dialog, and a missing view is recorded as an exception. Pro
        // users go straight to the storage permission request.
        if (checkStoreIsLock()) {
            view?.let { view ->
                view.context?.let { context ->
                    createAudioImportDialog(context)
                }
            }
            view?.showDialog()

            if (view == null) {
                val e = Exception(context.getString(R.string.null_view_error_message))
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        } else {
            checkPermission(
                    context,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        }
    }

    /**
     * Selects ProjectAudio.none and drops the project's external audio. The saved project changes
     * only when onStop detects a difference.
     */
    fun removeImportedFiles() {
        isAudioImported = false
        onAudioSelected(ProjectAudio.none)
        project.value?.externalAudio = null
    }

    /**
     * Called by both closeActivity and onDestroy. It stops merge progress and the converter, frees
     * the watermark, stops and drops the final builder, cancels the build, closes the audio
     * descriptor, deletes both output files and recycles the cached frames.
     */
    private fun clearAllData() {
        clearMergeDisposable()
        AudioConverter.onDestroy(context)
        if (watermarkBitmap != null && !watermarkBitmap!!.isRecycled) {
            watermarkBitmap?.recycle()
            watermarkBitmap = null
        }
        finalVideoBuilder?.stop()
        finalVideoBuilder = null
        clearBuildDisposable()
        audioFile?.close()
        audioFile = null
        FileTools.deleteFile(fileDir, fileName)
        FileTools.deleteFile(fileDir, outputFileName)
        outputFileWasCreated = false
        finalFileWasCreated = false
        clearLoadedBitmapList()
    }

    fun onCancelAdjustments() {
        // Non-pro users lose any tilt and adjustment changes. After that, a saved snapshot, if
        // there is one, replaces the adjustments whatever the pro status.
        if (isPro.value == false) {
            adjustments.setValue(Adjustments())
            tilt.setValue(TiltParams())
        }
        tempAdjustments?.let {
            adjustments.setValue(it)
        }
        tempAdjustments = null
    }

    override fun onStop() {
        super.onStop()

        // One stop can be skipped through ignoreSaveOnStop. The flag resets itself, so only the
        // next stop is skipped.
        if (ignoreSaveOnStop) {
            ignoreSaveOnStop = false
            return
        }

        // Cancels unsaved adjustments first, so what gets compared and saved excludes them. If any
        // setting differs from the stored project, all of them are written back together.
        onCancelAdjustments()
        project.value?.let {

            // A null tilt or adjustments in the presenter counts as a difference. Audio is
            // compared by identity, like onAudioSelected.
            val tiltSame = tilt.value?.equals(it.tilt)?: false
            val adjustSame = adjustments.value?.equals(it.adjustments)?: false
            val speedSame = speedPosition == it.speed
            val filterSame = filter == it.filter
            val aspectSame = aspectRatio == it.aspectRatio
            val audioSame = audioTrack === it.audio
            val boomerangSame = isBoomerang == it.isBoomerang

            if (
                    !tiltSame ||
                    !adjustSame ||
                    !speedSame ||
                    !filterSame ||
                    !aspectSame ||
                    !audioSame ||
                    !boomerangSame
            ) {
                it.filter = filter
                it.aspectRatio = aspectRatio
                it.speed = speedPosition
                it.audio = audioTrack
                it.isBoomerang = isBoomerang
                it.tilt = tilt.value
                it.adjustments = adjustments.value

                ProjectDao.updateProject(it).subscribe(
                        {  },
                        { e ->
                            e.printStackTrace()
                            FirebaseCrashlytics.getInstance().recordException(e)
                        }
                )
            }

        }

    }

    /**
     * Joins app name, project name and current milliseconds with spaces. For example, a project
     * "Garden" gives "<app name> Garden 1700000000000". The project must be loaded.
     */
    fun getFileNameForSaving(context: Context): String {
        return context.getString(R.string.app_name) +
                " " + project.value!!.name +
                " " + System.currentTimeMillis()
    }

    /**
     * Sharing is blocked only for a PAID track while isPro is false.
     */
    private fun checkShareEnabled(): Boolean = !(audioTrack?.getStatus() == AudioStatus.PAID && !isPro.value!!)

    /**
     * Replaces the "name_of_song" placeholder in the message with the current track's name and
     * puts an emoji on each side of it.
     */
    private fun createStoreDialog(context: Context) {
        dialogManager = DialogManager()
        dialogManager?.createDialog(
            context,
            DialogType.STORE,
            this,
            context.getString(R.string.editor_screen_store_dialog_title_text),
            EmojiHelper.getEmojiByUnicode(0x1F3B5) +
                    context.getString(R.string.editor_screen_store_dialog_msg_text).replace(
                            "name_of_song",
                            audioTrack!!.name
                    ) +
                    EmojiHelper.getEmojiByUnicode(0x1F483),
            R.string.editor_screen_store_dialog_positive_btn_text,
            R.string.dialog_btn_cancel_text,
            -1
        )
    }

    private fun createShareAudioImportDialog(context: Context) {
        dialogManager = DialogManager()
        dialogManager?.createDialog(
                context,
                DialogType.IMPORTS,
                this,
                context.getString(R.string.editor_screen_share_import_music_dialog_title),
                context.getString(R.string.editor_screen_import_dialog_msg),
                R.string.editor_screen_import_dialog_positive_btn,
                R.string.dialog_btn_cancel_text,
                -1
        )
    }

    private fun createAudioImportDialog(context: Context) {
        dialogManager = DialogManager()
        dialogManager?.createDialog(
                context,
                DialogType.IMPORTS,
                this,
                context.getString(R.string.editor_screen_import_music_dialog_title),
                context.getString(R.string.editor_screen_import_music_dialog_msg),
                R.string.editor_screen_import_dialog_positive_btn,
                R.string.dialog_btn_cancel_text,
                -1
        )
    }

    private fun createErrorDialog(context: Context, throwable: Throwable) {
        var title = R.string.editor_screen_video_build_error_dialog_title
        var msg = R.string.editor_screen_video_build_error_dialog_msg
        // Only an exception whose message is exactly "Music error" gets the music-import title and
        // text. Every other failure gets the generic build error.
        if (throwable.message != null && throwable.message == "Music error") {
            title = R.string.editor_screen_import_music_error_dialog_title
            msg = R.string.editor_screen_import_music_error_dialog_msg
        }
        dialogManager = DialogManager()
        dialogManager?.createDialog(
                context,
                DialogType.ERROR,
                this,
                context.getString(title),
                context.getString(msg),
                -1,
                R.string.dialog_btn_ok_text,
                -1
        )
    }

    override fun positiveClicked(context: Context, type: DialogType) {
        // Only the store and import dialogs open the store. Other dialog types get only the base
        // handling.
        super.positiveClicked(context, type)
        if (type == DialogType.STORE || type == DialogType.IMPORTS) {
            // The store is opened with the store's request code for the store and import dialogs.
            val intent = StoreActivity.newIntent(context, 1)
            view?.baseViewStartActivity(intent, StoreActivity.REQUEST_CODE_FOR_OPEN_STORE)
        }
    }

    fun checkChangesAfterStore(): Single<StoreStatus> {
        return StoreManager.checkStoreIsUnlocked()
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess {
                // Acts only when the status changed. It then marks storeStatusChanged so
                // closeActivity reports RESULT_OK, hides and drops the watermark, and recomputes
                // isPro. Nothing happens until the caller subscribes to the returned Single.
                if (it != storeStatus) {
                    storeStatus = it
                    storeStatusChanged = true
                    watermarkBitmap?.recycle()
                    watermarkBitmap = null
                    view?.setWatermarkVisibility(false)
                    isPro.setValue(!(it == StoreStatus.LOCK && !AppStore.refTrailActivated))
                    LastProjectLog.isAvailableLastProStatus = isPro.value
                    LastProjectLog.timeLastChecking = Date().time
                }
            }
    }

    /**
     * Reads isPro with !!, which holds because the live data starts as false and is only ever set
     * to Boolean values.
     */
    fun checkStoreIsLock() = !isPro.value!!

    /**
     * Frees every resource first, then returns RESULT_OK when the store status changed or the
     * items were edited, and RESULT_CANCELED otherwise.
     */
    fun closeActivity() {
        clearAllData()
        view?.closeActivityForResult(
            if (!storeStatusChanged && !projectItemsUpdated) {
                Activity.RESULT_CANCELED
            } else {
                Activity.RESULT_OK
            },
            null
        )
    }

    fun checkVideoNeedLooping() =
        canLoop && loopParams.second > 1 || !canLoop && loopParams.first < 5f

    fun createLoopDialog(context: Context) {
        // Any open dialog is dismissed before a new one is built. The "number" placeholder takes
        // the loop count, and the "time" placeholder takes the duration to one decimal.
        if (dialogManager != null) dismissDialog()
        dialogManager = DialogManager()
        val type: DialogType
        val title: String
        val msg: String
        if (canLoop) {
            type = DialogType.LOOP_TIMES
            title = context.getString(R.string.editor_screen_loop_times_dialog_title)
                .replace("number", loopParams.second.toString())
            msg = context.getString(R.string.editor_screen_loop_times_dialog_msg)
        } else {
            type = DialogType.SHORT_VIDEO
            title = context.getString(R.string.editor_screen_short_video_dialog_title)
            msg = context.getString(R.string.editor_screen_short_video_dialog_msg)
                .replace("time", String.format(Locale.getDefault(), "%.1f", loopParams.first))
        }
        dialogManager?.createDialog(
            context,
            type,
            this,
            title,
            msg,
            R.string.dialog_btn_ok_text,
            -1,
            -1
        )
    }

    private fun calculateLoopToSlideShow() {
        val frameTime = frameTime
        // One pass lasts imageListSize × frameTime. With boomerang and more than one image, the
        // first pass adds the way back without repeating the last frame. For example, 10 images at
        // 250 ms give 2500 ms plain or 9 × 250 + 2500 = 4750 ms boomerang.
        val oneLoopDuration = (imageListSize * frameTime).toFloat()
        var allSeconds = if (isBoomerang && imageListSize > 1) {
            (imageListSize - 1) * frameTime + oneLoopDuration
        } else {
            oneLoopDuration
        }
        if (imageListSize > -1) {
            var times = 1
            if (canLoop) {
                // Adds passes until 5000 ms is reached. Plain passes add 2500, giving 5000 ms over
                // 2 loops. Boomerang passes add (10 − 1) × 250 × 2 = 4500, giving 9250 ms over 2
                // loops, stored as (9.25, 2).
                while (allSeconds < 5000) {
                    times++
                    allSeconds += if (isBoomerang && imageListSize > 1) {
                        ((imageListSize - 1) * frameTime * 2).toFloat()
                    } else {
                        oneLoopDuration
                    }
                }
            }
            loopParams = Pair(allSeconds / 1000f, times)
            view?.setLoopMsgText(canLoop, String.format(Locale.getDefault(), "%.1f", loopParams.first), loopParams.second.toString())
        }
    }

    /**
     * The counter grows on every play, but only non-pro users on every sixth play (6, 12, …) get
     * true.
     */
    fun showStoreByPlay(): Boolean {
        startPlayCount++
        return checkStoreIsLock() && startPlayCount % 6 == 0
    }

    private fun preloadFrameListPreview() {
        // Loads, on an io thread, every index from 0 up to the smaller of imageListSize − 1 and 13
        // that is not in the cache or is recycled. Each loaded frame is added under the lock and
        // bumps the progress bar. For example, 20 items load 14 frames and 5 items load 5.
        Observable.create<Any> { e ->
            var i = 0
            while (i < imageListSize && i <= cachedSlideCount) {
                val frame = synchronized(this) { loadedBitmapList[i] }
                if (frame == null || frame.isRecycled) {
                    e.onNext(Pair(i, loadFrame(i)))
                }
                i++
            }
            e.onComplete()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .doFinally { removeUnnecessaryFrames() }
           .subscribe({
                updateCreateVideoProgress()
                if (it is Pair<*, *>) {
                    synchronized(this) { loadedBitmapList.append(it.first as Int, it.second as Bitmap?) }
                }
            }, {
                it.printStackTrace()

                FirebaseCrashlytics.getInstance().recordException(it)
            }, {})
    }

    private fun removeUnnecessaryFrames() {
        if (imageListSize <= 0) return
        // Emits imageListSize indices starting at 14. removeFrame ignores any index at or past
        // imageListSize, so only frames 14 to size − 1 are freed. doFinally then ends the
        // preparation state, but an empty list returns before that.
        Observable.range(cachedSlideCount + 1, imageListSize)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { finishPreloadFrameListPreview() }
            .observeOn(Schedulers.io())
           .subscribe({
                removeFrame(it)
            }, {
                it.printStackTrace()

                FirebaseCrashlytics.getInstance().recordException(it)
            })
    }

    private fun updateCreateVideoProgress() {
        // The empty Observable completes at once on the main thread. It is used only to move the
        // progress increment there from the io thread that preloads frames.
        Observable.empty<Any>()
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
           .subscribe({}, {
                it.printStackTrace()

                FirebaseCrashlytics.getInstance().recordException(it)
            }, {
                cachedSlideProgress += cachedSlideProgressStep
                view?.updateCreateVideoProgress(cachedSlideProgress)
            })
    }

    fun getReloadFinish() = reloadFinish

    private fun finishPreloadFrameListPreview() {
        // Resets progress. The hint is switched to the render text only when no build holds it.
        cachedSlideProgress = 0
        if (isCanChangeBuildHint) {
            LastProjectLog.isSecondRenderRun = true
            view?.hideCreateVideoProgress()
            view?.setCreateVideoHint(R.string.photo_editor_screen_render_process_hint)
        }
        if (reloadFinish.value == null) reloadFinish.data = true
    }

    private fun preloadFrame(isReverseWay: Boolean, frameIndex: Int) {
        var frame: Bitmap? = null
        val index: Int
        val addIndex: Int
        var progress = frameIndex
        // Non-boomerang: loads the frame 13 ahead, wrapping once past the end, and frees the
        // previous frame. For example, 20 items at frame 10 load 23 − 20 = 3 and free 9.
        if (isBoomerang) {
            progress += cachedSlideCount
            // Boomerang forward: loads frame + 13 while it is inside the list and frees frame − 1;
            // for example, frame 3 loads 16 and frees 2. Other cases load frame − 13 only when
            // going in reverse and it is not negative, and free frame + 1; for example, reverse at
            // 15 loads 2 and frees 16.
            if (!isReverseWay && progress < imageListSize) {
                frame = loadFrame(progress)
                index = frameIndex - 1
            } else {
                progress = frameIndex - cachedSlideCount
                if (isReverseWay && progress >= 0) frame = loadFrame(progress)
                index = frameIndex + 1
            }
        } else {
            progress += cachedSlideCount
            if (progress < imageListSize) {
                frame = loadFrame(progress)
            } else {
                progress -= imageListSize
                if (progress < imageListSize) frame = loadFrame(progress)
            }
            index = frameIndex - 1
        }
        addIndex = progress
        if (frame != null) synchronized(this) { loadedBitmapList.append(addIndex, frame) }
        removeFrame(index)
    }

    private fun loadFrame(frameIndex: Int): Bitmap? {
        // Returns the cached bitmap when it is usable. Otherwise it decodes the item at the
        // cropped size with its crop parameters, using the last item for any index past the end.
        // The decoded bitmap is not cached here; callers store it.
        var frame = synchronized(this) { loadedBitmapList[frameIndex] }
        if (projectItemArrayList.isEmpty()) return frame
        if (frame == null || frame.isRecycled) {
            val item = if (frameIndex > projectItemArrayList.lastIndex) {
                projectItemArrayList.last()
            } else {
                projectItemArrayList[frameIndex]
            }
            // A decode failure is swallowed, and the cached value, possibly null, is returned
            // instead.
            runCatching {
                BitmapTools.createSlide(item.filePath, imageWidth, imageHeight, item.cropParamObj)
            }.getOrNull()?.let {
                frame = it
            }
        }

        return frame
    }

    @Synchronized
    private fun removeFrame(frameIndex: Int) {
        val frame = loadedBitmapList[frameIndex]
        // Frame 0 is never freed, and short projects with 13 items or fewer keep every frame. The
        // method holds the same lock as the synchronized(this) blocks elsewhere.
        if (imageListSize > cachedSlideCount &&
                frameIndex > 0 &&
                frameIndex < imageListSize &&
                frame != null && !frame.isRecycled) {
            frame.recycle()
            loadedBitmapList.delete(frameIndex)
        }
    }

    @Synchronized
    private fun clearLoadedBitmapList() {
        // Recycles and removes every cached frame in the index range of the current list.
        for (i in imageListSize - 1 downTo 0) {
            val frame = loadedBitmapList[i]
            if (frame != null) {
                frame.recycle()
                loadedBitmapList.delete(i)
            }
        }
    }

    override fun onDestroy() {
        clearAllData()

        super.onDestroy()
    }

    /**
     * Loads the watermark drawable into a bitmap and reads its size and padding in pixels. The
     * right and bottom padding are truncated to whole pixels.
     */
    fun createWatermark() {
        watermarkBitmap = BitmapTools.getBitmapFromDrawable(
            AppCompatResources.getDrawable(
                context,
                R.drawable.img_base_watermark
            )
        )
        watermarkResWidth =
            context.resources.getDimension(R.dimen.editor_screen_watermark_width)
        watermarkResHeight =
            context.resources.getDimension(R.dimen.editor_screen_watermark_height)
        watermarkResRight =
            context.resources.getDimension(R.dimen.editor_screen_watermark_padding_right)
                .toInt()
        watermarkResBottom =
            context.resources.getDimension(R.dimen.editor_screen_watermark_padding_bottom)
                .toInt()
    }

    fun reverseProjectItems(projectId: Long) {
        // Reverses the items but gives back the original ids by position, so rows keep their ids
        // and swap content. For example, ids 5, 6, 7 on A, B, C become C = 5, B = 6, A = 7. The
        // list is reloaded after both success and failure.
        val originIds = extractItemsId()

        projectItemArrayList.reverse()
        for (i in 0 until projectItemArrayList.size) {
            projectItemArrayList[i].id = originIds[i]
        }

        ProjectItemsDao.updateItems(projectItemArrayList)
                .observeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe({ getProjectImageList(projectId, 0) }, {
                    it.printStackTrace()

                    FirebaseCrashlytics.getInstance().recordException(it)
                    getProjectImageList(projectId, 0)
                })
    }

    private fun extractItemsId(): ArrayList<Long> {
        val originIds = arrayListOf<Long>()
        for (i in projectItemArrayList) {
            originIds.add(i.id)
        }
        return originIds
    }

    fun duplicateFromTimeline(placeToDuplicate: TimelineDuplicateModalFragment.Companion.DuplicateTo, lastSelectedIndex: Int, selectedItemIdList: ArrayList<Long>, fileDir: String, projectId: Long) {
        // Only the NEXT placement records where the copies go: right after the last selected
        // index, as many as were selected. The reload then reaches swapDuplicatedItems through the
        // flag.
        isDuplicatingToNext = placeToDuplicate == TimelineDuplicateModalFragment.Companion.DuplicateTo.NEXT

        when {
            isDuplicatingToNext -> {
                startPositionToSwap = lastSelectedIndex + 1
                duplicatedItemCount = selectedItemIdList.size
            }
        }

        // Reloads the items only on completion. An error clears the duplicate-to-next state and is
        // recorded.
        ProjectItemsDao.duplicateItems(context, fileDir, projectId, selectedItemIdList)
                .subscribe({}, {
                    finishDuplicatingToNext()
                    it.printStackTrace()

                    FirebaseCrashlytics.getInstance().recordException(it)
                }, {
                    getProjectImageList(projectId, indexToShow = 0)
                })
    }

    private fun finishDuplicatingToNext() {
        isDuplicatingToNext = false
        startPositionToSwap = -1
        duplicatedItemCount = 0
    }

    private fun swapDuplicatedItems(projectId: Long) {
        if (duplicatedItemCount == 0 || startPositionToSwap == -1) {
            finishDuplicatingToNext()
            return
        }

        val originIds = extractItemsId()

        // The last duplicatedItemCount items of the reloaded list are taken to be the copies. For
        // example, A B C D B' with B selected (start 2): B' moves from 4 to 2, giving A B B' C D.
        val duplicatedStartIndex = projectItemArrayList.size - duplicatedItemCount
        val duplicatedLastIndex = projectItemArrayList.lastIndex
        // moving each duplicated item step by step into the range starting at startPositionToSwap
        if (duplicatedStartIndex <= duplicatedLastIndex) {
            for (currentPosition in duplicatedStartIndex..duplicatedLastIndex) {
                val expectedPosition = startPositionToSwap + (currentPosition - duplicatedStartIndex)

                swapLocalData(currentPosition, expectedPosition)
            }
        }

        updateSwappedDataOnDB(originIds, projectId)
    }

    /**
     * Moves one item left by swapping it with each neighbour in turn, which shifts the items in
     * between one step right. It does nothing when the target is not left of the source.
     */
    private fun swapLocalData(fromPosition: Int, toPosition: Int) {
        if(fromPosition > toPosition) {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(projectItemArrayList, i, i -1)
            }
        }
    }

    private fun updateSwappedDataOnDB(originIds: ArrayList<Long>, projectId: Long) {
        // Positions before startPositionToSwap did not move, so only ids from there to the end are
        // reassigned in ascending order. If saving fails, the state is cleared and the timeline
        // refreshed from the reordered in-memory list.
        for (i in startPositionToSwap..projectItemArrayList.lastIndex) {
            projectItemArrayList[i].id = originIds[i]
        }

        ProjectItemsDao.updateItems(projectItemArrayList)
                .observeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    finishDuplicatingToNext()
                    getProjectImageList(projectId, indexToShow = 0)
                    System.gc()
                }, {
                    finishDuplicatingToNext()
                    view?.updateTimeline()
                    it.printStackTrace()

                    FirebaseCrashlytics.getInstance().recordException(it)
                })
    }

    fun updateDBAndSlideShow(focusedItemIndex: Int) {
        // Saves the list in its current order as is, with no id reassignment. Then it marks the
        // items as updated, clears the merged-video flag and rebuilds the preview around
        // focusedItemIndex.
        ProjectItemsDao.updateItems(projectItemArrayList)
            .observeOn(Schedulers.io())
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
           .subscribe({
                projectItemsUpdated = true
                outputFileWasCreated = false
                prepareSlideShow(focusedItemIndex)
                System.gc()
            }, { it.printStackTrace() })
    }

    fun moveFrames(positionTo: Int, selectedIndexList: ArrayList<Int>, projectId: Long) {
        val originIds = extractItemsId()
        // positionTo is 1-based and is clamped against the list size before any removal.
        // selectedIndexList must be ascending, because each later index is reduced by the number
        // of items already removed.
        val validPositionTo = fixImproperPosition(positionTo)
        val selectedItemList = arrayListOf<ProjectItem>()

        for (i in selectedIndexList.indices) {
            val position = selectedIndexList[i] - i
            selectedItemList.add(projectItemArrayList.removeAt(position))
        }

        // For example, A B C D E with B and D selected and position 1 gives A C E, then B D A C E.
        // With position 5 the inserts land past the end, so both are appended: A C E B D.
        for (i in selectedItemList.indices) {
            if (validPositionTo + i > projectItemArrayList.size) {
                projectItemArrayList.add(selectedItemList[i])
            } else {
                projectItemArrayList.add(validPositionTo + i - 1, selectedItemList[i])
            }
        }

        // Ids go back in the original ascending order by position, so the database sees content
        // move between fixed ids.
        for (i in 0 until projectItemArrayList.size) {
            projectItemArrayList[i].id = originIds[i]
        }

        ProjectItemsDao.updateItems(projectItemArrayList)
                .observeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    getProjectImageList(projectId, 0)
                    System.gc()
                }, {
                    it.printStackTrace()

                    FirebaseCrashlytics.getInstance().recordException(it)
                    getProjectImageList(projectId, 0)
                })
    }

    /**
     * Clamps a 1-based timeline position to the range 1 to the list size.
     */
    private fun fixImproperPosition(position: Int): Int {
        val timelinePositionNumberSize = projectItemArrayList.size
        return when {
            position > timelinePositionNumberSize -> timelinePositionNumberSize
            position <= 1 -> 1
            else -> position
        }
    }

    fun startCamera(context: Context, projectId: Long) {
        // Works only when the base button guard allows it. It registers a one-shot listener on
        // LoadedDataEventBus that disposes itself on the first event, then opens the camera for a
        // result.
        if (isBtnNotClicked()) {
            loadItemBusSubscribe()
            val intent = Intent(context, CameraActivity::class.java)
            // Opens the camera for this project in timeline mode.
            intent.putExtra("BaseActivityProjectId", projectId)
            intent.putExtra("PARAM_FROM_TIMELINE", true)
            view?.baseViewStartActivity(intent, BaseMvpActivity.REQUEST_CODE_REQUEST_OPEN_CAMERA)
        }
    }

    private fun loadItemBusSubscribe() {
        var disposable: Disposable? = null
        disposable = LoadedDataEventBus.subscribe {
            disposable?.dispose()
        }
    }

    /**
     * Items are reloaded only after the DAO completes. An error hides the waiting screen so the
     * user is not left blocked.
     */
    fun addImagesFromGallery(resolver: ContentResolver, projectId: Long, fileDir: String, uris: ArrayList<Uri>) {
        ProjectItemsDao.saveImageItems(resolver, fileDir, projectId, uris)
                .subscribe({}, {
                    view?.showWaitingScreenForImportingPhotos(false)
                    it.printStackTrace()

                    FirebaseCrashlytics.getInstance().recordException(it)
                }, {
                    getProjectImageList(projectId, indexToShow = 0)
                })
    }

    fun removeProjectItems(selectedIndexList: ArrayList<Int>, projectId: Long, indexToShow: Int) {
        // Indices past the end are skipped. If the remaining ids cover the whole list, the screen
        // closes with RESULT_OK once removal completes. Otherwise each removed id is taken out of
        // the list and the timeline, and then the items reload.
        if (selectedIndexList.isEmpty()) return

        val selectedItemsIdList = arrayListOf<Long>()
        for (i in selectedIndexList) {
            if (i <= projectItemArrayList.lastIndex) {
                val id = projectItemArrayList[i].id
                selectedItemsIdList.add(id)
            }
        }

        if (selectedItemsIdList.isEmpty()) return

        val willAllItemsDeleted = selectedItemsIdList.size == projectItemArrayList.size

        ProjectItemsDao.removeProjectItemsById(selectedItemsIdList, projectId)
                .subscribe({
                    if (!willAllItemsDeleted) {
                        removeItemById(it)
                    }
                }, {
                    it.printStackTrace()

                    FirebaseCrashlytics.getInstance().recordException(it)
                }, {
                    if (willAllItemsDeleted) {
                        projectItemsUpdated = true
                        closeActivity()
                    } else {
                        getProjectImageList(projectId, indexToShow)
                    }
                })
    }

    /**
     * Removes only the first item with a matching id and tells the view that position was removed.
     */
    private fun removeItemById(itemId: Long) {
        val size = projectItemArrayList.size
        for (i in 0 until size) {
            if (projectItemArrayList[i].id == itemId) {
                projectItemArrayList.removeAt(i)
                view?.notifyTimelineItemRemoved(i)
                break
            }
        }
    }

    /**
     * Builds one share name per id as appName, projectId and id joined by spaces; for example "App
     * 7 42". With an empty idList, the names list is empty.
     */
    fun shareItems(pathList: ArrayList<String>, idList: ArrayList<Long>, appName: String, projectId: Long) {
        val filenames = arrayListOf<String>()

        if (idList.isNotEmpty()) {
            for (id in idList) {
                filenames.add("$appName $projectId $id")
            }
        }
        view?.shareFilesFromTimeline(pathList, filenames)
    }

    fun freezeItem(freezeTime: Float, itemIndexToFreeze: Int, fileDir: String, projectId: Long) {
        val idList = arrayListOf<Long>()

        // The number of copies is the freeze time multiplied by frames per second, rounded. For
        // example, 2.5 s at speed 4 gives 10 copies. Fewer than one copy does nothing.
        val freezeNumber = (freezeTime * speed).roundToInt()

        if (freezeNumber < 1) {
            return
        }

        val selectedItemId = projectItemArrayList[itemIndexToFreeze].id

        for (i in 1..freezeNumber) {
            idList.add(selectedItemId)
        }

        isFreezing = true
        frozenItemIndex = itemIndexToFreeze
        frozenItemNumber = freezeNumber

        // Copies the selected item freezeNumber times. The reload then reaches swapFrozenItems
        // through isFreezing. An error only clears the freeze state.
        ProjectItemsDao.duplicateItems(context, fileDir, projectId, idList)
                .subscribe({}, {
                    finishFreezing()

                    FirebaseCrashlytics.getInstance().recordException(it)
                }, {
                    getProjectImageList(projectId, indexToShow = 0)
                })
    }

    private fun finishFreezing() {
        isFreezing = false
        frozenItemIndex = -1
        frozenItemNumber = 0
    }

    private fun swapFrozenItems(projectId : Long) {
        // Does nothing but clear the state when no freeze is pending.
        if (frozenItemNumber < 1 || frozenItemIndex < 0) {
            finishFreezing()
            return
        }

        val originIds = extractItemsId()

        val itemsToMove = arrayListOf<ProjectItem>()

        // 1. removing the duplicated items from the end, adding them to itemsToMove
        for (i in 1..frozenItemNumber) {
            itemsToMove.add(projectItemArrayList.removeAt(projectItemArrayList.lastIndex))
        }

        // 2. putting the items one by one at the frozen item index
        for (item in itemsToMove) {
            // The copies were taken from the end in reverse, and each is inserted at the same
            // index, which restores their order before the frozen item. For example, A B C B1 B2
            // with B at index 1 gives A B1 B2 B C.
            projectItemArrayList.add(frozenItemIndex, item)
        }

        // 3. assigning DB identifiers to the items
        for (i in 0 until projectItemArrayList.size) {
            projectItemArrayList[i].id = originIds[i]
        }

        // The freeze state is cleared before saving, so the reload that follows takes the normal
        // refresh path.
        finishFreezing()

        ProjectItemsDao.updateItems(projectItemArrayList)
                .observeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    getProjectImageList(projectId, indexToShow = 0)
                    System.gc()
                }, {
                    view?.updateTimeline()
                    it.printStackTrace()

                    FirebaseCrashlytics.getInstance().recordException(it)
                })
    }

    /**
     * Everything the presenter needs from the screen: slideshow and progress control, filter and
     * aspect lists, dialogs, sharing and timeline updates.
     */
    interface View : BaseActivityPresenter.View {
        val context: Context

        fun changeLoopMsgVisibility(isVisible: Boolean)

        fun finishSlideShow()

        fun getRawResource(res: Int): AssetFileDescriptor?

        fun hideCreateVideoProgress()

        fun initWatermarkAnimation()

        fun notifyTimelineItemRemoved(index: Int)

        fun openAudioPlayer(audio: ProjectAudio)

        fun setAspectItems(items: List<AspectRatioAdapter.Item>, selectedItem: Int)

        fun setCorrectedSpeed(speed: Int)

        fun setCreateVideoHint(message: Int)

        fun setCreateVideoProgress(progress: Int)

        fun setFilterItems(items: List<FilterAdapter.Item>, selectedItem: Int, isHorizontal: Boolean)

        fun setLoopMsgText(canLoop: Boolean, duration: String, times: String)

        fun setPlayBtnVisibility(isVisible: Boolean)

        fun setWatermarkVisibility(isVisible: Boolean)

        fun shareFile(isGif: Boolean)

        fun shareFilesFromTimeline(pathList: ArrayList<String>, fileNames: ArrayList<String>)

        fun showBottomStore(type: DialogType)

        fun showDialog()

        fun showWaitingScreenForImportingPhotos(show: Boolean)

        fun updateCreateVideoProgress(progress: Int)

        fun updateTimeline()

        fun updateUiPositions()
    }

    companion object {
        /**
         * Used only as the minimum loop duration argument to buildPhotoProject.
         * calculateLoopToSlideShow uses its own 5000 ms threshold instead.
         */
        private const val LOOP_MIN_DURATION = 5000000
    }

}
