/*
 * Runs the photo editor screen. A texture view previews the project's frames with a shader filter,
 * adjustments and tilt; a menu view edits them; and a Timer-driven slideshow, with optional music,
 * plays the result. The activity mostly routes calls: menu and timeline delegates call into the
 * presenter, and presenter LiveData observers push filter, image, tilt and adjustment state back
 * into the texture and menu views. Playback state is shared by timer, timerTask, player,
 * isTimerStart and inNotPauseProcess. startSlideShowWithAudioTrack creates it, pauseSlideshow and
 * resumeSlideshow toggle it, and stopTimer tears it down. Presenter setup waits for the first
 * global layout so the measured texture size can be passed in.
 */
package com.qualavan.lifelapse.view.activities.photoeditor

import android.Manifest
import android.animation.Animator
import android.app.Activity
import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.graphics.drawable.Animatable2
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Drawable
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.lifecycle.Observer
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.jakewharton.rxbinding2.view.RxView
import com.shopify.livedataktx.distinct
import com.shopify.livedataktx.nonNull
import com.tbruyelle.rxpermissions2.RxPermissions
import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.base.mvp.BaseMvpActivity
import com.qualavan.lifelapse.model.entities.AdjustmentType
import com.qualavan.lifelapse.model.entities.Adjustments
import com.qualavan.lifelapse.model.entities.AudioStatus
import com.qualavan.lifelapse.model.entities.DialogType
import com.qualavan.lifelapse.model.entities.FragmentShaders
import com.qualavan.lifelapse.model.entities.Project
import com.qualavan.lifelapse.model.entities.ProjectAudio
import com.qualavan.lifelapse.model.entities.ProjectItem
import com.qualavan.lifelapse.model.entities.TiltParams
import com.qualavan.lifelapse.model.managers.BillingManager
import com.qualavan.lifelapse.model.managers.StoreManager
import com.qualavan.lifelapse.model.store.AppStore
import com.qualavan.lifelapse.model.store.files.MediaFiles
import com.qualavan.lifelapse.model.store.sp.LastProjectLog
import com.qualavan.lifelapse.model.store.sp.VideoQualitySharedPreferences
import com.qualavan.lifelapse.tools.ext.postDelay
import com.qualavan.lifelapse.tools.ext.setMargins
import com.qualavan.lifelapse.tools.ext.startActivityReorderedToFront
import com.qualavan.lifelapse.tools.model_util.FileUtils
import com.qualavan.lifelapse.view.activities.ImagesSelectActivity
import com.qualavan.lifelapse.view.activities.ProjectItemsActivity
import com.qualavan.lifelapse.view.activities.ProjectSettingsActivity
import com.qualavan.lifelapse.view.activities.photoeditor.custom.PhotoTextureView
import com.qualavan.lifelapse.view.activities.photoeditor.custom.SlideTask
import com.qualavan.lifelapse.view.activities.photoeditor.fragments.AddingClipsFragment
import com.qualavan.lifelapse.view.activities.photoeditor.fragments.TimelineDuplicateModalFragment
import com.qualavan.lifelapse.view.activities.photoeditor.fragments.TimelineFreezeModalFragment
import com.qualavan.lifelapse.view.activities.photoeditor.fragments.TimelineMoveFramesModalFragment
import com.qualavan.lifelapse.view.activities.store.StoreActivity
import com.qualavan.lifelapse.view.adapters.AspectRatioAdapter
import com.qualavan.lifelapse.view.adapters.FilterAdapter
import com.qualavan.lifelapse.view.adapters.TimelineAdapter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.io.IOException
import java.util.ArrayList
import java.util.Timer
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_photo_editor.*

import rx_activity_result2.RxActivityResult

/**
 * Implements OnGlobalLayoutListener only to catch the first layout of textureView; onGlobalLayout
 * unregisters itself after that single call.
 */
class PhotoEditorActivity : BaseMvpActivity<PhotoEditorPresenter>(), PhotoEditorPresenter.View,
        ViewTreeObserver.OnGlobalLayoutListener {

    companion object {
        /**
         * Request codes for store screens opened from share actions. On a cancelled result, only
         * WAITING_FOR_VIDEO_SHARE is checked in onActivityResult, which then calls
         * buildProject(false).
         */
        private const val WAITING_FOR_VIDEO_SHARE = 32
        private const val WAITING_FOR_GIF_SHARE = 33
    }

    /**
     * Stays -1 when the intent carries no "BaseActivityProjectId" extra, and is passed unchanged
     * to the presenter and to the child screens started here.
     */
    private var projectId: Long = -1

    /**
     * timer, player and timerTask are null whenever no slideshow runs, because stopTimer clears
     * all three; player is also null during a run that has no audio.
     */
    var timer: Timer? = null
    var player: MediaPlayer? = null
    var timerTask: SlideTask? = null
    /**
     * True from startSlideShow until stopTimer. pauseSlideshow acts only while it is set, and
     * setWatermarkVisibility reads it to stop the watermark animation rather than start it.
     */
    private var isTimerStart = false

    /**
     * False only during the 800 ms fade that pauseSlideshow plays on the pause icon. While it is
     * false, a play-button tap calls pauseSlideshow, which finds the task already paused and does
     * nothing.
     */
    private var inNotPauseProcess = true
    /**
     * Holds the export-button subscription so onDestroy can dispose it.
     */
    var disposable: Disposable? = null

    /**
     * Built once by initialiseAddingClipsFrag; the same instance is shown on each tap of
     * addingItemButton.
     */
    private var addingClipsDialogFrag: AddingClipsFragment? = null
    var isShareVideo = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_editor)

        //get intent extra
        projectId = intent.getLongExtra("BaseActivityProjectId", -1)

        // An empty click listener makes the progress overlay clickable, so it consumes taps
        // instead of letting them reach the views beneath it.
        createVideoProgressBar?.setOnClickListener { }

        // throttleFirst drops taps that come within 700 ms of an accepted one. Each accepted tap
        // requests both storage permissions, and only a true result (all granted) reaches
        // ExportConsumer. Errors go to an empty consumer, so a failure ends the stream without
        // being reported.
        disposable = RxView.clicks(buttonExport)
                .throttleFirst(700, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .flatMap {
                    RxPermissions(this@PhotoEditorActivity).request(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                }
                .filter { it }
                .subscribe(ExportConsumer(this@PhotoEditorActivity), Consumer {})

        // For non-pro users, the watermark is created and its animation callbacks are wired before
        // setWatermarkVisibility(true) runs. For pro users, the watermark is hidden through
        // setWatermarkVisibility(false) and the unlock banner is removed.
        presenter.isPro.observe(this, Observer {
            editorMenuView.setPro(it)
            if (!it) {
                presenter.createWatermark()
                initWatermarkAnimation()
            }
            setWatermarkVisibility(!it)
            if (it) {
                layoutUnlockPro.visibility = View.GONE
            }
        })

        presenter.getReloadFinish().observe(this, Observer {
            showTips()
        })

        presenter.getProjectAudio().nonNull().observe(this, Observer {
            editorMenuView.setAudio(it)
        })

        presenter.filterParams.nonNull().observe(this, Observer {
            textureView.setAspect(it.aspectX, it.aspectY)

            // Falls back to the bundled R.raw.frag source when the filter carries none, then
            // passes it through FragmentShaders.acceptAdjustments before the texture view receives
            // it.
            val shader = it.filter ?: FileUtils.readTextFromRaw(this, R.raw.frag)
            val out = FragmentShaders.acceptAdjustments(this, shader)
            textureView.setShader(out)
        })

        // distinct() suppresses a consecutive repeat of the same source, so the texture is not set
        // again for an unchanged image.
        presenter.imageSource.nonNull().distinct().observe(this, Observer {
            textureView.setTexture(it)
        })
        presenter.checkStoreIsUnlock()

        presenter.project.nonNull().observe(this, Observer {
            editorMenuView.prepareForProject(it)
        })

        presenter.projectParams.observe(this, Observer {
            textureView.setMaxSize(it)
        })

        // These observers fire only when the presenter posts new tilt or adjustment values. Live
        // slider edits bypass them and update the texture view directly in
        // onAdjustmentParameterChange and onChangeAngle.
        presenter.tilt.nonNull().observe(this, Observer {
            editorMenuView.onTiltUpdated()
            textureView.setTiltParams(it)
        })

        presenter.adjustments.nonNull().observe(this, Observer {
            editorMenuView.onAdjustmentsUpdated()
            textureView.setAdjustments(it)
        })

        textureView.setDelegates(EditorTextureDelegate(this))

        // Starts hidden; showUnlockAccessTip and the pro observer toggle it later.
        layoutUnlockPro.visibility = View.GONE

        tv_unlock_pro.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Set before each store launch from this screen; what the flag changes is decided
                // inside the presenter.
                presenter.ignoreSaveOnStop = true
                val intent = Intent(this@PhotoEditorActivity, StoreActivity::class.java)
                startActivityForResult(intent, StoreActivity.REQUEST_CODE_FOR_OPEN_STORE)
            }
        })

        // Several callbacks unwrap presenter LiveData with !!, so adjustments, tilt and isPro must
        // already hold values before the menu calls them.
        editorMenuView.setDelegates(object : EditorMenuView.EditorMenuViewDelegate {
            override fun showUnlockAccessTip(vis: Boolean) {
                layoutUnlockPro.visibility = if (vis) View.VISIBLE else View.GONE
            }

            override fun setTempAdjustments() {
                // The copy() snapshot taken before editing is what onCancelAdjustments can
                // restore; onDoneAdjustments discards it by setting null.
                presenter.tempAdjustments = presenter.adjustments.value!!.copy()
            }

            override fun onCancelAdjustments() {
                presenter.onCancelAdjustments()
            }

            override fun onDoneAdjustments() {
                presenter.tempAdjustments = null
            }

            // Writing a field on the current Adjustments object does not make the LiveData emit,
            // so the texture view and menu are refreshed by hand below. Any other AdjustmentType
            // changes nothing but still triggers that refresh. outputFileWasCreated is cleared on
            // every edit here.
            override fun onAdjustmentParameterChange(parameter: Float, adjustmentType: AdjustmentType) {
                presenter.outputFileWasCreated = false
                when (adjustmentType) {
                    AdjustmentType.BRIGHTNESS -> {
                        presenter.adjustments.value?.brightness = parameter
                    }
                    AdjustmentType.CONTRAST -> {
                        presenter.adjustments.value?.contrast = parameter
                    }
                    AdjustmentType.SATURATION -> {
                        presenter.adjustments.value?.saturation = parameter
                    }
                    AdjustmentType.WARMTH -> {
                        presenter.adjustments.value?.warmth = parameter
                    }
                    else -> {
                    }

                }
                textureView.setAdjustments(presenter.adjustments.value!!)
                editorMenuView.onAdjustmentsUpdated()
            }

            override fun onAdjustmentsRequested(): Adjustments {
                return presenter.adjustments.value!!
            }

            override fun isAdjustmentsDialogEnabled(): Boolean {
                return AppStore.adjustmentsTipEnabled
            }

            override fun onDisableAdjustmentsDialog() {
                AppStore.adjustmentsTipEnabled = false
            }

            override fun isPro(): Boolean {
                return presenter.isPro.value!!
            }

            override fun isTiltDialogEnabled(): Boolean {
                return AppStore.tiltTipEnabled
            }

            override fun onDisableTiltDialog() {
                AppStore.tiltTipEnabled = false
            }

            override fun onTiltDataRequested(): TiltParams {
                return presenter.tilt.value!!
            }

            // The angle goes straight to the texture view; the presenter's tilt LiveData is not
            // touched here.
            override fun onChangeAngle(angle: Double) {
                presenter.outputFileWasCreated = false
                textureView.setAngle(angle)
            }

            // Records the name in LastProjectLog, stores the audio on the presenter's LiveData
            // through vl, and only then lets the presenter react to the selection.
            override fun onAudioClickDone(audio: ProjectAudio) {
                LastProjectLog.addedMusic = audio.name
                presenter.getProjectAudio().vl = audio
                presenter.onAudioSelected(audio)
            }

            override fun onProjectRequested(): Project? {
                return presenter.project.value
            }

            override fun setBoomerang(it: Boolean) {
                LastProjectLog.isBoomerangEnabled = it
                presenter.isBoomerang = it
            }

            // A null id becomes 0L for the presenter, but the log keeps the raw value, so it reads
            // "id: null" in that case.
            override fun setFilter(l: Long?) {
                LastProjectLog.selectedFilter = "id: $l"
                presenter.setFilter(l ?: 0L)
            }


            // A null ratio id likewise becomes 0L.
            override fun setAspectRatio(it: Long?) {
                presenter.setAspectRatio(it ?: 0L)
            }

            override fun removeImportedAudio() {
                presenter.removeImportedFiles()
            }

            override fun setSpeed(progress: Int) {
                LastProjectLog.speedSetting = progress
                presenter.setSpeed(progress)
            }

            override fun onAudioClicked(audio: ProjectAudio) {
                presenter.onAudioClicked(audio)
            }

            override fun pauseSlideshow() {
                this@PhotoEditorActivity.pauseSlideshow()
            }

            override fun reverseProject() {
                presenter.reverseProjectItems(projectId)
            }
        }, object : TimelineAdapter.TimelineAdapterDelegate {
            override fun onTimelinesDataRequested(): List<ProjectItem> {
                return presenter.projectItemArrayList
            }

            override fun onDataChanged() {
                editorMenuView.updateTimeline()
            }

            override fun onItemMoved(focusedIndex: Int) {
                presenter.updateDBAndSlideShow(focusedIndex)
            }

            override fun showFreezeModal() {
                // Each modal gets a fresh fragment. Its callback reads the timeline selection when
                // the user confirms, not when the modal is shown.
                val freezeModalFrag = createFreezeModalFrag(projectId)
                freezeModalFrag.show(supportFragmentManager, "timeline freeze modal")
            }

            override fun showDuplicateModal() {
                val duplicateModalFrag = createDuplicateModalFrag(projectId)
                duplicateModalFrag.show(supportFragmentManager, "timeline duplicate modal")
            }

            override fun showMoveFramesModal() {
                val moveFramesModalFrag = createMoveFramesModalFrag()
                moveFramesModalFrag.show(supportFragmentManager, "timeline move frames modal")
            }

            override fun scrollToPosition(position: Int) {
                editorMenuView.scrollTimelineToPosition(position)
            }

            // Marks the items as changed and rebuilds the slideshow before clearing
            // outputFileWasCreated.
            override fun updatePreview() {
                presenter.projectItemsUpdated = true
                presenter.prepareSlideShow()
                presenter.outputFileWasCreated = false
            }

            override fun updatePreviewImage(index: Int) {
                presenter.updateImageSource(index)
            }

            override fun deleteItems(indexList: ArrayList<Int>, indexToShow: Int) {
                presenter.removeProjectItems(indexList, projectId, indexToShow)
            }

            override fun downloadItems(pathList: ArrayList<String>, idList: ArrayList<Long>) {
                presenter.shareItems(pathList, idList, getString(R.string.app_name), projectId)
            }

            override fun disableDrugDrop() {
                editorMenuView.removeMoveListener()
            }

            override fun enableDrugDrop() {
                editorMenuView.addMoveListener()
            }
        })

        // Created before the button listener is set, so the first tap already has a dialog to
        // show.
        initialiseAddingClipsFrag()
        addingItemButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                addingClipsDialogFrag?.show(supportFragmentManager, "adding_clips_dialog_tag")
            }

        })

        editorMenuView.prepareForTimeline()
        editorMenuView.showHintArrow()
        editorMenuView.addScrollListenerToBottomMenuBar()
        // The presenter can't be initialised until textureView has a size; onGlobalLayout does
        // that once and removes this listener.
        textureView?.viewTreeObserver?.addOnGlobalLayoutListener(this)

        // Hides the store icon when the store is free; its click listener is still attached.
        if (StoreManager.checkStoreIsFree()) editorScreenStoreImage?.visibility = View.GONE
        editorScreenStoreImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                presenter.ignoreSaveOnStop = true
                startActivityReorderedToFront(StoreActivity::class.java)
            }
        })
        editorScreenSettingImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(this@PhotoEditorActivity, ProjectSettingsActivity::class.java)
                intent.putExtra("BaseActivityProjectId", projectId)
                startActivityForResult(intent, REQUEST_CODE_REQUEST_OPEN_PROJECT_SETTINGS)
            }
        })
        editorScreenLoopMsg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The loop dialog needs both presenter checks to pass. Showing it also waits for
                // isActivityRunning, which onResume sets only after a 1000 ms delay.
                if (presenter.checkVideoNeedLooping() && presenter.isBtnNotClicked()) {
                    presenter.createLoopDialog(this@PhotoEditorActivity)
                    if (isActivityRunning) presenter.showDialog()
                }
            }
        })
        editorScreenCloseImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onBackPressed()
            }
        })
        // Three cases. While a pause fade runs, a tap goes to pauseSlideshow. If a task exists and
        // is paused, playback resumes. Otherwise a fresh run starts, unless the presenter requires
        // the store for play, in which case the PLAY_LIMIT store opens if the button guard allows
        // it.
        photoEditorScreenPlayBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (inNotPauseProcess) {
                    if (timerTask != null && timerTask!!.isPaused) {
                        resumeSlideshow()
                        editorMenuView.onPause()
                        setPlayBtnVisibility(false)
                        stopWatermarkAnimation()
                        changeLoopMsgVisibility(false)
                    } else {
                        if (presenter.showStoreByPlay()) {
                            if (presenter.isBtnNotClicked()) {
                                showBottomStore(DialogType.PLAY_LIMIT)
                            }
                        } else {
                            startSlideShowWithAudioTrack()
                            editorMenuView.onPause()
                            setPlayBtnVisibility(false)
                            stopWatermarkAnimation()
                            changeLoopMsgVisibility(false)
                        }
                    }
                } else pauseSlideshow()
            }
        })

        // This full-screen overlay is shown only while the play button is hidden (see
        // setPlayBtnVisibility), so tapping the preview during playback pauses it.
        editorScreenPauseView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                pauseSlideshow()
            }
        })
        editorScreenPauseView.visibility = View.GONE

        button_import_music.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                presenter.importMusic()
            }
        })

        button_grid.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(this@PhotoEditorActivity, ProjectItemsActivity::class.java)
                intent.putExtra("BaseActivityProjectId", projectId)
                // Uses "New project" as the name while the project LiveData is still empty.
                val searchStr = presenter.project.value?.name ?: "New project"
                intent.putExtra("BaseActivityProjectName", searchStr)
                intent.putExtra("BaseActivityProjectIsNew", false)
                intent.putExtra("PARAM_FROM_GRID", true)
                startActivityForResult(intent, REQUEST_CODE_REQUEST_OPEN_PROJECT_ITEMS)
            }
        })
    }

    /**
     * Uses the same isActivityRunning guard as the loop message click.
     */
    override fun showDialog() {
        if (isActivityRunning) presenter.showDialog()
    }

    /**
     * Share actions get their own request codes so their results can be told apart; every other
     * type, such as PLAY_LIMIT, uses the store's own code. Example: SHARE_VIDEO opens the store
     * with 32, and cancelling there leads to buildProject(false) in onActivityResult.
     */
    override fun showBottomStore(type: DialogType) {
        val code: Int = when (type) {
            DialogType.SHARE_VIDEO -> WAITING_FOR_VIDEO_SHARE
            DialogType.SHARE_GIF -> WAITING_FOR_GIF_SHARE
            else -> StoreActivity.REQUEST_CODE_FOR_OPEN_STORE
        }
        startActivityForResult(Intent(this, StoreActivity::class.java), code)
    }

    /**
     * A GIF share uses the presenter's outputGifFile; a video share uses filePath. Both take their
     * name from getFileNameForSaving.
     */
    override fun shareFile(isGif: Boolean) {
        if (isGif) {
            shareFile(presenter.outputGifFile, "image/gif", (presenter.getFileNameForSaving(this)))
        } else shareFile(presenter.filePath, "video/*", (presenter.getFileNameForSaving(this)))
    }

    override fun shareFilesFromTimeline(pathList: ArrayList<String>, fileNames: ArrayList<String>) {
        shareFiles(pathList, "image/*", fileNames)
    }

    override fun updateTimeline() {
        editorMenuView.updateTimeline()
    }

    override fun notifyTimelineItemRemoved(index: Int) {
        editorMenuView.notifyTimelineItemRemoved(index)
    }

    override fun showWaitingScreenForImportingPhotos(show: Boolean) {
        showWaitingForImportingPhotos(show)
    }

    /**
     * Showing adds FLAG_NOT_TOUCHABLE, which blocks touches on the whole window, and swaps in the
     * importing hint. Hiding clears the flag only if the bar is visible at that moment.
     */
    private fun showWaitingForImportingPhotos(show: Boolean) {
        if (show) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            if (createVideoProgressBar.visibility != View.VISIBLE) {
                createVideoProgressBar.setHintText(R.string.importing_photo_messaging)
                createVideoProgressBar.switchProgressVisibility(false)
                createVideoProgressBar.visibility = View.VISIBLE
            }
        } else {
            if (createVideoProgressBar.visibility == View.VISIBLE) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                createVideoProgressBar.switchProgressVisibility(true)
                createVideoProgressBar.visibility = View.GONE
            }
        }
    }

    /**
     * Each factory wraps one presenter call that takes the user's modal choice as it, then ends
     * selection mode on the timeline.
     */
    private fun createFreezeModalFrag(projectId: Long) = TimelineFreezeModalFragment({
        presenter.freezeItem(it, editorMenuView.getLastSelectedIndex(), filesDir.absolutePath, projectId)
        editorMenuView.finishSelectingOnTimeline()
    })

    private fun createDuplicateModalFrag(projectId: Long) = TimelineDuplicateModalFragment({
        presenter.duplicateFromTimeline(it, editorMenuView.getLastSelectedIndex(), editorMenuView.getSelectedItemIdList(), filesDir.absolutePath, projectId)
        editorMenuView.finishSelectingOnTimeline()
    })

    private fun createMoveFramesModalFrag() = TimelineMoveFramesModalFragment({
        presenter.moveFrames(it, editorMenuView.getSelectedItemsIndex(), projectId)
        editorMenuView.finishSelectingOnTimeline()
    })

    /**
     * Acts only on a running, unpaused task. It pauses the task and the music, shows the pause
     * icon, and fades the icon out over 800 ms. onAnimationEnd swaps back to the play icon at full
     * alpha and sets inNotPauseProcess again, which re-enables resume from the play button.
     */
    private fun pauseSlideshow() {
        if (isTimerStart && timerTask != null && !timerTask!!.isPaused) {
            timerTask?.pause()
            player?.pause()

            photoEditorScreenPlayBtn.setImageDrawable(null)
            photoEditorScreenPlayBtn.setImageResource(R.drawable.img_pause)
            setPlayBtnVisibility(true)
            setWatermarkVisibility(true)
            inNotPauseProcess = false
            photoEditorScreenPlayBtn.animate()
                    .alpha(0f)
                    .setDuration(800)
                    .setListener(object : Animator.AnimatorListener {
                        override fun onAnimationEnd(animation: Animator) {
                            photoEditorScreenPlayBtn.setImageDrawable(null)
                            photoEditorScreenPlayBtn.setImageResource(R.drawable.img_play)
                            photoEditorScreenPlayBtn.alpha = 1f
                            photoEditorScreenPlayBtn.clearAnimation()
                            inNotPauseProcess = true
                        }

                        override fun onAnimationRepeat(animation: Animator) {}

                        override fun onAnimationCancel(animation: Animator) {}

                        override fun onAnimationStart(animation: Animator) {}
                    })
                    .start()
        }
    }

    private fun initialiseAddingClipsFrag() {
        // Fractions passed with END|BOTTOM gravity to position the adding-clips dialog.
        val offsetYFraction = 0.13F
        val offsetXFraction = 0.03F

        // The callback receives the tapped button id. Camera and import route to their handlers,
        // and the dialog is dismissed for any id.
        addingClipsDialogFrag = AddingClipsFragment(GravityCompat.END or
                Gravity.BOTTOM, offsetYFraction, offsetXFraction, { id: Int ->
            when (id) {
                com.lifelapse.R.id.buttonCamera -> {
                    presenter.startCamera(this@PhotoEditorActivity, projectId)
                }
                com.lifelapse.R.id.buttonImport -> {
                    importClicked()
                }
            }
            this.addingClipsDialogFrag?.dismiss()
        })
    }

    /**
     * Once write permission is granted, ImagesSelectActivity starts in multi mode through
     * RxActivityResult. ImportResultMapper turns the result into a pair: first yields the target
     * UI and second the path list. A denied permission is filtered out, so nothing further
     * happens. Errors hide the overlay and dispose the local subscription.
     */
    private fun importClicked() {
        var disposable: Disposable? = null
        disposable = RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .filter { it }
                .flatMap {
                    RxActivityResult.on(this as Activity)
                            .startIntent(Intent(this, ImagesSelectActivity::class.java)
                                    .apply { putExtra("multyMode", true) })
                }
                .map(ImportResultMapper)
                .subscribe({
                    showWaitingForImportingPhotos(true)
                    (it.first.targetUI() as? PhotoEditorActivity)?.processImportedImages(it.second)
                }, {
                    showWaitingForImportingPhotos(false)
                    disposable?.dispose()
                }, { disposable?.dispose() })
    }

    /**
     * An empty selection hides the overlay that the subscriber has just shown. Otherwise the
     * overlay stays up while the presenter imports the parsed Uris;
     * showWaitingScreenForImportingPhotos is the View method that can hide it.
     */
    private fun processImportedImages(list: List<String>) {
        if (list.isEmpty()) {
            showWaitingForImportingPhotos(false)
            return
        }
        LastProjectLog.isGalleryImport = true
        presenter.addImagesFromGallery(contentResolver, projectId, filesDir.absolutePath, ArrayList(list.map { Uri.parse(it) }))
    }

    /**
     * At most one of these two is set, depending on the API-level branch taken in
     * initWatermarkAnimation.
     */
    var animatedDrawable: AnimatedVectorDrawable? = null
    var animatedCompatDrawable: AnimatedVectorDrawableCompat? = null

    private var animationCallback: Animatable2.AnimationCallback? = null
    private var animationCompatCallback: Animatable2Compat.AnimationCallback? = null

    /**
     * Above M (API 24 and up) it uses the platform AnimatedVectorDrawable, and the compat drawable
     * otherwise. The end callback posts start() again on the main handler while isAnimationStarted
     * is true, which makes the animation loop. The callback is registered later, in
     * startWatermarkAnimation. If the image's drawable is not the expected type, the field stays
     * null and the later ?. calls do nothing.
     */
    override fun initWatermarkAnimation() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            animationCallback = object : Animatable2.AnimationCallback() {
                override fun onAnimationEnd(drawable: Drawable) {
                    super.onAnimationEnd(drawable)
                    if (isAnimationStarted) {
                        animatedHandler.post { animatedDrawable?.start() }
                    }
                }
            }

            editorScreenWatermarkImage!!.drawable.also { d ->
                if (d is AnimatedVectorDrawable) {
                    animatedDrawable = d
                }
            }
        } else {
            animationCompatCallback = object : Animatable2Compat.AnimationCallback() {
                override fun onAnimationEnd(drawable: Drawable) {
                    super.onAnimationEnd(drawable)
                    if (isAnimationStarted) {
                        animatedHandler.post { animatedCompatDrawable?.start() }
                    }
                }
            }

            editorScreenWatermarkImage!!.drawable.also { d ->
                if (d is AnimatedVectorDrawableCompat) {
                    animatedCompatDrawable = d
                }
            }
        }
        setWatermarkVisibility(true)
    }

    /**
     * Runs on the first layout pass, when textureView has its measured width and height. The size,
     * cache dir, project id and saved video quality go to the presenter, and the listener is then
     * removed so this runs once.
     */
    override fun onGlobalLayout() {
        presenter.setInitParams(
                this, cacheDir.absolutePath,
                projectId,
                VideoQualitySharedPreferences.getVideoQualityParams(this),
                intArrayOf(textureView.width, textureView.height)
        )

        textureView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    /**
     * Lets the presenter open a bundled raw resource as a file descriptor.
     */
    override fun getRawResource(res: Int): AssetFileDescriptor {
        return resources.openRawResourceFd(res)
    }

    /**
     * Starts from a clean state through stopTimer, which also releases any previous player. With
     * AudioStatus.NONE the slideshow starts at once without a player. Otherwise it starts from the
     * prepared callback, so frames and music begin together.
     */
    private fun startSlideShowWithAudioTrack() {
        stopTimer()
        val audioTrack = presenter.audioTrack
        val audioAttributes = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build()
        if (audioTrack?.getStatus() == AudioStatus.NONE) {
            startSlideShow()
        } else {
            player = MediaPlayer()
            try {
                // External audio is read from its full file path; otherwise an android.resource
                // Uri is built from the package name and res.
                if (audioTrack != null && audioTrack.isExternalAudio) {
                    player?.setDataSource(audioTrack.getFullPath())
                } else {
                    player?.setDataSource(this, Uri.parse("android.resource://$packageName/${audioTrack?.res}"))
                }
            } catch (e: IOException) {
                e.printStackTrace()
                handleAudioPlayerError()
                startSlideShow()
                return
            }
            player?.setAudioAttributes(audioAttributes)
            // Starts the slideshow only if no timer exists yet, which is the case when the error
            // arrives before prepare finished.
            player?.setOnErrorListener { _, _, _ ->
                handleAudioPlayerError()
                if (timer == null) startSlideShow()
                false
            }
            // The music is looped by hand while frames play. If the track ends while paused,
            // isAudioNeedRestart makes resumeSlideshow rewind before starting.
            player?.setOnCompletionListener {
                if (timerTask != null && !timerTask!!.isPaused) {
                    player?.seekTo(0)
                    player?.start()
                } else {
                    isAudioNeedRestart = true
                }
            }

            player?.setOnPreparedListener {
                startSlideShow()
            }
            player?.prepareAsync()
        }
    }

    /**
     * Schedules SlideTask on the Timer at a fixed rate, with frameTime as both the initial delay
     * and the period in milliseconds. Example: frameTime 100 gives the first tick after 100 ms and
     * then one roughly every 100 ms. With no audio, player is null and start() is skipped.
     */
    private fun startSlideShow() {
        val frameTime = presenter.frameTime
        val imageListSize = presenter.imageListSize
        val boomerang = presenter.isBoomerang
        val loopToSlideshow = presenter.loopToSlideshow

        presenter.setSlideShowState(true)
        timer = Timer()
        isTimerStart = true
        // SlideShowListener wraps this activity so the task's ticks reach it.
        timerTask = SlideTask(boomerang, imageListSize, loopToSlideshow, SlideShowListener(this))

        player?.start()

        timer?.scheduleAtFixedRate(timerTask, frameTime.toLong(), frameTime.toLong())
    }

    private var isAudioNeedRestart = false

    /**
     * Resumes the paused task and the music, rewinding first if the track finished during the
     * pause.
     */
    private fun resumeSlideshow() {
        timerTask?.resume()

        if (isAudioNeedRestart) {
            player?.seekTo(0)
            isAudioNeedRestart = false
        }
        player?.start()
    }

    /**
     * Resets playback. It stops the timer and music, asks the presenter to return to the first
     * frame, and restores the idle UI: play button, watermark animation and loop message.
     */
    override fun finishSlideShow() {
        stopTimer()
        presenter.moveSlideShowToStart()
        inNotPauseProcess = true
        setPlayBtnVisibility(true)
        startWatermarkAnimation()
        changeLoopMsgVisibility(true)
    }

    /**
     * Cancels the Timer first so no further ticks are scheduled, then the task, then releases the
     * player. Every step null-checks, so it also works with nothing running.
     */
    private fun stopTimer() {
        timer?.cancel()
        timer = null
        timerTask?.cancel()
        timerTask = null
        isTimerStart = false
        releasePlayer()
    }

    /**
     * After stop() and release() the field is nulled, so later player?. calls do nothing.
     */
    private fun releasePlayer() {
        player?.stop()
        player?.release()
        player = null
    }

    private fun handleAudioPlayerError() {
        releasePlayer()
        showToast(R.string.editor_screen_load_audio_error, Toast.LENGTH_SHORT)
    }

    override fun setFilterItems(items: List<FilterAdapter.Item>, selectedItem: Int, isHorizontal: Boolean) {
        editorMenuView.setFilterItems(items, selectedItem, isHorizontal)
    }

    override fun setAspectItems(items: List<AspectRatioAdapter.Item>, selectedItem: Int) {
        editorMenuView.setAspectItems(items, selectedItem)
    }

    /**
     * Posted to the UI thread; 100 takes the hide path in setCreateVideoProgress.
     */
    override fun hideCreateVideoProgress() {
        runOnUiThread {
            setCreateVideoProgress(100)
        }
    }

    /**
     * A value of 100 or more hides the bar, and a lower value shows it; the value is passed to
     * setProgress either way. Example: 40 makes a hidden bar visible at 40, and 100 hides it.
     */
    override fun setCreateVideoProgress(progress: Int) {
        if (progress >= 100) {
            if (createVideoProgressBar.visibility == View.VISIBLE) {
                createVideoProgressBar.visibility = View.GONE
            }
        } else {
            if (createVideoProgressBar.visibility == View.GONE) {
                createVideoProgressBar.visibility = View.VISIBLE
            }
        }

        createVideoProgressBar.setProgress(progress)
    }

    /**
     * Only moves the value; visibility is left to setCreateVideoProgress.
     */
    override fun updateCreateVideoProgress(progress: Int) {
        runOnUiThread {
            createVideoProgressBar.setProgress(progress)
        }
    }

    override fun setCreateVideoHint(message: Int) {
        runOnUiThread {
            createVideoProgressBar.setHintText(message)
        }
    }

    /**
     * Acts only when visibility actually changes. Hiding resets the icon to play and shows the
     * pause overlay; showing hides the overlay. So after a change, exactly one of the two is
     * visible.
     */
    override fun setPlayBtnVisibility(isVisible: Boolean) {
        if ((photoEditorScreenPlayBtn.visibility == View.VISIBLE) != isVisible) {
            photoEditorScreenPlayBtn.visibility = if (isVisible) View.VISIBLE else View.GONE
            if (!isVisible) {
                photoEditorScreenPlayBtn.clearAnimation()
                photoEditorScreenPlayBtn.setImageDrawable(null)
                photoEditorScreenPlayBtn.setImageResource(R.drawable.img_play)
                editorScreenPauseView.visibility = View.VISIBLE
            } else editorScreenPauseView.visibility = View.GONE
        }
    }

    /**
     * stopTimer releases the player. Animation callbacks are cleared on the same API branch that
     * registered them, and the export subscription is disposed before super.
     */
    override fun onDestroy() {
        editorMenuView.onClear()
        stopTimer()
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            animatedDrawable?.clearAnimationCallbacks()
        } else animatedCompatDrawable?.clearAnimationCallbacks()
        disposable?.dispose()
        super.onDestroy()
    }

    override fun changeLoopMsgVisibility(isVisible: Boolean) {
        editorScreenLoopMsg.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * While the store is not locked, the watermark is hidden whatever isVisible says. Otherwise a
     * real change to visible starts the animation only when no slideshow runs; during playback the
     * image shows but the animation is stopped.
     */
    override fun setWatermarkVisibility(isVisible: Boolean) {
        if (!presenter.checkStoreIsLock()) {
            stopWatermarkAnimation()
            editorScreenWatermarkImage.visibility = View.GONE
            return
        }
        if ((editorScreenWatermarkImage.visibility == View.VISIBLE) != isVisible) {
            if (isVisible) {
                if (isTimerStart) {
                    stopWatermarkAnimation()
                } else startWatermarkAnimation()
            }
            editorScreenWatermarkImage.visibility = if (isVisible) View.VISIBLE else View.GONE
        }
    }

    /**
     * Fills the templates by replacing the literal placeholders "time " (including its trailing
     * space) and "number". Without looping it uses the short-video text; with looping and canLoop,
     * the loop-times text; with looping but not canLoop, the short text plus a warning icon. Icons
     * are cleared first so an earlier warning does not remain.
     */
    override fun setLoopMsgText(canLoop: Boolean, duration: String, times: String) {
        LastProjectLog.countRepeatedTimes = times
        LastProjectLog.duration = duration
        var textStrId = getString(R.string.editor_screen_short_video_text).replace("time ", duration)
        editorScreenLoopMsg.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        if (presenter.checkVideoNeedLooping()) {
            if (canLoop) {
                textStrId = getString(R.string.editor_screen_loop_times_text)
                        .replace("number", times)
                        .replace("time ", duration)
            } else editorScreenLoopMsg.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_warning), null, null, null)
        }
        editorScreenLoopMsg.text = textStrId
    }

    /**
     * Guards start and stop of the watermark, and is read by the end callbacks to decide whether
     * to restart the drawable.
     */
    private var isAnimationStarted = false
    val animatedHandler = Handler(Looper.getMainLooper())

    /**
     * Pauses playback and sets uiIsNotReady, so restartUi can later reset the slideshow.
     */
    override fun onStop() {
        pauseSlideshow()
        uiIsNotReady = true
        super.onStop()
    }

    /**
     * Forwards the lifecycle to the texture view and sets uiIsNotReady as onStop does.
     */
    override fun onPause() {
        uiIsNotReady = true
        textureView.onPause()
        super.onPause()
    }

    /**
     * Because uiIsNotReady is cleared here, the restartUi call in onPostResume finds it false.
     * Only onActivityResult, which Android delivers before onResume, sees the flag set by onPause
     * or onStop and resets playback.
     */
    override fun onResume() {
        postDelay(1000) {
            isActivityRunning = true
        }
        uiIsNotReady = false
        textureView.onResume()
        // Builds a ResumeStoreCheck for this activity and invokes it at once.
        ResumeStoreCheck(this)()
        super.onResume()
    }

    override fun onPostResume() {
        super.onPostResume()
        restartUi()
    }

    /**
     * Places the info overlay using the texture view's viewport margins, then starts the watermark
     * animation. The start is skipped if the animation is already running or the store is
     * unlocked.
     */
    override fun updateUiPositions() {
        val x = textureView.getMarginViewPortX()
        val y = textureView.getMarginViewPortY()
        editorScreenInfoLayout.setMargins(x, null, x, y)
        startWatermarkAnimation()
    }

    /**
     * isAnimationStarted keeps the loop callback from being registered twice. The callback is
     * registered before start() so the end event is caught from the first run.
     */
    private fun startWatermarkAnimation() {
        if (!isAnimationStarted && presenter.checkStoreIsLock()) {
            isAnimationStarted = true

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && animationCallback != null) {
                animatedDrawable?.registerAnimationCallback(animationCallback!!)
                animatedDrawable?.start()
            } else {
                animationCompatCallback?.let {
                    animatedCompatDrawable?.registerAnimationCallback(it)
                    animatedCompatDrawable?.start()
                }
            }
        }
    }

    /**
     * Does nothing while the store is unlocked. Otherwise the flag is cleared and the callback
     * unregistered before stop(), so an end event cannot schedule a restart.
     */
    private fun stopWatermarkAnimation() {
        if (presenter.checkStoreIsLock()) {
            isAnimationStarted = false

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && animationCallback != null) {
                animatedDrawable?.unregisterAnimationCallback(animationCallback!!)
                animatedDrawable?.stop()
            } else {
                animationCompatCallback?.let {
                    animatedCompatDrawable?.unregisterAnimationCallback(it)
                    animatedCompatDrawable?.stop()
                }
            }
        }
    }

    /**
     * Set by onPause and onStop, and consumed by restartUi.
     */
    private var uiIsNotReady = false

    /**
     * If write permission is granted, the music list opens. Any other outcome shows a toast and
     * leaves through onBackPressed, which stops playback and lets the presenter close the screen.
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

    /**
     * Request codes map as follows: 130 and the store's code are store screens, then the audio
     * picker, the camera, the grid and settings. restartUi() runs for every result, whatever the
     * code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are dispatched by request code. checkChangesAfterStore is
        // subscribed with errors only printed.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                130, StoreActivity.REQUEST_CODE_FOR_OPEN_STORE -> presenter.checkChangesAfterStore().subscribe({}, { it.printStackTrace() })
                // A music pick that returns no Uri is ignored.
                REQUEST_CODE_REQUEST_PICK_MUSIC -> data?.data?.also {
                    getAudioData(it)
                }
                REQUEST_CODE_REQUEST_OPEN_CAMERA -> {
                    presenter.getProjectImageList(projectId)
                }
                REQUEST_CODE_REQUEST_OPEN_PROJECT_ITEMS, REQUEST_CODE_REQUEST_OPEN_PROJECT_SETTINGS -> {
                    presenter.updateProject(projectId)
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == WAITING_FOR_VIDEO_SHARE) presenter.buildProject(false)
        }
        restartUi()
    }

    /**
     * Reads the display name from the first row, or "" if the query returns null. It then copies
     * the picked file into the cache via MediaFiles and opens the audio player with the cached
     * path. If openFileDescriptor returns null, nothing happens.
     */
    private fun getAudioData(selectedAudioUri: Uri) {
        val name = contentResolver.query(selectedAudioUri, null, null, null, null)?.use {
            val nameIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            it.moveToFirst()
            it.getString(nameIndex)
        } ?: ""

        contentResolver.openFileDescriptor(selectedAudioUri, "r")?.use { pfd ->
            val audio = MediaFiles.saveMusicToCache(this, pfd.fileDescriptor, name)
            openAudioPlayer(ProjectAudio(audio.path, name))
        }
    }

    /**
     * Resets playback at most once per time the flag is set, since it clears the flag first.
     */
    private fun restartUi() {
        if (uiIsNotReady) {
            uiIsNotReady = false
            finishSlideShow()
        }
    }

    /**
     * Does not call super; after stopping playback, closing is left to presenter.closeActivity.
     */
    override fun onBackPressed() {
        stopTimer()
        presenter.closeActivity()
    }

    override val context: PhotoEditorActivity
        get() = this

    /**
     * Opening the audio player also pauses a running slideshow.
     */
    override fun openAudioPlayer(audio: ProjectAudio) {
        editorMenuView.openAudioPlayer(audio)
        pauseSlideshow()
    }

    override fun setCorrectedSpeed(speed: Int) {
        editorMenuView.setCorrectedSpeed(speed)
    }

    /**
     * A reentry result code of 100 reloads purchases through BillingManager; other codes only
     * reach super.
     */
    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        super.onActivityReenter(resultCode, data)
        if (resultCode == 100) {
            BillingManager.loadAndProcessPurchases()
        }
    }
}
