/*
 * Drives an editor screen that turns a project's stored photos or video clips into a preview video
 * with a chosen filter, aspect ratio, speed, boomerang flag and soundtrack, and saves those
 * choices back to the project. Every setting change goes through buildProject, which cancels the
 * running build, converts an external audio file through AudioConverter when needed, and then
 * debounces into startBuilding. The AudioConverter callbacks come back in through onSuccess and
 * onFailure. startBuilding loads the project items and builds the preview bitmap and layout on an
 * io thread. It then merges the items into one file unless an earlier merge is still usable, and
 * renders the final filtered file with FinalVideoBuilder. Pro status decides whether a watermark
 * is drawn into the output and whether paid audio may be shared, and clearAllData tears down the
 * bitmaps, builders, handler and both output files.
 */
package com.qualavan.lifelapse.view.activities.editor

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.res.AssetFileDescriptor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaFormat
import android.os.Handler
import android.os.Looper
import android.util.Pair
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.base.MLiveData
import com.qualavan.lifelapse.base.SLiveData
import com.qualavan.lifelapse.base.mvp.BaseActivityPresenter
import com.qualavan.lifelapse.base.mvp.BaseActivityPresenterImpl
import com.qualavan.lifelapse.model.entities.AspectRatio
import com.qualavan.lifelapse.model.entities.AudioStatus
import com.qualavan.lifelapse.model.entities.CropParameters
import com.qualavan.lifelapse.model.entities.DialogType
import com.qualavan.lifelapse.model.entities.Filter
import com.qualavan.lifelapse.model.entities.OrientationType
import com.qualavan.lifelapse.model.entities.Project
import com.qualavan.lifelapse.model.entities.ProjectAudio
import com.qualavan.lifelapse.model.entities.ProjectItem
import com.qualavan.lifelapse.model.entities.ProjectItemsType
import com.qualavan.lifelapse.model.entities.StoreStatus
import com.qualavan.lifelapse.model.facades.FinalVideoBuilder
import com.qualavan.lifelapse.model.facades.VideoBuilder
import com.qualavan.lifelapse.model.managers.DialogManager
import com.qualavan.lifelapse.model.managers.StoreManager
import com.qualavan.lifelapse.model.mediaCodec.MediaCodecHelper
import com.qualavan.lifelapse.model.mediaCodec.PreviewTextureRender
import com.qualavan.lifelapse.model.mediaCodec.audioConverter.AudioConverter
import com.qualavan.lifelapse.model.mediaCodec.audioConverter.callback.IConvertCallback
import com.qualavan.lifelapse.model.store.AppStore
import com.qualavan.lifelapse.model.store.db.dao.ProjectDao
import com.qualavan.lifelapse.model.store.db.dao.ProjectItemsDao
import com.qualavan.lifelapse.model.store.sp.LastProjectLog
import com.qualavan.lifelapse.model.store.sp.OptionsSharedPreferences
import com.qualavan.lifelapse.tools.heavy_tools.BitmapTools
import com.qualavan.lifelapse.tools.heavy_tools.EmojiHelper
import com.qualavan.lifelapse.tools.heavy_tools.FileTools
import com.qualavan.lifelapse.tools.heavy_tools.ImageUtils
import com.qualavan.lifelapse.tools.heavy_tools.VideoUtils
import com.qualavan.lifelapse.view.activities.store.StoreActivity
import com.qualavan.lifelapse.view.adapters.AspectRatioAdapter
import com.qualavan.lifelapse.view.adapters.AudiosRecyclerAdapter
import com.qualavan.lifelapse.view.adapters.FilterAdapter
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.util.Arrays
import java.util.Date
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * The presenter is also the audio list's click listener and the AudioConverter callback. That is
 * why convertAudio and applyAudio pass `this`, and why conversion results arrive in onSuccess,
 * onProgress and onFailure.
 */
class EditorPresenter(
    view: View,
    private var finalVideoBuilder: FinalVideoBuilder?,
    private val mergingVideoBuilder: VideoBuilder
) : BaseActivityPresenterImpl<EditorPresenter.View>(), AudiosRecyclerAdapter.OnAudioClickListener,
    IConvertCallback {

    /**
     * This is the directory that holds both working files. It is null until setInitParams runs, so
     * getFilePath and startBuilding need setInitParams to run first.
     */
    private var fileDir: String? = null
    /**
     * This is the merged file that the VideoBuilder writes from the raw items. It is the input to
     * the final render.
     */
    private var fileName: String = ""
    /**
     * This is the filtered final render. getFilePath and restartVideo point at this file.
     */
    private var outputFileName: String = ""
    /**
     * This is the upper end of the build progress bar. Progress in percent is scaled to it: 37.5%
     * becomes 37.5 * 10000 / 100 = 3750.
     */
    val maxProgress: Int = 10000

    /**
     * These are candidate output sizes as [width, height] pairs, ordered from largest area to
     * smallest. buildPreviewBitmap picks from this list.
     */
    private var videoSizes: Array<IntArray>? = null
    /**
     * This holds [shorter side, longer side] of the size picked for the preview. It is filled
     * once, together with previewBitmap, and is zero until then.
     */
    private val maxSizes = intArrayOf(0, 0)
    private var previewBitmap: Bitmap? = null
    /**
     * This is the time of the last prepareStartBuilding call. It is used for the 200 ms debounce,
     * and 0 means no build has started yet.
     */
    private var lastChangesTime: Long = 0
    private var startBuildHandler: Handler? = null
    private var startBuildRunnable: Runnable? = null
    private var buildProjectDisposable: Disposable? = null
    private var mergeProgressDisposable: Disposable? = null
    private var filter: Filter = Filter.Original
    private var aspectRatio: AspectRatio = AspectRatio.original
    /**
     * The speed stays -1 until calcSpeedValue runs from the saved project position or from
     * setSpeed.
     */
    private var speed = -1f
    /**
     * This is true once a merge has finished and produced loopParams. Only setSpeed and
     * setIsBoomerang reset it, so filter, ratio and audio changes reuse the merged file and only
     * render again.
     */
    private var outputFileWasCreated = false
    private var textureRender: PreviewTextureRender? = null
    private var project: Project? = null
    /**
     * This is the preview container's [width, height]. It is the array the caller passed in and is
     * updated in place, not a copy.
     */
    private var containerSizes: IntArray?  = null
    var audioAdapter: AudiosRecyclerAdapter? = null
    private var audio: ProjectAudio? = ProjectAudio.none
    /**
     * This is the slider position, not the speed factor itself. calcSpeedValue maps it: 45 / 8.3 ≈
     * 5.42 rounds to 5, which gives speed 4.
     */
    private var speedPosition = 45
    private var ratioChanged = false
    /**
     * This comes from the loop option. It decides whether the merge loops the items and whether
     * the loop dialog reports a loop count or a short duration.
     */
    private var canLoop = true
    /**
     * This is the open descriptor of a bundled raw audio resource. It is set only for FREE or PAID
     * audio and is closed by closeAudioFile before it is replaced.
     */
    private var audioFile: AssetFileDescriptor? = null
    /**
     * This is the path of the converted external audio. It is set by onSuccess and cleared in
     * doFinally after every build, so the next build with external audio converts again.
     */
    private var convertedAudio: String? = null
    /**
     * This holds the merge result as (duration, loop count). It is shown in the loop message and
     * dialog and reused when the merge is skipped.
     */
    var loopParams: Pair<Float, Int>? = Pair(0f, 0)
    /**
     * This is the last known store status. checkChangesAfterStore compares the new status against
     * it, and it starts as LOCK.
     */
    private var storeStatus = StoreStatus.LOCK
    /**
     * When this is set, closeActivity returns RESULT_OK instead of RESULT_CANCELED.
     */
    private var storeStatusChanged = false
    private var itemsCount = -1
    private var hasImports = false
    /**
     * The merging builder pushes merge progress here. startBuilding subscribes to it until a value
     * of 100 or more arrives.
     */
    private val mergeProgressPublish = PublishProcessor.create<Float>()
    private var isBoomerang = false
    /**
     * This counts calls to showStoreByPlay so that the store can be offered on every sixth play.
     */
    private var startPlayCount = 0
    /**
     * This is true while a user-imported audio file is available. It makes an ADD item playable in
     * audioSelected and enables hasAudioImport.
     */
    private var isAudioImported = false

    var isPro: MLiveData<Boolean> = MLiveData(false)
    var watermarkBitmap: Bitmap? = null
    /**
     * The watermark size and padding are loaded from dimension resources in createWatermark. They
     * are used both for the preview layout and for the final render.
     */
    private var watermarkResWidth = 0f
    private var watermarkResHeight = 0f
    private var watermarkResRight = 0f
    private var watermarkResBottom = 0f

    /**
     * This is set to true only once, after the first successful build, and signals that the first
     * preview is ready.
     */
    val preloadFinish: SLiveData<Boolean> = SLiveData()

    init {
        this.view = view
        // Handler() binds to the looper of the thread that constructs the presenter. It runs the
        // debounced startBuilding later on that same thread.
        startBuildHandler = Handler()
        startBuildRunnable = Runnable { startBuilding() }
    }

    /**
     * This returns the filtered output path. The file exists only after a build has succeeded.
     */
    fun getFilePath(): String {
        val file = File(fileDir, outputFileName)
        return file.path
    }

    /**
     * This disposes the merge-progress subscription only if it is still active. The field is
     * nulled only in that case.
     */
    private fun clearMergeDisposable() {
        if (mergeProgressDisposable != null && mergeProgressDisposable?.isDisposed == false) {
            mergeProgressDisposable?.dispose()
            mergeProgressDisposable = null
        }
    }

    /**
     * This queries the store on a computation thread and sets isPro on the main thread. The user
     * counts as pro when the store is not LOCK or the trial flag is set, and the result and check
     * time are cached in LastProjectLog.
     */
    fun checkStoreIsUnlock() {
        var disposable: Disposable? = null
        disposable =
            StoreManager.checkStoreIsUnlocked().subscribeOn(Schedulers.computation()).observeOn(
                AndroidSchedulers.mainThread()
            ).subscribe({ status: StoreStatus ->
                isPro.value = status != StoreStatus.LOCK || AppStore.refTrailActivated
                LastProjectLog.isAvailableLastProStatus = isPro.value
                LastProjectLog.timeLastChecking = Date().time
                disposable?.dispose()
            }, { disposable?.dispose() })
    }

    override fun onStart() {
        super.onStart()
        var disposable: Disposable? = null
        // This forwards final-render progress for as long as the base class's stop publisher has
        // not fired. The percent value is scaled to 0..maxProgress: 50% becomes 5000.
        disposable =
            finalVideoBuilder!!.progressFlowable().takeUntil(stopSubscribePublisher).observeOn(
                AndroidSchedulers.mainThread()
            ).subscribe({ progress: Float ->
                view?.setBuildProgress((progress * maxProgress / 100).toInt())
            }, { disposable?.dispose() })
    }

    /**
     * The adapter is created only once, with the lock state at that moment. setInitParams
     * dereferences audioAdapter, so this must run before the project loads.
     */
    fun initAudiosAdapter(context: Context): AudiosRecyclerAdapter {
        if (audioAdapter == null) {
            audioAdapter = AudiosRecyclerAdapter(context, ProjectAudio.getDefaultAudios(true), this)
            audioAdapter!!.setStoreIsLocked(!isPro.value!!)
        }
        return audioAdapter!!
    }

    /**
     * Filter and aspect items are built on the thread that emits them and handed to the view on
     * the main thread.
     */
    private fun buildAspectRatioItem(aspectRatio: AspectRatio): AspectRatioAdapter.Item {
        return AspectRatioItemImpl(aspectRatio)
    }

    /**
     * The preview getter reads previewBitmap each time it is accessed, so every filter item shows
     * whatever preview bitmap currently exists.
     */
    private fun buildFilterItem(filter: Filter): FilterAdapter.Item {
        return object : FilterAdapter.Item {
            override val id: Long
                get() = filter.ordinal.toLong()
            override val name: String
                get() = filter.displayName
            override val preview: Bitmap?
                get() = previewBitmap
            override val shader: String
                get() = filter.shader
        }
    }

    /**
     * The renderer is created lazily and shared. buildPreviewBitmap pushes project and filter
     * parameters into it only if it already exists.
     */
    fun initRenderer(): PreviewTextureRender {
        if (textureRender == null) textureRender = PreviewTextureRender()
        return textureRender!!
    }

    /**
     * The input is snapped to a multiple of 8.3 and truncated. For 20, 20 % 8.3 = 3.4 ≤ 4.15, so
     * floor gives 16.6 → 16. For 13, 4.7 > 4.15, so ceil gives 16.6 → 16. The view is corrected
     * when the value moved, and the project is merged again only when the snapped position
     * changed.
     */
    fun setSpeed(speedPos: Int) {
        // snap the slider position to the nearest step of 8.3
        val pos: Int = if (speedPos % 8.3 <= 4.15) {
            8.3 * floor(speedPos / 8.3)
        } else {
            8.3 * ceil(speedPos / 8.3)
        }.toInt()
        if (speedPos != pos) {
            view?.setCorrectedSpeed(pos)
        }
        if (speedPosition != pos) {
            speedPosition = pos
            calcSpeedValue(speedPosition)
            // Speed changes the merged photo timing, so the merged file has to be rebuilt and not
            // reused.
            outputFileWasCreated = false
            buildProject()
        }
    }

    private fun calcSpeedValue(speedPosition: Int) {
        // The position is mapped back to a step index: 16 / 8.3 ≈ 1.93 rounds to 2, which gives
        // speed 1.33. Indexes above 12 leave the speed unchanged.
        when ((speedPosition / 8.3f).roundToInt()) {
            0 -> speed = 0.5f
            1 -> speed = 1f
            2 -> speed = 1.33f
            3 -> speed = 2f
            4 -> speed = 3f
            5 -> speed = 4f
            6 -> speed = 5f
            7 -> speed = 6f
            8 -> speed = 8f
            9 -> speed = 10f
            10 -> speed = 12f
            11 -> speed = 15f
            12 -> speed = 20f
        }
    }

    fun onVideoViewSizeChanged(width: Int, height: Int) {
        if (containerSizes == null) return
        if (containerSizes!![0] != width) containerSizes!![0] = width
        if (containerSizes!![1] != height) containerSizes!![1] = height
        view?.startPreviewRender(true)
    }

    /**
     * This stores the paths and sizes, loads the project, restores its saved filter, ratio, speed,
     * boomerang and audio into the view and adapter, and then starts the first build. File names
     * come from the id: projectId 7 gives output7.mp4 and output_effect7.mp4.
     */
    fun setInitParams(
        context: Context,
        fileDir: String,
        projectId: Long?,
        videoSizes: Set<String>?,
        containerSize: IntArray
    ) {
        this.fileDir = fileDir
        this.containerSizes = containerSize
        this.canLoop = OptionsSharedPreferences.getLoopOption(context)
        fileName = "output$projectId.mp4"
        outputFileName = "output_effect$projectId.mp4"
        if (videoSizes != null) {
            // Each entry is parsed as "W:H". For example, "1280:720" becomes [1280, 720].
            this.videoSizes = Array(videoSizes.size) { IntArray(2) }
            var i = 0
            for (size in videoSizes) {
                val values = size.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                this.videoSizes!![i][0] = values[0].toInt()
                this.videoSizes!![i][1] = values[1].toInt()
                i++
            }
            // The comparator subtracts the first area from the second, so the sort is descending
            // by area. A 1920×1080 entry comes before a 1280×720 entry.
            Arrays.sort(this.videoSizes!!) { first, second -> second[0] * second[1] - first[0] * first[1] }
        } else {
            // Without caller-supplied sizes, the list comes from the device codec's limits for
            // AVC.
            this.videoSizes = MediaCodecHelper.getMaxVideoQuality(MediaFormat.MIMETYPE_VIDEO_AVC)
        }
        var disposable: Disposable? = null
        // The subscription is not scheduled here, so it runs on whatever thread the DAO emits on.
        // The view and adapter calls below rely on that being usable for UI work.
        disposable = ProjectDao.getProjectById(projectId).subscribe({ project: Project ->
            this@EditorPresenter.project = project
            speedPosition = project.speed
            calcSpeedValue(speedPosition)
            view?.initMenuRecycler(this@EditorPresenter.project != null && this@EditorPresenter.project!!.type == ProjectItemsType.PHOTO)
            view?.initProjectSavedParams(
                this@EditorPresenter.project!!.filter!!.ordinal,
                this@EditorPresenter.project!!.aspectRatio!!.ordinal,
                this@EditorPresenter.project!!.speed,
                this@EditorPresenter.project!!.isBoomerang
            )
            audio = this@EditorPresenter.project!!.audio
            isBoomerang = this@EditorPresenter.project!!.isBoomerang
            val status: AudioStatus = audio!!.getStatus()
            if (status == AudioStatus.FREE || status == AudioStatus.PAID) {
                try {
                    // Bundled tracks are opened as raw resource descriptors. If the saved resource
                    // id no longer opens, the catch block looks the track up by name among the
                    // default audios.
                    audioFile = context.resources.openRawResourceFd(audio!!.res)
                } catch (e: Exception) {
                    // fall back to the default audio with the same name
                    val defaultAudio = ProjectAudio.getDefaultAudios(false)
                        .find { item -> item.name == audio?.name }
                    if (defaultAudio != null) {
                        this@EditorPresenter.project!!.audio = defaultAudio
                        audio = defaultAudio
                        audioFile = context.resources.openRawResourceFd(audio!!.res)
                        audioAdapter!!.selectItem(project.audio)
                    }
                }
            }
            if (status == AudioStatus.ADD) {
                // An imported track whose file has since been deleted falls back to no audio.
                // Otherwise the adapter shows the import and playback reads the file path, not a
                // descriptor.
                if (!File(audio!!.path).exists()) {
                    audio = ProjectAudio.none
                    audioFile = null
                } else {
                    audioFile = null
                    isAudioImported = true
                    audioAdapter!!.updateImportAudio(audio!!)
                }
            }
            // A previously imported track stays listed in the adapter even when a different track
            // is selected.
            val externalAudio = project.externalAudio
            if (externalAudio != null && File(externalAudio.path).exists()) {
                isAudioImported = true
                audioAdapter!!.updateImportAudio(externalAudio)
            }
            audioAdapter!!.selectItem(audio)
            buildProject()
            disposable?.dispose()
        }, { throwable: Throwable ->
            throwable.printStackTrace()
            // A failed load is reported, an error dialog is shown, and the menu is set up as a
            // non-photo project.
            FirebaseCrashlytics.getInstance().recordException(throwable)
            view?.context?.let { createErrorDialog(it, throwable) }
            view?.showDialog()
            view?.initMenuRecycler(false)
            disposable?.dispose()
        })
    }

    /**
     * This runs on the io thread from startBuilding. On first use it creates the preview, chooses
     * maxSizes, publishes the filter and ratio items and configures the renderer. On every call it
     * fits the preview into the container and positions the watermark.
     */
    private fun buildPreviewBitmap(
        filePath: String,
        maxWidth: Int,
        maxHeight: Int,
        cropParameters: CropParameters?
    ) {
        // The bitmap is built once per presenter. Later calls only push the current ratio and
        // filter into the renderer.
        if (previewBitmap == null) {
            if (project?.type == ProjectItemsType.VIDEO) {
                previewBitmap = VideoUtils.createVideoPreview(filePath, true, maxWidth, maxHeight)
            } else {
                previewBitmap = BitmapFactory.decodeFile(filePath)
                if (cropParameters != null) {
                    previewBitmap = BitmapTools.getCroppedBitmap(previewBitmap!!, cropParameters)
                }
            }
            // This takes the first size, largest first, that is not larger than the bitmap in both
            // dimensions. For a 1000×800 bitmap, 1920×1080 is skipped and 1280×720 is taken, which
            // gives maxSizes [720, 1280].
            for (size in videoSizes!!) {
                if (size[0] > (if (previewBitmap == null) 0 else previewBitmap!!.width)
                    && size[1] > (if (previewBitmap == null) 0 else previewBitmap!!.height)
                ) continue
                maxSizes[0] = size[0].coerceAtMost( size[1])
                maxSizes[1] = size[0].coerceAtLeast( size[1])
                break
            }
            // If no size matched, for example because the bitmap is null, the smallest size is
            // used.
            if (maxSizes[0] == 0 || maxSizes[1] == 0) {
                val smallestSize: IntArray = videoSizes!![videoSizes!!.size - 1]
                maxSizes[0] = smallestSize[0].coerceAtMost( smallestSize[1])
                maxSizes[1] = smallestSize[0].coerceAtLeast( smallestSize[1])
            }
            var filterDisposable: Disposable? = null
            // The list is delivered on the main thread. The landscape flag is true for both
            // landscape orientation types.
            filterDisposable = Observable.fromArray(*Filter.values()).map { filter: Filter ->
                buildFilterItem(
                    filter
                )
            }.toList().observeOn(AndroidSchedulers.mainThread()).subscribe({ items ->
                view?.setFilterItems(
                    items,
                    filter.ordinal,
                    project?.orientationType == OrientationType.ORIENTATION_LANDSCAPE_NORMAL || project?.orientationType == OrientationType.ORIENTATION_LANDSCAPE_INVERTED
                )
                filterDisposable?.dispose()
            }, { filterDisposable?.dispose() })
            var ratioDisposable: Disposable? = null
            ratioDisposable = Observable.fromArray(*AspectRatio.values())
                .map { aspectRatio: AspectRatio -> buildAspectRatioItem(aspectRatio) }
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe({ items ->
                    view?.setAspectItems(items, aspectRatio.ordinal)
                    ratioDisposable?.dispose()
                }, { ratioDisposable?.dispose() })
            if (textureRender != null) textureRender!!.setProjectParams(
                project!!.orientationType == OrientationType.ORIENTATION_LANDSCAPE_NORMAL || project!!.orientationType == OrientationType.ORIENTATION_LANDSCAPE_INVERTED,
                maxSizes[0],
                maxSizes[1],
                previewBitmap
            )
            if (textureRender != null) textureRender!!.setParams(
                aspectRatio.aspectX,
                aspectRatio.aspectY,
                filter.shader
            )
            var previewDisposable: Disposable? = null
            // The empty observable completes at once. The observeOn hop is there so that the
            // onComplete block runs setPreviewVisibility on the main thread.
            previewDisposable = Observable.empty<Any>().observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    previewDisposable?.dispose()
                }, OnPreviewBitmapErrorConsumer()) {
                    view?.setPreviewVisibility(android.view.View.VISIBLE)
                    previewDisposable?.dispose()
                }
        } else {
            if (textureRender != null) textureRender!!.setParams(
                aspectRatio.aspectX,
                aspectRatio.aspectY,
                filter.shader
            )
        }
        // Without a bitmap there is nothing to size, so the layout is not updated.
        if (previewBitmap == null) return

        val outWidth: Int
        val outHeight: Int
        val bitmapWidth: Int = previewBitmap!!.width
        val bitmapHeight: Int = previewBitmap!!.height
        // A bitmap larger than maxSizes is scaled to the shorter side, keeping its proportions.
        // For 1000×800 against [720, 1280], the result is 720×576.
        if (bitmapWidth > maxSizes[0] || bitmapHeight > maxSizes[1]) {
            val width = maxSizes[0].coerceAtMost( maxSizes[1])
            val height = width * previewBitmap!!.height / previewBitmap!!.width
            outWidth = width
            outHeight = height
        } else {
            outWidth = previewBitmap!!.width
            outHeight = previewBitmap!!.height
        }

        var width = outWidth
        var height = outHeight
        // A ratio of 0:0 keeps the bitmap's own proportions. Any other ratio reshapes width and
        // height through ImageUtils.
        if (aspectRatio.aspectX != 0 || aspectRatio.aspectY != 0) {
            val sizes: FloatArray =
                ImageUtils.calculateSizesWithAspectRatio(
                    outWidth,
                    outHeight,
                    aspectRatio.aspectX,
                    aspectRatio.aspectY
                )
            width = sizes[0].toInt()
            height = sizes[1].toInt()
        }
        // These are the width needed when filling the container height, and the height needed when
        // filling its width. For a 1080×1500 container and 720×576 content, fWidth is 1875 and
        // fHeight is 864.
        val fWidth = containerSizes!![1] * width / height.toFloat()
        val fHeight = containerSizes!![0] * height / width.toFloat()
        val size = IntArray(2)
        // If filling the height would overflow the width, the content fills the width and the
        // height is derived. Otherwise it fills the height and the width is derived. In both cases
        // the derived side goes through ImageUtils before it is used.
        if (fWidth.toInt() >= containerSizes!![0]) {
            size[0] = containerSizes!![0]
            size[1] = ImageUtils.correctedSize(
                ImageUtils.searchClosestRatioSize(
                    containerSizes!![0],
                    fHeight.toInt(),
                    width >= height
                )
            )
        } else {
            size[0] = ImageUtils.correctedSize(
                ImageUtils.searchClosestRatioSize(
                    containerSizes!![1],
                    fWidth.toInt(),
                    width < height
                )
            )
            size[1] = containerSizes!![1]
        }
        // The content is centred vertically. With 1500 and 864, paddingTop is 318 and the value
        // passed on is 1500 − 318 = 1182, the content's bottom edge.
        val paddingTop = if (containerSizes!![1] == size[1]) 0 else ((containerSizes!![1] - size[1]) / 2f).toInt()
        val paddingBottom = containerSizes!![1] - paddingTop
        var paddingRight = -1
        var watermarkBottom = -1
        if (watermarkBitmap != null) {
            // This value is the content's right edge: the container width minus the horizontal
            // margin. Subtracting the watermark width and right padding gives the value passed as
            // the watermark's right position.
            val paddingBitmap = containerSizes!![0] - if (containerSizes!![0] == size[0]) 0 else ((containerSizes!![0] - size[0]) / 2f).toInt()
            paddingRight = (paddingBitmap - watermarkResWidth - watermarkResRight).toInt()
            val paddingBitmapVertical = containerSizes!![1] - if (containerSizes!![1] == size[1]) 0 else ((containerSizes!![1] - size[1]) / 2f).toInt()
            watermarkBottom = (paddingBitmapVertical - watermarkResHeight - watermarkResBottom).toInt()
        }
        updatePreviewUI(paddingRight, watermarkBottom, size[0], paddingBottom)

        var updateDisposable: Disposable? = null
        // As above, the empty observable's onComplete runs on the main thread, where preview
        // rendering is restarted and the ratio-changed flag is consumed.
        updateDisposable = Observable.empty<Any>().observeOn(AndroidSchedulers.mainThread())
            .subscribe({ }, { throwable: Throwable? ->
                if (throwable != null) {
                    FirebaseCrashlytics.getInstance().recordException(throwable)
                    throwable.printStackTrace()
                }
                updateDisposable?.dispose()
            }) {
                view?.startPreviewRender(ratioChanged)
                ratioChanged = false
                updateDisposable?.dispose()
            }
    }

    private fun updatePreviewUI(
        watermarkRight: Int,
        watermarkBottom: Int,
        uiWidth: Int,
        bottomPosition: Int
    ) {
        // The caller is on an io thread, so the view updates are posted to the main looper.
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.post {
            // Before a merge exists the preview stays visible. Once a merged file exists, the
            // output video is shown instead.
            if (!outputFileWasCreated) view?.setPreviewVisibility(android.view.View.VISIBLE)
            view?.startPreviewRender(ratioChanged)
            view?.updateUiPositions(
                watermarkRight,
                watermarkBottom,
                uiWidth,
                bottomPosition
            )
            ratioChanged = false
        }
    }

    /**
     * This is the single entry point for every rebuild. It cancels pending debounced starts, stops
     * and disposes the current render, resets the controls, and continues in convertAudio. It does
     * nothing after clearAllData, because finalVideoBuilder is null then.
     */
    private fun buildProject() {
        if (project == null) {
            Throwable("project equal null!!!").printStackTrace()
            return
        }
        if (!outputFileWasCreated) view?.setCreateVideoProgress(0)
        startBuildHandler?.removeCallbacks(startBuildRunnable!!)
        if (finalVideoBuilder != null) {
            finalVideoBuilder!!.stop()
            clearBuildDisposable()
            view?.setPlayBtnVisibility(android.view.View.INVISIBLE)
            view?.changeLoopMsgVisibility(false)
            view?.setProgressVisibility(true)
            view?.setBuildProgress(0)
            convertAudio()
        }
    }

    /**
     * Bundled or absent-type audio goes straight to building. External audio, or a null audio,
     * goes through AudioConverter first, and the build resumes from onSuccess. If onFailure runs,
     * the presenter falls back to the original audio.
     */
    private fun convertAudio() {
        if (audio != null && !audio!!.isExternalAudio) {
            prepareStartBuilding()
            return
        }
        view?.setCreateVideoProgress(0)
        AudioConverter.convert(audio?.path, audio?.name, this)
        val context = view?.context
        if (context != null && AudioConverter.isConvertProgress) showToast(
            context,
            R.string.editor_screen_audio_convert_in_progress,
            Toast.LENGTH_LONG)
    }

    /**
     * This hides and stops the preview and then starts building, either now or after a 200 ms
     * delay.
     */
    private fun prepareStartBuilding() {
        val time = System.currentTimeMillis()
        val lastTime = time - lastChangesTime
        view?.stopPreview()
        view?.setPreviewVisibility(android.view.View.INVISIBLE)
        // debounce rapid changes before rebuilding
        if (lastChangesTime == 0L || lastTime >= 200) startBuilding() else if (startBuildHandler != null) startBuildHandler!!.postDelayed(
            startBuildRunnable!!,
            200)
        // The first call, or a call 200 ms or more after the previous one, builds at once. A call
        // 100 ms after the previous one is posted for 200 ms later. Because buildProject removes
        // pending posts, only the latest change builds.
        lastChangesTime = time
    }

    /**
     * Each build runs this chain: load items, make the preview, merge into fileName unless the
     * merge can be reused, then render into outputFileName. Results arrive on the main thread in
     * OnBuildSuccessConsumer or OnBuildErrorConsumer.
     */
    private fun startBuilding() {
        val outputFile = File(fileDir, fileName)
        val filePlusFilter = File(fileDir, outputFileName)
        val horizontal =
            project!!.orientationType == OrientationType.ORIENTATION_LANDSCAPE_NORMAL || project!!.orientationType == OrientationType.ORIENTATION_LANDSCAPE_INVERTED
        // The arguments false, -1, -1 are passed unchanged to the DAO query for this project's
        // items.
        val items = ProjectItemsDao.getAllProjectItems(project!!.id, false, -1, -1)
        val projectItems = items
            .observeOn(Schedulers.io()).subscribeOn(AndroidSchedulers.mainThread())
            .doOnSuccess(object : Consumer<ArrayList<ProjectItem>> {
                override fun accept(projectItems: ArrayList<ProjectItem>) {
                    itemsCount = projectItems.size
                    var first = true
                    // The preview is taken from the first item whose file exists and is not empty.
                    // The loop stops early only once an import has also been seen.
                    for (item in projectItems) {
                        if (!hasImports && item.isImport) hasImports = true
                        val file = item.file
                        if (first && file != null && file.exists() && file.length() > 0) {
                            try {
                                buildPreviewBitmap(
                                    item.filePath, -1, -1,
                                    item.cropParamObj
                                )
                            } catch (e: IllegalArgumentException) {
                                // If the stored crop makes the preview fail with
                                // IllegalArgumentException, the crop is cleared, the item is
                                // saved, and the preview is rebuilt without a crop.
                                previewBitmap = null
                                item.cropParam = ""
                                ProjectItemsDao.updateItem(item).subscribe()
                                buildPreviewBitmap(
                                    item.filePath, -1, -1,
                                    null
                                )
                            }
                            first = false
                        }
                        if (hasImports && !first) break
                    }
                }
            })
        val startBuildingCallback: Single<Pair<Float, Int>> = if (outputFileWasCreated) {
            // When a merge already exists, the stored loopParams are reused and no merge is run.
            projectItems.flatMap { Single.just(loopParams!!) }
        } else {
            clearMergeDisposable()
            // This shows merge progress until a value of at least 100 arrives.
            // onBackpressureLatest drops intermediate values that the UI cannot keep up with.
            mergeProgressDisposable = mergeProgressPublish
                .takeUntil(Predicate<Float> { progress -> progress >= 100f })
                .onBackpressureLatest().observeOn(AndroidSchedulers.mainThread())
                .doOnComplete { clearMergeDisposable() }
                .subscribe({ progress: Float ->
                    view?.setCreateVideoProgress(progress.toInt())
                }, {
                    if (mergeProgressDisposable != null) mergeProgressDisposable!!.dispose()
                })
            // Video items are merged as clips. Photo items also need the speed, output sizes,
            // orientation and boomerang flag. Both calls take the loop flag and LOOP_MIN_DURATION.
            if (project?.type == ProjectItemsType.VIDEO) {
                projectItems.flatMap { files: ArrayList<ProjectItem> ->
                    mergingVideoBuilder.buildVideoProject(
                        files,
                        outputFile,
                        canLoop,
                        LOOP_MIN_DURATION,
                        mergeProgressPublish
                    )
                }
            } else {
                projectItems.flatMap { files: ArrayList<ProjectItem> ->
                    mergingVideoBuilder.buildPhotoProject(
                        files, speed, outputFile,
                        videoSizes!!, horizontal, canLoop, LOOP_MIN_DURATION, isBoomerang,
                        mergeProgressPublish
                    )
                }
            }
        }
        val finalVideoSingle: Single<File> = startBuildingCallback.flatMap {
            // The render continues only while this build's subscription is still active. A
            // buildProject that ran in the meantime would have disposed it.
            if (buildProjectDisposable != null && !buildProjectDisposable!!.isDisposed) {
                loopParams = it
                outputFileWasCreated = true
                // Only photo projects pass their speed to the render. For video projects, -1 is
                // passed.
                val renderSpeed: Float =
                    if (project?.type == ProjectItemsType.PHOTO) speed else -1f
                // Pro users get no watermark. Other users get a watermark created fresh from
                // resources for each render.
                if (isPro.value!!) {
                    watermarkBitmap = null
                } else {
                    createWatermark()
                }
                val buildingProjectCallback: Single<File> =
                    finalVideoBuilder!!.buildFinalVideo(
                        outputFile, filePlusFilter, filter.shader, renderSpeed,
                        containerSizes!!,
                        aspectRatio,
                        audio!!.getStatus(), audioFile, convertedAudio,
                        watermarkBitmap, null, null,
                        watermarkResWidth, watermarkResHeight,
                        watermarkResRight, watermarkResBottom
                    )
                buildingProjectCallback
            } else {
                null
            }
        }
        // doFinally clears the converted audio and both subscriptions, whether the build
        // succeeded, failed or was disposed.
        buildProjectDisposable = finalVideoSingle
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                convertedAudio = null
                clearBuildDisposable()
                clearMergeDisposable()
            }
            .subscribe(OnBuildSuccessConsumer(), OnBuildErrorConsumer())
    }

    /**
     * This replays the last output only when a render has produced it and no build is running.
     */
    fun restartVideo() {
        if (outputFileWasCreated && (buildProjectDisposable == null || buildProjectDisposable!!.isDisposed)) view?.setOutputVideoFile(
            File(fileDir, outputFileName)
        )
    }

    /**
     * An IOException on close is only logged. The field is cleared either way.
     */
    private fun closeAudioFile() {
        try {
            audioFile?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        audioFile = null
    }

    private fun clearBuildDisposable() {
        if (buildProjectDisposable != null && !buildProjectDisposable!!.isDisposed) {
            buildProjectDisposable!!.dispose()
            buildProjectDisposable = null
        }
    }

    /**
     * The position is used as an ordinal into Filter.values(). Only the render step reruns,
     * because the merge is reused.
     */
    fun setFilter(position: Long) {
        filter = Filter.values()[position.toInt()]
        buildProject()
    }

    fun setAspectRatio(id: Long) {
        aspectRatio = AspectRatio.values()[id.toInt()]
        // The flag makes the next preview render restart with the renderer, and is then reset.
        ratioChanged = true
        buildProject()
    }

    override fun onDestroy() {
        clearAllData()
        super.onDestroy()
    }

    /**
     * This releases everything the presenter holds. It runs from onDestroy and closeActivity, so
     * it can run twice. It deletes both working files and nulls the builder, renderer, handler and
     * adapter.
     */
    private fun clearAllData() {
        view?.clearFilterAdapter()
        clearMergeDisposable()
        AudioConverter.onDestroy(context)
        // This runs while the project and builder still exist, because removeImportedAudio goes
        // through applyAudio and buildProject.
        removeImportedAudio()
        if (previewBitmap != null && !previewBitmap!!.isRecycled) {
            previewBitmap!!.recycle()
            previewBitmap = null
        }
        if (watermarkBitmap != null && !watermarkBitmap!!.isRecycled) {
            watermarkBitmap!!.recycle()
            watermarkBitmap = null
        }
        if (textureRender != null) textureRender!!.clearData()
        textureRender = null
        if (finalVideoBuilder != null) finalVideoBuilder!!.stop()
        finalVideoBuilder = null
        clearBuildDisposable()
        FileTools.deleteFile(fileDir, fileName)
        FileTools.deleteFile(fileDir, outputFileName)
        project = null
        if (buildProjectDisposable != null) buildProjectDisposable!!.dispose()
        previewBitmap = null
        closeAudioFile()
        startBuildHandler?.removeCallbacks(startBuildRunnable!!)
        startBuildHandler = null
        startBuildRunnable = null
        audioAdapter = null
    }

    override fun onStop() {
        super.onStop()
        // Nothing is saved unless at least one setting differs from the project. Audio is compared
        // by identity, not equality.
        if (project == null || speedPosition == project!!.speed && filter == project!!.filter && aspectRatio == project!!.aspectRatio && audio === project!!.audio && isBoomerang == project!!.isBoomerang) return
        if (project != null) project!!.filter = filter
        if (project != null) project!!.aspectRatio = aspectRatio
        if (project != null) project!!.speed = speedPosition
        if (project != null) project!!.audio = audio
        if (project != null) project!!.isBoomerang = isBoomerang
        var updateDisposable: Disposable? = null
        // The changed settings are saved without a scheduler, and the result is ignored apart from
        // disposal.
        updateDisposable = ProjectDao.updateProject(project!!).subscribe({
            if (updateDisposable != null) updateDisposable!!.dispose()
        }, { // onError
            if (updateDisposable != null) updateDisposable!!.dispose()
        })
    }

    fun setSpeedVisibility() {
        if (project != null) view?.setSpeedVisibility(project!!.type == ProjectItemsType.PHOTO)
    }

    /**
     * The name is made of the app name, the project name and the current time in milliseconds.
     */
    fun getFilenameForSaving(): String {
        return "${context.getString(R.string.app_name)} ${project?.name} ${System.currentTimeMillis()}"
    }

    /**
     * Sharing is blocked only for PAID audio when the user is not pro.
     */
    fun checkShareEnabled(): Boolean {
        return if (audio != null && audio!!.getStatus() == AudioStatus.PAID) isPro.value!! else true
    }

    /**
     * Free, paid or already-imported tracks open the player. An ADD item asks a locked user to
     * unlock through a dialog, and asks an unlocked user for storage permission. Any other item is
     * applied directly.
     */
    override fun audioSelected(audio: ProjectAudio) {
        val status: AudioStatus = audio.getStatus()
        val isShare = status == AudioStatus.FREE || status == AudioStatus.PAID || status == AudioStatus.ADD && isAudioImported
        if (isShare) view?.openAudioPlayer(audio) else if (status == AudioStatus.ADD && checkStoreIsLock()) {
            val context = view?.context
            if (context != null) createAudioImportDialog(context)
            view?.showDialog()
        } else if (status == AudioStatus.ADD) {
            val context = view?.context
            if (context != null) checkPermission(
                context,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            )
        } else {
            applyAudio(audio)
        }
    }

    /**
     * Passing the same instance or null does nothing. Otherwise the previous descriptor is closed,
     * the new source is set, and an ADD item is recorded as the project's external audio before
     * rebuilding.
     */
    fun applyAudio(audio: ProjectAudio?) {
        if (audio == null || this.audio === audio) return
        val status = audio.getStatus()
        this.audio = audio
        closeAudioFile()
        if (status == AudioStatus.FREE || status == AudioStatus.PAID) {
            audioFile = view?.getRawResource(audio.res)
        } else if (status == AudioStatus.ADD) {
            audioFile = null
            isAudioImported = true
            if (audioAdapter != null) audioAdapter!!.updateImportAudio(audio)
            if (project != null) project!!.externalAudio = audio
        } else {
            audioFile = null
        }
        if (audioAdapter != null) audioAdapter!!.setItemSelected(audio)
        buildProject()
    }

    /**
     * This falls back to the original audio and resets the adapter's import slot to the ADD
     * placeholder.
     */
    fun removeImportedAudio() {
        isAudioImported = false
        applyAudio(ProjectAudio.original)
        if (project != null) project!!.externalAudio = null
        if (audioAdapter != null) audioAdapter!!.updateImportAudio(ProjectAudio.add)
    }

    // DIALOGS
    fun createStoreDialog(context: Context) {
        // Each dialog builder replaces dialogManager with a new instance. The message's
        // name_of_song placeholder is replaced with the current track name.
        dialogManager = DialogManager()
        if (dialogManager != null) dialogManager?.createDialog(
            context,
            DialogType.STORE,
            this,
            context.getString(R.string.editor_screen_store_dialog_title_text),
            EmojiHelper.getEmojiByUnicode(0x1F3B5)
                    + context.getString(R.string.editor_screen_store_dialog_msg_text)
                .replace(
                    "name_of_song",
                    audio!!.name,
                    false
                )
                    + EmojiHelper.getEmojiByUnicode(0x1F483),
            R.string.editor_screen_store_dialog_positive_btn_text,
            R.string.dialog_btn_cancel_text, -1
        )
    }

    fun createImportsDialog(context: Context) {
        dialogManager = DialogManager()
        if (dialogManager != null) dialogManager?.createDialog(
            context,
            DialogType.IMPORTS,
            this,
            context.getString(R.string.editor_screen_import_photo_dialog_title),
            context.getString(R.string.editor_screen_import_dialog_msg),
            R.string.editor_screen_import_dialog_positive_btn,
            R.string.dialog_btn_cancel_text, -1
        )
    }

    fun createShareAudioImportDialog(context: Context) {
        dialogManager = DialogManager()
        if (dialogManager != null) dialogManager!!.createDialog(
            context,
            DialogType.IMPORTS,
            this,
            context.getString(R.string.editor_screen_share_import_music_dialog_title),
            context.getString(R.string.editor_screen_import_dialog_msg),
            R.string.editor_screen_import_dialog_positive_btn,
            R.string.dialog_btn_cancel_text, -1
        )
    }

    private fun createAudioImportDialog(context: Context) {
        dialogManager = DialogManager()
        if (dialogManager != null) dialogManager?.createDialog(
            context,
            DialogType.IMPORTS,
            this,
            context.getString(R.string.editor_screen_import_music_dialog_title),
            context.getString(R.string.editor_screen_import_music_dialog_msg),
            R.string.editor_screen_import_dialog_positive_btn,
            R.string.dialog_btn_cancel_text, -1
        )
    }

    /**
     * A throwable whose message is exactly "Music error" gets the music-import dialog. Every other
     * throwable gets the build-error dialog.
     */
    private fun createErrorDialog(context: Context, throwable: Throwable) {
        val title: Int
        val msg: Int
        if (throwable.message != null && throwable.message == "Music error") {
            title = R.string.editor_screen_import_music_error_dialog_title
            msg = R.string.editor_screen_import_music_error_dialog_msg
        } else {
            title = R.string.editor_screen_video_build_error_dialog_title
            msg = R.string.editor_screen_video_build_error_dialog_msg
        }
        dialogManager = DialogManager()
        if (dialogManager != null) dialogManager?.createDialog(
            context,
            DialogType.ERROR,
            this,
            context.getString(title),
            context.getString(msg), -1,
            R.string.dialog_btn_ok_text, -1
        )
    }

    /**
     * Both STORE and IMPORTS dialogs open the store activity with the store request code.
     */
    override fun positiveClicked(context: Context, type: DialogType) {
        super.positiveClicked(context, type)
        if (type == DialogType.STORE || type == DialogType.IMPORTS) {
            val intent = StoreActivity.newIntent(context)
            view?.baseViewStartActivity(intent, StoreActivity.REQUEST_CODE_FOR_OPEN_STORE)
        }
    }

    override fun negativeClicked(context: Context, type: DialogType) {
        // This drops the imported audio for any dialog of type ERROR.
        if (type == DialogType.ERROR) removeImportedAudio()
    }

    /**
     * This runs after returning from the store. A changed status marks the result as changed,
     * removes the watermark, and stores the new status for the next comparison.
     */
    fun checkChangesAfterStore() {
        var storeCheckingDisposable: Disposable? = null
        storeCheckingDisposable = StoreManager.checkStoreIsUnlocked()
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ status: StoreStatus ->
                isPro.value = status != StoreStatus.LOCK || AppStore.refTrailActivated
                LastProjectLog.isAvailableLastProStatus = isPro.value
                LastProjectLog.timeLastChecking = Date().time
                if (status != storeStatus) {
                    storeStatusChanged = true
                    if (watermarkBitmap != null) {
                        watermarkBitmap!!.recycle()
                        watermarkBitmap = null
                    }
                    view?.setWatermarkVisibility(android.view.View.GONE)
                    storeStatus = status
                    if (storeCheckingDisposable != null) storeCheckingDisposable!!.dispose()
                }
            }
            ) { storeCheckingDisposable?.dispose() }
    }

    fun checkStoreIsLock(): Boolean {
        return !isPro.value!!
    }

    /**
     * onStop runs first so that the settings are saved before clearAllData drops the project.
     */
    fun closeActivity() {
        onStop()
        clearAllData()
        view?.closeActivityForResult(if (storeStatusChanged) Activity.RESULT_OK else Activity.RESULT_CANCELED, null)
    }

    /**
     * With looping on, the loop dialog is needed when the merge looped more than once. With
     * looping off, it is needed when the duration is below 5.
     */
    fun checkVideoNeedLooping(): Boolean {
        return if (canLoop) {
            loopParams!!.second!! > 1
        } else {
            loopParams!!.first!! < 5
        }
    }

    /**
     * Any open dialog is dismissed first. The loop variant puts the loop count into the title's
     * "number" placeholder. The short-video variant puts the duration, with one decimal, into the
     * message's "time" placeholder.
     */
    fun createLoopDialog(context: Context) {
        if (dialogManager != null) dismissDialog()
        dialogManager = DialogManager()
        val type: DialogType
        val title: String
        val msg: String
        if (canLoop) {
            type = DialogType.LOOP_TIMES
            title = context.getString(R.string.editor_screen_loop_times_dialog_title).replace(
                "number",
                loopParams!!.second.toString(),
                false
            )
            msg = context.getString(R.string.editor_screen_loop_times_dialog_msg)
        } else {
            type = DialogType.SHORT_VIDEO
            title = context.getString(R.string.editor_screen_short_video_dialog_title)
            msg = context.getString(R.string.editor_screen_short_video_dialog_msg).replace(
                "time",
                String.format(
                    Locale.getDefault(),
                    "%.1f",
                    loopParams!!.first
                ),
                false
            )
        }

        if (dialogManager != null) dialogManager?.createDialog(
            context,
            type,
            this,
            title,
            msg,
            R.string.dialog_btn_ok_text, -1, -1
        )
    }

    fun showStoreByPlay(): Boolean {
        // The counter is incremented on every call. The store is offered only on calls 6, 12 and
        // so on, and only for locked users.
        startPlayCount++
        return checkStoreIsLock() && startPlayCount % 6 == 0
    }

    /**
     * Boomerang changes the photo merge, so an unchanged value is ignored and any change forces a
     * new merge.
     */
    fun setIsBoomerang(boomerang: Boolean) {
        if (isBoomerang == boomerang) return
        isBoomerang = boomerang
        outputFileWasCreated = false
        buildProject()
    }

    fun hasAudioImport(): Boolean {
        return if (isAudioImported && audio?.getStatus() == AudioStatus.ADD) true else false
    }

    /**
     * This loads the watermark bitmap and its size and padding from resources. The render and the
     * preview layout both use these values.
     */
    fun createWatermark() {
        watermarkBitmap = BitmapTools.getBitmapFromDrawable(
            AppCompatResources.getDrawable(
                context,
                R.drawable.img_base_watermark
            )
        )
        watermarkResWidth = context.resources.getDimension(R.dimen.editor_screen_watermark_width)
        watermarkResHeight = context.resources.getDimension(R.dimen.editor_screen_watermark_height)
        watermarkResRight = context.resources.getDimension(R.dimen.editor_screen_watermark_padding_right)
        watermarkResBottom = context.resources.getDimension(R.dimen.editor_screen_watermark_padding_bottom)
    }

    /**
     * The converted file path is kept for the render. Building then continues through the same
     * debounce as every other change.
     */
    override fun onSuccess(file: File) {
        convertedAudio = file.path
        view?.setCreateVideoProgress(100)
        prepareStartBuilding()
    }

    override fun onProgress(progress: Int) {
        view?.setCreateVideoProgress(progress)
    }

    /**
     * A failed conversion falls back to the original audio, which starts another build through
     * applyAudio.
     */
    override fun onFailure(error: Exception) {
        view?.setCreateVideoProgress(100)
        view?.showToast(
            R.string.editor_screen_audio_convert_error,
            Toast.LENGTH_SHORT
        )
        error.printStackTrace()
        applyAudio(ProjectAudio.original)
    }

    /**
     * This is the screen contract. Most calls are made from the main thread, or posted to it,
     * apart from the project-load callbacks in setInitParams.
     */
    interface View : BaseActivityPresenter.View {
        fun setCorrectedSpeed(speed: Int)
        fun stopPreview()
        fun initProjectSavedParams(filter: Int, aspect: Int, speed: Int, isBoomerang: Boolean)
        fun setFilterItems(items: List<FilterAdapter.Item>, selectedItem: Int, isHorizontal: Boolean)
        fun setAspectItems(items: List<AspectRatioAdapter.Item>, selectedItem: Int)
        fun startPreviewRender(withRenderer: Boolean)
        fun updateUiPositions(
            watermarkMarginRight: Int,
            watermarkMarginBottom: Int,
            width: Int,
            bottomPosition: Int
        )

        fun setSpeedVisibility(isPhoto: Boolean)
        fun setPreviewVisibility(visibility: Int)
        fun initWatermarkAnimation()
        fun setPlayBtnVisibility(visibility: Int)
        fun setLoopMsgText(canLoop: Boolean, duration: String, times: String)
        fun changeLoopMsgVisibility(isVisible: Boolean)
        fun setBuildProgress(progress: Int)
        fun setOutputVideoFile(file: File)
        fun setProgressVisibility(isVisible: Boolean)
        fun initMenuRecycler(isPhotoProject: Boolean)
        val context: Context?
        fun setCreateVideoProgress(progress: Int)
        fun getRawResource(res: Int): AssetFileDescriptor?
        fun openAudioPlayer(audio: ProjectAudio)
        fun setWatermarkVisibility(visibility: Int)
        fun showDialog()
        fun clearFilterAdapter()
    }

    ///// Consumers
    private inner class OnPreviewBitmapErrorConsumer : Consumer<Throwable> {
        /**
         * Errors from the preview-visibility hop are logged and reported, with no further
         * handling.
         */
        override fun accept(throwable: Throwable?) {
            if (throwable != null) {
                FirebaseCrashlytics.getInstance().recordException(throwable)
                throwable.printStackTrace()
            }
        }
    }

    private inner class OnBuildSuccessConsumer : Consumer<File> {
        /**
         * This shows the loop duration and count, completes the progress bar, and hands over the
         * final file. preloadFinish is set only the first time.
         */
        override fun accept(file: File) {
            view?.setLoopMsgText(
                canLoop,
                String.format(Locale.getDefault(), "%.1f", loopParams!!.first),
                loopParams!!.second.toString()
            )
            view?.setBuildProgress(maxProgress)
            view?.setOutputVideoFile(file)
            if (preloadFinish.value == null) preloadFinish.data = true
            if (buildProjectDisposable != null) buildProjectDisposable!!.dispose()
        }
    }

    private inner class OnBuildErrorConsumer : Consumer<Throwable> {
        /**
         * The error is reported and an error dialog is shown. The loop message still comes from
         * the last loopParams, and the progress bar is filled so that it does not stay partway.
         */
        override fun accept(throwable: Throwable) {
            throwable.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(throwable)
            val context = view?.context
            if (context != null) createErrorDialog(context, throwable)
            view?.showDialog()
            view?.setLoopMsgText(
                canLoop,
                String.format(Locale.getDefault(), "%.1f", loopParams!!.first),
                loopParams!!.second.toString()
            )
            view?.setBuildProgress(maxProgress)
            if (buildProjectDisposable != null) buildProjectDisposable!!.dispose()
        }
    }

    companion object {
        /**
         * This is passed unchanged to both merge calls as their minimum loop duration.
         */
        private const val LOOP_MIN_DURATION = 5000000
    }
}
