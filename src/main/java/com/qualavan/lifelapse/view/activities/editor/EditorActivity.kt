/*
 * Runs the video editor screen. It shows a live preview texture, plays the rendered output in a
 * VideoView, and passes every menu, filter, aspect, speed, boomerang, audio, store and export
 * action to the presenter, which answers through the EditorPresenter.View overrides. Setup is
 * split in two. onCreate wires the adapters and listeners, and the first global layout of the
 * VideoView hands its measured size and the project id to presenter.setInitParams. Two shared
 * flags control state: inNotPauseProcess blocks play taps while the pause icon fades, and
 * uiIsNotReady tells restartUi whether the preview and video must be rebuilt after a pause or
 * stop. The watermark's visibility and looping animation follow the presenter's pro state and
 * store lock.
 */
package com.qualavan.lifelapse.view.activities.editor

import android.Manifest
import android.animation.Animator
import android.animation.TimeInterpolator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.graphics.drawable.Animatable2
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.StrictMode
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.base.mvp.BaseMvpActivity
import com.qualavan.lifelapse.model.entities.ProjectAudio
import com.qualavan.lifelapse.model.managers.StoreManager
import com.qualavan.lifelapse.model.store.files.MediaFiles
import com.qualavan.lifelapse.model.store.sp.LastProjectLog
import com.qualavan.lifelapse.model.store.sp.VideoQualitySharedPreferences
import com.qualavan.lifelapse.tools.ext.safeClick
import com.qualavan.lifelapse.tools.heavy_tools.EmojiHelper
import com.qualavan.lifelapse.view.activities.photoeditor.showTips
import com.qualavan.lifelapse.view.activities.store.StoreActivity
import com.qualavan.lifelapse.view.adapters.AspectRatioAdapter
import com.qualavan.lifelapse.view.adapters.EditorMenuAdapter
import com.qualavan.lifelapse.view.adapters.FilterAdapter
import com.qualavan.lifelapse.view.widgets.AudioPlayerView
import com.qualavan.lifelapse.view.widgets.CirclePercentProgress
import com.qualavan.lifelapse.view.widgets.PreviewTextureView

import io.reactivex.disposables.CompositeDisposable

import java.io.File

/**
 * Acts as the presenter's view and as the one-shot layout listener of the VideoView; all widgets
 * are looked up by id on each use rather than cached.
 */
class EditorActivity: BaseMvpActivity<EditorPresenter>(), ViewTreeObserver.OnGlobalLayoutListener, EditorPresenter.View {
    /**
     * Created in onCreate and filled later by setFilterItems. It is nullable, so presenter
     * callbacks that arrive before creation are ignored.
     */
    private var filterAdapter: FilterAdapter? = null
    private var aspectRatioAdapter: AspectRatioAdapter? = null

    /**
     * Only one of the two drawables is captured, chosen by SDK level in initWatermarkAnimation;
     * the other stays null, so start and stop calls on it do nothing.
     */
    var animatedCompatDrawable: AnimatedVectorDrawableCompat? = null
    var animatedDrawable: AnimatedVectorDrawable? = null

    /**
     * Each callback restarts its drawable after a short delay, so the watermark animation loops
     * until the callback is unregistered in stopWatermarkAnimation.
     */
    private var animationCallback: Animatable2.AnimationCallback? = null
    private var animationCompatCallback: Animatable2Compat.AnimationCallback? = null

    private val compositeDisposable = CompositeDisposable()
    /**
     * Set true by onPause and onStop, and false by onResume and restartUi. Because onStart runs
     * restartUi before onResume, only a return from a stop rebuilds the preview; a pause alone is
     * just cleared by onResume.
     */
    private var uiIsNotReady = false
    /**
     * Pixel offset the audio player slides by when shown or hidden, read from resources in
     * onCreate.
     */
    private var audioPlayerTransition = 0

    private val onEditorMenuSelectListener = object : EditorMenuAdapter.OnEditorMenuSelectListener {

        // Reads the LiveData value with !!, so it throws if the presenter has not set isPro before
        // the menu adapter asks.
        override fun isPro() = presenter.isPro.value!!

        // Menu positions: filter, music, aspect ratio, boomerang, speed
        override fun changeSelectedItem(position: Int) {
            // Positions 0 to 2 share the listFilter RecyclerView and only swap its adapter. The
            // audio adapter is requested from the presenter on every selection. Positions 3 and 4
            // hide the list and show their own panels; other positions do nothing.
            when (position) {
                0 -> {
                    showList()
                    val listView = findViewById<RecyclerView>(R.id.listFilter)
                    listView.adapter = filterAdapter
                }
                1 -> {
                    showList()
                    val listView = findViewById<RecyclerView>(R.id.listFilter)
                    listView.adapter = presenter.initAudiosAdapter(this@EditorActivity)
                }
                2 -> {
                    showList()
                    val listView = findViewById<RecyclerView>(R.id.listFilter)
                    listView.adapter = aspectRatioAdapter
                }
                3 -> {
                    setBoomerangVisibility()
                }
                4 -> {
                    presenter.setSpeedVisibility()
                }
            }
        }
    }

    /**
     * False only while the pause-icon fade from pauseVideo runs, so playClicked ignores taps until
     * the fade ends. Completion, readiness and the end of the fade all set it back to true.
     */
    private var inNotPauseProcess = true
    /**
     * Main-thread handler used only to post the delayed restarts of the watermark animation.
     */
    val animatedHandler = Handler(Looper.getMainLooper())

    override val context: Context? get() = this

    override fun onCreate(savedInstanceState: Bundle?) {
        // Installs a VM policy built with no detections enabled. This replaces any earlier one and
        // runs before super.onCreate.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_editor)

        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        // The bar's maximum must be set before setBuildProgress writes progress values against it.
        progressBar.max = presenter.maxProgress
        presenter.checkStoreIsUnlock()

        filterAdapter = FilterAdapter()
        filterAdapter?.setListener(object : FilterAdapter.Listener {
            override fun changeSelectedItem(position: Long) {
                presenter.setFilter(position)
            }
        })

        val context = this
        aspectRatioAdapter = AspectRatioAdapter(context)
        aspectRatioAdapter?.setListener { item -> presenter.setAspectRatio(item) }

        // Runs on each pro-state change. It first refreshes the filter and menu adapters, which
        // show pro state through isPro(). When not pro, it builds the watermark and prepares its
        // animation before the final setWatermarkVisibility(VISIBLE), so startWatermarkAnimation
        // finds a drawable and callback. When pro, it frees the bitmap and hides the watermark;
        // the second GONE call then does nothing, because setWatermarkVisibility acts only on a
        // change.
        presenter.isPro.observe(this, object : Observer<Boolean> {
            override fun onChanged(it: Boolean) {
                    filterAdapter?.notifyDataSetChanged()
                    val listMenu = findViewById<RecyclerView>(R.id.listEditorScreenMenu)
                    listMenu?.adapter?.notifyDataSetChanged()

                    if (!it) {
                        presenter.createWatermark()
                        initWatermarkAnimation()
                    } else {
                        presenter.watermarkBitmap?.recycle()
                        presenter.watermarkBitmap = null
                        setWatermarkVisibility(View.GONE)
                    }

                    presenter.audioAdapter?.setStoreIsLocked(!it)
                    setWatermarkVisibility(if (!it) View.VISIBLE else View.GONE)
                }
            })

        findViewById<RecyclerView>(R.id.listFilter)?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // The filter list starts out showing the audio adapter until a menu item swaps it.
        findViewById<RecyclerView>(R.id.listFilter)?.adapter = presenter.initAudiosAdapter(context)

        findViewById<RecyclerView>(R.id.listEditorScreenMenu)?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        // Forwards the preview size to the presenter on every layout change, including passes
        // where the size did not change.
        findViewById<PreviewTextureView>(R.id.editorScreenPreviewImage)?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                presenter.onVideoViewSizeChanged(view.width, view.height)
            }
        })

        // When playback finishes, the screen returns to the paused, ready-to-play state at the
        // first frame.
        findViewById<VideoView>(R.id.videoView)?.setOnCompletionListener {
            moveVideoToStart()
        }

        findViewById<SeekBar>(R.id.editorSpeedSeekbar)?.thumb = resources.getDrawable(R.drawable.ic_knob, null)
        findViewById<SeekBar>(R.id.editorSpeedSeekbar)?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            // Speed is sent to the presenter only when the drag ends, not on each progress step.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                presenter.setSpeed(seekBar.progress)
            }
        })

        // Appends a different emoji code point depending on whether the SDK is at least N.
        findViewById<TextView>(R.id.editorSpeedVideoProject).text =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                getString(R.string.editor_screen_video_project_msg) + EmojiHelper.getEmojiByUnicode(0x1F917)
            } else {
                getString(R.string.editor_screen_video_project_msg) + EmojiHelper.getEmojiByUnicode(0x1F60A)
            }
        findViewById<PreviewTextureView>(R.id.editorScreenPreviewImage).setRenderer(presenter.initRenderer())
        // onGlobalLayout removes this listener after its first call, so setInitParams receives the
        // VideoView size only once.
        findViewById<VideoView>(R.id.videoView).viewTreeObserver.addOnGlobalLayoutListener(this)

        if (StoreManager.checkStoreIsFree()) {
            findViewById<ImageView>(R.id.editorScreenStoreImage).visibility = View.GONE
        }
        // The settings icon is always hidden here, while the store icon is hidden only when the
        // store is free.
        findViewById<ImageView>(R.id.editorScreenSettingImage).visibility = View.GONE

        // Every player action except onStartPlaying slides the player out. onStartPlaying pauses
        // the video so that audio and video do not play together.
        findViewById<AudioPlayerView>(R.id.editorScreenAudioPlayer)?.setListener(
            object : AudioPlayerView.OnAudioPlayerActionsListener {

                override fun onRemove() {
                    animateAudioPlayerShowing(false)
                    presenter.removeImportedAudio()
                }

                override fun onSelected(audio: ProjectAudio) {
                    animateAudioPlayerShowing(false)
                    presenter.applyAudio(audio)
                }

                override fun onError() {
                    animateAudioPlayerShowing(false)
                    showToast(R.string.editor_screen_load_audio_error, Toast.LENGTH_SHORT)
                }

                override fun onClose() {
                    animateAudioPlayerShowing(false)
                }

                override fun onStartPlaying() {
                    pauseVideo()
                }
            }
        )

        audioPlayerTransition = resources.getDimensionPixelSize(R.dimen.editor_screen_player_transition)

        // Each click binding is tied to compositeDisposable, which onDestroy disposes. The
        // watermark tap opens the store just like the store icon.
        findViewById<ImageView>(R.id.buttonExport)?.safeClick(compositeDisposable) { onExportClicked() }
        findViewById<View>(R.id.editorScreenPauseView)?.safeClick(compositeDisposable) { pauseVideo() }
        findViewById<ImageView>(R.id.videoEditorScreenPlayBtn)?.safeClick(compositeDisposable) { playClicked() }
        findViewById<TextView>(R.id.editorScreenLoopMsg)?.safeClick(compositeDisposable) { loopMsgClicked() }
        findViewById<ImageView>(R.id.editorScreenCloseImage)?.safeClick(compositeDisposable) { closeImageClicked() }
        findViewById<ImageView>(R.id.editorScreenStoreImage)?.safeClick(compositeDisposable) { storeImageClicked() }
        findViewById<ImageView>(R.id.editorScreenWatermarkImage)?.safeClick(compositeDisposable) { storeImageClicked() }

        // Tips are shown on every change of preloadFinish, whatever its value.
        presenter.preloadFinish.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean) { showTips() }
        })
    }

    /**
     * Restores the ready-to-play state like setVideoIsReadyToPlay, but leaves the VideoView and
     * progress bar visibility untouched. The seek to 1 ms keeps currentPosition below the 10 ms
     * store check in playClicked.
     */
    private fun moveVideoToStart() {
        inNotPauseProcess = true
        setPlayBtnVisibility(View.VISIBLE)
        findViewById<PreviewTextureView>(R.id.editorScreenPreviewImage)?.visibility = View.VISIBLE

        changeWatermarkVisibility(View.VISIBLE)
        changeLoopMsgVisibility(true)

        findViewById<VideoView>(R.id.videoView)?.seekTo(1)
    }

    /**
     * The menu adapter receives the display width in pixels.
     */
    override fun initMenuRecycler(isPhotoProject: Boolean) {
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val width = size.x

        val listView = findViewById<RecyclerView>(R.id.listEditorScreenMenu)
        listView?.adapter = EditorMenuAdapter(this, isPhotoProject, width, onEditorMenuSelectListener)
    }

    /**
     * Records whether the watermark was showing before any check, so the flag is written even when
     * export stops early. A duration of -1 means the VideoView has no prepared media, so nothing
     * happens. Otherwise there are three outcomes: a store dialog when sharing is disabled; the
     * audio-import dialog or the store when the store is locked; or direct sharing.
     */
    private fun onExportClicked() {
        LastProjectLog.isWaterMarkApplied = findViewById<ImageView>(R.id.editorScreenWatermarkImage).visibility == View.VISIBLE
        if (findViewById<VideoView>(R.id.videoView).duration == -1) return

        if (!presenter.checkShareEnabled()) {
            presenter.createStoreDialog(this)
            if (isActivityRunning) {
                presenter.showDialog()
            }
        } else if (presenter.checkStoreIsLock()) {
            if (presenter.hasAudioImport()) {
                presenter.createShareAudioImportDialog(this)
                showDialog()
            } else {
                // If the user cancels out of the store opened with this code, onActivityResult
                // still shares the file.
                openStoreActivityForResult(REQUEST_OPEN_STORE_BEFORE_EXPORT)
            }
        } else {
            shareFile(presenter.getFilePath(), "video/*", presenter.getFilenameForSaving())
        }
    }

    /**
     * Acts only while the video is playing. It shows the pause icon and fades it out over 800 ms,
     * then swaps in the play icon at full alpha. inNotPauseProcess stays false for the fade.
     */
    private fun pauseVideo() {
        if (findViewById<VideoView>(R.id.videoView).isPlaying) {
            findViewById<VideoView>(R.id.videoView).pause()
            findViewById<ImageView>(R.id.videoEditorScreenPlayBtn)?.setImageDrawable(null)
            findViewById<ImageView>(R.id.videoEditorScreenPlayBtn)?.setImageResource(R.drawable.img_pause)
            setPlayBtnVisibility(View.VISIBLE)

            // Sets the watermark view directly, without the store-lock check or the animation
            // start in setWatermarkVisibility.
            findViewById<ImageView>(R.id.editorScreenWatermarkImage).visibility = View.VISIBLE
            inNotPauseProcess = false

            findViewById<ImageView>(R.id.videoEditorScreenPlayBtn).animate()
                .alpha(0f)
                .setDuration(800)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animator: Animator) {}

                    override fun onAnimationEnd(animator: Animator) {
                        findViewById<ImageView>(R.id.videoEditorScreenPlayBtn).setImageDrawable(null)
                        findViewById<ImageView>(R.id.videoEditorScreenPlayBtn).setImageResource(R.drawable.img_play)
                        findViewById<ImageView>(R.id.videoEditorScreenPlayBtn).alpha = 1f
                        findViewById<ImageView>(R.id.videoEditorScreenPlayBtn).clearAnimation()
                        inNotPauseProcess = true
                    }

                    override fun onAnimationCancel(animator: Animator) {}
                    override fun onAnimationStart(animator: Animator) {}
                }).start()
        }
    }

    /**
     * Only builds the looping callback and captures the drawable; registration and start happen in
     * startWatermarkAnimation. SDK M and below use the compat drawable with a 70 ms gap between
     * runs; newer SDKs use the platform drawable with 35 ms. If the image's drawable is not of the
     * expected type, nothing is captured and the watermark stays still.
     */
    override fun initWatermarkAnimation() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            animationCompatCallback = object : Animatable2Compat.AnimationCallback() {
                override fun onAnimationEnd(drawable: Drawable?) {
                    animatedHandler.postDelayed({ animatedCompatDrawable?.start() }, 70)
                }
            }
            if (findViewById<ImageView>(R.id.editorScreenWatermarkImage)?.drawable is AnimatedVectorDrawableCompat) {
                animatedCompatDrawable = findViewById<ImageView>(R.id.editorScreenWatermarkImage).drawable as AnimatedVectorDrawableCompat?
            }
        } else {
            animationCallback = object : Animatable2.AnimationCallback() {
                override fun onAnimationEnd(drawable: Drawable) {
                    animatedHandler.postDelayed({ animatedDrawable?.start() }, 35)
                }
            }
            if (findViewById<ImageView>(R.id.editorScreenWatermarkImage)?.drawable is AnimatedVectorDrawable) {
                animatedDrawable = findViewById<ImageView>(R.id.editorScreenWatermarkImage)?.drawable as AnimatedVectorDrawable?
            }
        }
    }

    /**
     * The project id is -1 when the launching intent has no such extra. The VideoView width and
     * height are passed as a two-element int array.
     */
    override fun onGlobalLayout() {
        val projectId = intent.getLongExtra("BaseActivityProjectId", -1)
        presenter.setInitParams(
            this,
            cacheDir.absolutePath,
            projectId,
            VideoQualitySharedPreferences.getVideoQualityParams(this),
            intArrayOf(findViewById<VideoView>(R.id.videoView).width, findViewById<VideoView>(R.id.videoView).height)
        )

        val observer = findViewById<VideoView>(R.id.videoView).viewTreeObserver
        observer.removeOnGlobalLayoutListener(this)
    }

    /**
     * Gives the presenter a file descriptor for a raw resource.
     */
    override fun getRawResource(res: Int) = resources.openRawResourceFd(res)

    /**
     * Ignored while the pause fade runs. Within the first 10 ms of the video, the presenter may
     * send the user to the store instead of playing; after seekTo(1) the position is about 1 ms,
     * so this applies at the start. Otherwise it pauses any visible audio player, starts playback,
     * and hides the play button, preview, watermark (only when the store is locked) and loop
     * message.
     */
    private fun playClicked() {
        if (inNotPauseProcess) {
            val currentPos = findViewById<VideoView>(R.id.videoView).currentPosition
            if (currentPos < 10 && presenter.showStoreByPlay()) {
                if (presenter.isBtnNotClicked()) openStoreActivityForResult()
            } else {
                if (findViewById<AudioPlayerView>(R.id.editorScreenAudioPlayer).visibility == View.VISIBLE) {
                    findViewById<AudioPlayerView>(R.id.editorScreenAudioPlayer).pauseAudio()
                }
                findViewById<VideoView>(R.id.videoView).start()
                setPlayBtnVisibility(View.INVISIBLE)
                findViewById<PreviewTextureView>(R.id.editorScreenPreviewImage)?.visibility = View.INVISIBLE

                changeWatermarkVisibility(View.GONE)
                changeLoopMsgVisibility(false)
            }
        }
    }

    /**
     * The loop dialog is offered only when the presenter says looping is needed and the click is
     * not a repeat.
     */
    private fun loopMsgClicked() {
        if (presenter.checkVideoNeedLooping()) {
            if (presenter.isBtnNotClicked()) {
                presenter.createLoopDialog(this)
                if (isActivityRunning) {
                    presenter.showDialog()
                }
            }
        }
    }

    private fun closeImageClicked() {
        onBackPressed()
    }

    /**
     * Request code 130 is matched in onActivityResult to re-check store changes.
     */
    private fun storeImageClicked() {
        if (presenter.isBtnNotClicked()) baseViewStartActivity(Intent(this, StoreActivity::class.java), 130)
    }

    override fun setFilterItems(items: List<FilterAdapter.Item>, selectedItem: Int, isHorizontal: Boolean) {
        filterAdapter?.setData(this, items, selectedItem, isHorizontal)
    }

    override fun setAspectItems(items: List<AspectRatioAdapter.Item>, selectedItem: Int) {
        aspectRatioAdapter?.setData(items, selectedItem)
    }

    /**
     * Marks the first render as run. The first non-zero progress while the bar is at 0 hides the
     * circular progress and shows the preview. For example, 0 then 5 triggers this, while 5 then
     * 10 does not; a reset to 0 allows it again.
     */
    override fun setBuildProgress(progress: Int) {
        if (LastProjectLog.isFirstRenderRun != true) LastProjectLog.isFirstRenderRun = true
        if (findViewById<ProgressBar>(R.id.progressBar).progress == 0 && progress != 0) {
            setCreateVideoProgress(100)
            setPreviewVisibility(View.VISIBLE)
        }

        findViewById<ProgressBar>(R.id.progressBar).progress = progress
    }

    /**
     * The file path is parsed as a Uri without adding a scheme.
     */
    override fun setOutputVideoFile(file: File) {
        findViewById<VideoView>(R.id.videoView).setVideoURI(Uri.parse(file.path))
        setVideoIsReadyToPlay()
    }

    /**
     * Puts the player in its ready state at the first frame and removes the build progress bar, so
     * restartUi will then allow a video restart.
     */
    private fun setVideoIsReadyToPlay() {
        inNotPauseProcess = true
        findViewById<VideoView>(R.id.videoView).visibility = View.VISIBLE
        findViewById<VideoView>(R.id.videoView).seekTo(1)
        setPlayBtnVisibility(View.VISIBLE)
        findViewById<PreviewTextureView>(R.id.editorScreenPreviewImage)?.visibility = View.VISIBLE

        changeWatermarkVisibility(View.VISIBLE)
        changeLoopMsgVisibility(true)

        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
    }

    override fun stopPreview() {
        findViewById<VideoView>(R.id.videoView).stopPlayback()
        findViewById<VideoView>(R.id.videoView).visibility = View.INVISIBLE
    }

    /**
     * Posted to the UI thread so the presenter can call it from any thread. At 100 or more the
     * circle is hidden; below that it is shown. Its progress value is set in both cases.
     */
    override fun setCreateVideoProgress(progress: Int) {
        runOnUiThread(object : Runnable {
            override fun run() {
                if (LastProjectLog.isSecondRenderRun != true) LastProjectLog.isSecondRenderRun = true
                if (progress >= 100) {
                    if (findViewById<CirclePercentProgress>(R.id.createVideoProgressBar).visibility == View.VISIBLE)
                        findViewById<CirclePercentProgress>(R.id.createVideoProgressBar).visibility = View.GONE
                } else {
                    if (findViewById<CirclePercentProgress>(R.id.createVideoProgressBar).visibility != View.VISIBLE)
                        findViewById<CirclePercentProgress>(R.id.createVideoProgressBar).visibility = View.VISIBLE
                }

                findViewById<CirclePercentProgress>(R.id.createVideoProgressBar).setProgress(progress)
            }
        })
    }

    override fun setProgressVisibility(isVisible: Boolean) {
        findViewById<ProgressBar>(R.id.progressBar).visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Acts only on a real change. Hiding resets the icon to play, so a later show does not display
     * a leftover pause icon.
     */
    override fun setPlayBtnVisibility(visibility: Int) {
        if (findViewById<ImageView>(R.id.videoEditorScreenPlayBtn).visibility != visibility) {
            findViewById<ImageView>(R.id.videoEditorScreenPlayBtn).visibility = visibility
            if (visibility == View.INVISIBLE) {
                findViewById<ImageView>(R.id.videoEditorScreenPlayBtn).clearAnimation()
                findViewById<ImageView>(R.id.videoEditorScreenPlayBtn)?.setImageDrawable(null)
                findViewById<ImageView>(R.id.videoEditorScreenPlayBtn)?.setImageResource(R.drawable.img_play)
            }
        }
    }

    override fun setCorrectedSpeed(speed: Int) {
        findViewById<SeekBar>(R.id.editorSpeedSeekbar).progress = speed
    }

    /**
     * The switch is checked before its listener is attached, so restoring the saved boomerang
     * value does not call setIsBoomerang. The return value of initAudiosAdapter is not used here.
     */
    override fun initProjectSavedParams(filter: Int, aspect: Int, speed: Int, isBoomerang: Boolean) {
        findViewById<SeekBar>(R.id.editorSpeedSeekbar)?.progress = speed

        filterAdapter?.selectItem(filter.toLong())
        aspectRatioAdapter?.selectItem(aspect.toLong())

        findViewById<SwitchCompat>(R.id.editorBoomerangSwitch)?.isChecked = isBoomerang
        findViewById<SwitchCompat>(R.id.editorBoomerangSwitch)?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                presenter.setIsBoomerang(isChecked)
            }
        })

        presenter.initAudiosAdapter(this)
    }

    /**
     * Photo projects show the speed seekbar and video projects show a message instead; the other
     * panel keeps its current visibility.
     */
    override fun setSpeedVisibility(isPhoto: Boolean) {
        findViewById<RecyclerView>(R.id.listFilter)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.editorBoomerangLayout)?.visibility = View.GONE

        if (isPhoto) findViewById<LinearLayout>(R.id.editorSpeedLayout)?.visibility = View.VISIBLE
        else findViewById<TextView>(R.id.editorSpeedVideoProject)?.visibility = View.VISIBLE
    }

    private fun setBoomerangVisibility() {
        findViewById<RecyclerView>(R.id.listFilter)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.editorSpeedLayout)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.editorBoomerangLayout)?.visibility = View.VISIBLE
    }

    /**
     * Does nothing if the list is already visible. Otherwise it hides the speed, message and
     * boomerang panels that share its space.
     */
    private fun showList() {
        if (findViewById<RecyclerView>(R.id.listFilter)?.visibility != View.VISIBLE) {
            findViewById<RecyclerView>(R.id.listFilter)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.editorSpeedLayout)?.visibility = View.GONE
            findViewById<TextView>(R.id.editorSpeedVideoProject)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.editorBoomerangLayout)?.visibility = View.GONE
        }
    }

    /**
     * Dialogs are shown only while the activity is running, matching the check in onExportClicked.
     */
    override fun showDialog() {
        if (isActivityRunning) presenter.showDialog()
    }

    override fun clearFilterAdapter() { filterAdapter?.clear() }

    /**
     * Releases resources in this order: it stops video playback, stops the preview thread and
     * clears its data, frees the audio player, and drops watermark callbacks on the drawable
     * chosen by SDK. It then disposes the click bindings before calling super.
     */
    override fun onDestroy() {
        findViewById<VideoView>(R.id.videoView)?.pause()
        findViewById<VideoView>(R.id.videoView)?.stopPlayback()

        findViewById<PreviewTextureView>(R.id.editorScreenPreviewImage).stopThread()
        findViewById<PreviewTextureView>(R.id.editorScreenPreviewImage).clearData()

        findViewById<AudioPlayerView>(R.id.editorScreenAudioPlayer).onDestroy()

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) animatedDrawable?.clearAnimationCallbacks()
        else animatedCompatDrawable?.clearAnimationCallbacks()

        compositeDisposable.dispose()

        super.onDestroy()
    }

    /**
     * The watermark follows the preview only when the preview's visibility actually changes, and
     * only if the store is locked.
     */
    override fun setPreviewVisibility(visibility: Int) {
        if (findViewById<PreviewTextureView>(R.id.editorScreenPreviewImage).visibility != visibility) {
            findViewById<PreviewTextureView>(R.id.editorScreenPreviewImage).visibility = visibility
            changeWatermarkVisibility(visibility)
        }
    }

    /**
     * When the store is unlocked, the watermark is left as it is.
     */
    private fun changeWatermarkVisibility(visibility: Int) {
        if (presenter.checkStoreIsLock()) setWatermarkVisibility(visibility)
    }

    /**
     * Compares as a boolean, so INVISIBLE counts as hidden; hiding always uses GONE.
     */
    override fun changeLoopMsgVisibility(isVisible: Boolean) {
        if ((findViewById<TextView>(R.id.editorScreenLoopMsg).visibility == View.VISIBLE) != isVisible) {
            findViewById<TextView>(R.id.editorScreenLoopMsg).visibility = if (isVisible) View.VISIBLE else View.GONE
        }
    }

    /**
     * Starts or stops the animation only on a real change, so repeated calls do not register the
     * callback twice.
     */
    override fun setWatermarkVisibility(visibility: Int) {
        if (findViewById<ImageView>(R.id.editorScreenWatermarkImage).visibility != visibility) {
            if (visibility == View.VISIBLE) {
                startWatermarkAnimation()
            } else {
                stopWatermarkAnimation()
            }

            findViewById<ImageView>(R.id.editorScreenWatermarkImage).visibility = visibility
        }
    }

    /**
     * Saves duration and times to LastProjectLog. It then replaces placeholders in the short-video
     * text, where the "time " placeholder includes its trailing space. Any old icon is cleared
     * first. If looping is needed, the loop-times text is used when looping is possible; otherwise
     * the short text stays and a warning icon is added.
     */
    override fun setLoopMsgText(canLoop: Boolean, duration: String, times: String) {
        LastProjectLog.countRepeatedTimes = times
        LastProjectLog.duration = duration
        var text = getString(R.string.editor_screen_short_video_text).replace("time ", duration)

        findViewById<TextView>(R.id.editorScreenLoopMsg)?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        if (presenter.checkVideoNeedLooping()) {
            if (canLoop) {
                text = getString(R.string.editor_screen_loop_times_text)
                    .replace("number", times)
                    .replace("time ", duration)
            } else {
                findViewById<TextView>(R.id.editorScreenLoopMsg)?.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(this@EditorActivity, R.drawable.ic_warning), null, null, null
                )
            }
        }

        findViewById<TextView>(R.id.editorScreenLoopMsg).text = text
    }

    /**
     * Stopping playback here is why uiIsNotReady is set, so onStart rebuilds the preview and
     * video.
     */
    override fun onStop() {
        findViewById<VideoView>(R.id.videoView)?.stopPlayback()
        uiIsNotReady = true

        super.onStop()
    }

    override fun onStart() {
        super.onStart()
        restartUi()
    }

    override fun onPause() {
        uiIsNotReady = true
        findViewById<AudioPlayerView>(R.id.editorScreenAudioPlayer)?.pauseAudio()
        super.onPause()
    }

    /**
     * Re-checks the store on each resume and clears uiIsNotReady after onStart has already used
     * it.
     */
    override fun onResume() {
        super.onResume()
        presenter.checkStoreIsUnlock()
        uiIsNotReady = false
    }

    /**
     * With a renderer update the preview is re-set up before it is unpaused; otherwise it only
     * resumes.
     */
    override fun startPreviewRender(withRenderer: Boolean) {
        if (withRenderer) {
            findViewById<PreviewTextureView>(R.id.editorScreenPreviewImage)?.setUpdateRenderer()
        }
        findViewById<PreviewTextureView>(R.id.editorScreenPreviewImage)?.setPaused(false)
    }

    /**
     * A value of -1 for either watermark argument skips the watermark move. watermarkMarginRight
     * is written to leftMargin and watermarkMarginBottom to topMargin. The info layout's top
     * margin puts its bottom at bottomPosition: for example, 900 minus a 120 px height gives a top
     * margin of 780.
     */
    override fun updateUiPositions(watermarkMarginRight: Int, watermarkMarginBottom: Int, width: Int, bottomPosition: Int) {
        if (watermarkMarginBottom != -1 && watermarkMarginRight != -1) {
            val waterMarkParams = findViewById<ImageView>(R.id.editorScreenWatermarkImage).layoutParams as FrameLayout.LayoutParams
            waterMarkParams.leftMargin = watermarkMarginRight
            waterMarkParams.topMargin = watermarkMarginBottom
            findViewById<ImageView>(R.id.editorScreenWatermarkImage).layoutParams = waterMarkParams
            findViewById<ImageView>(R.id.editorScreenWatermarkImage).invalidate()
            findViewById<ImageView>(R.id.editorScreenWatermarkImage).requestLayout()
        }

        val infoGroupLp = findViewById<FrameLayout>(R.id.editorScreenInfoLayout).layoutParams as FrameLayout.LayoutParams
        infoGroupLp.width = width
        infoGroupLp.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
        infoGroupLp.topMargin = bottomPosition - resources.getDimensionPixelSize(R.dimen.editor_screen_info_layout_height)
        findViewById<FrameLayout>(R.id.editorScreenInfoLayout).layoutParams = infoGroupLp
        findViewById<FrameLayout>(R.id.editorScreenInfoLayout).invalidate()
        findViewById<FrameLayout>(R.id.editorScreenInfoLayout).requestLayout()
    }

    /**
     * On SDK above M with a platform callback, it uses the platform drawable. In every other case
     * it falls back to the compat drawable when a compat callback exists; with neither callback,
     * nothing starts.
     */
    private fun startWatermarkAnimation() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && animationCallback != null) {
            animatedDrawable?.registerAnimationCallback(animationCallback!!)
            animatedDrawable?.start()
        } else if (animationCompatCallback != null) {
            animatedCompatDrawable?.registerAnimationCallback(animationCompatCallback!!)
            animatedCompatDrawable?.start()
        }
    }

    /**
     * Mirrors startWatermarkAnimation's branch choice, so it unregisters the same callback that
     * was registered.
     */
    private fun stopWatermarkAnimation() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && animationCallback != null) {
            animatedDrawable?.unregisterAnimationCallback(animationCallback!!)
            animatedDrawable?.stop()
        } else if (animationCompatCallback != null) {
            animatedCompatDrawable?.unregisterAnimationCallback(animationCompatCallback!!)
            animatedCompatDrawable?.stop()
        }
    }

    /**
     * Music opens only if write storage was granted. Any other result shows a toast and leaves the
     * screen through onBackPressed.
     */
    override fun permissionsGranted(permissionsForRequest: ArrayList<*>, permissionsGranted: ArrayList<*>) {
        super.permissionsGranted(permissionsForRequest, permissionsGranted)

        if (permissionsGranted.size > 0 && permissionsGranted.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            openMusicList()
        } else {
            showToast(R.string.permission_granted_error_external_memory_save, Toast.LENGTH_SHORT)
            onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 130: store screen, 134: audio file picker
        if (resultCode == Activity.RESULT_OK) {
            // Code 130 and the store's code both mean a return from the store; the music pick
            // brings back the picked audio Uri.
            if ((requestCode == 130) || (requestCode == StoreActivity.REQUEST_CODE_FOR_OPEN_STORE)) {
                presenter.checkChangesAfterStore()
            } else if (requestCode == REQUEST_CODE_REQUEST_PICK_MUSIC) {
                data?.data?.let { getAudioData(it) }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Cancelling the store opened before export still goes ahead with sharing the video.
            if (requestCode == REQUEST_OPEN_STORE_BEFORE_EXPORT) {
                shareFile(presenter.getFilePath(), "video/*", presenter.getFilenameForSaving())
            }
        }
        // Runs after every result, but restartUi acts only if the activity was stopped.
        restartUi()
    }

    /**
     * Reads the display name from the cursor's first row; the filename stays empty if the query
     * returns null or the value is null. It then copies the content through a read descriptor into
     * the cache and opens the player on the copy. The descriptor is closed afterwards.
     */
    private fun getAudioData(selectedfile: Uri) {
        var filename = ""

        contentResolver.query(selectedfile, null, null, null, null)?.use { cursor ->
            val columnIndex = cursor.getColumnIndex("_display_name")
            cursor.moveToFirst()
            filename = cursor.getString(columnIndex) ?: ""
        }

        contentResolver.openFileDescriptor(selectedfile, "r")?.apply {
            if (fileDescriptor != null) {
                val path = MediaFiles.saveMusicToCache(this@EditorActivity, fileDescriptor, filename).path
                openAudioPlayer(ProjectAudio(path, filename))
            }
        }?.close()
    }

    /**
     * Acts only after a stop. It always rebuilds the preview renderer, but restarts the video only
     * when neither progress indicator is visible, so an ongoing build is not interrupted.
     */
    private fun restartUi() {
        if (uiIsNotReady) {
            uiIsNotReady = false
            startPreviewRender(true)
            if (findViewById<ProgressBar>(R.id.progressBar).visibility != View.VISIBLE
                && findViewById<CirclePercentProgress>(R.id.createVideoProgressBar).visibility != View.VISIBLE
            ) {
                presenter.restartVideo()
                setVideoIsReadyToPlay()
            }
        }
    }

    /**
     * The close button and a failed permission request also end up here, so closing always goes
     * through the presenter.
     */
    override fun onBackPressed() {
        presenter.closeActivity()
    }

    /**
     * Pauses the video so it does not play under the newly loaded audio.
     */
    override fun openAudioPlayer(audio: ProjectAudio) {
        animateAudioPlayerShowing(true)
        pauseVideo()
        findViewById<AudioPlayerView>(R.id.editorScreenAudioPlayer).setAudio(audio)
    }

    /**
     * The editor panels become INVISIBLE rather than GONE, which keeps their space; the player
     * itself uses GONE when hidden.
     */
    private fun changeAudioPlayerVisibility(isVisible: Boolean) {
        findViewById<LinearLayout>(R.id.editorParamsLayout).visibility = if (isVisible) View.INVISIBLE else View.VISIBLE
        findViewById<RecyclerView>(R.id.listEditorScreenMenu).visibility = if (isVisible) View.INVISIBLE else View.VISIBLE

        findViewById<AudioPlayerView>(R.id.editorScreenAudioPlayer).visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Showing makes the player visible at animation start and eases it into translationY 0 with
     * deceleration. Hiding accelerates it to audioPlayerTransition and sets GONE only at the end.
     * For example, with a 300 px transition, a hidden player ends at translationY 300. Both
     * directions take 200 ms.
     */
    private fun animateAudioPlayerShowing(isVisible: Boolean) {
        val interpolator: TimeInterpolator = if (isVisible) DecelerateInterpolator() else AccelerateInterpolator()
        val translation = if (isVisible) 0f else audioPlayerTransition.toFloat()
        val translationBy = if (isVisible) audioPlayerTransition.toFloat() else 0f

        findViewById<AudioPlayerView>(R.id.editorScreenAudioPlayer).apply {
            animate().setInterpolator(interpolator)
                .translationYBy(translationBy)
                .translationY(translation)
                .setDuration(200)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animator: Animator) {}

                    override fun onAnimationEnd(animator: Animator) {
                        if (!isVisible) changeAudioPlayerVisibility(false)
                    }

                    override fun onAnimationCancel(animator: Animator) {}

                    override fun onAnimationStart(animator: Animator) {
                        if (isVisible) changeAudioPlayerVisibility(true)
                    }
                }).start()
        }
    }

    companion object {
        /**
         * Store request made from export; a cancel result for this code triggers sharing in
         * onActivityResult.
         */
        const val REQUEST_OPEN_STORE_BEFORE_EXPORT = 499
    }
}
