/*
 * Runs the camera screen of a project. It holds a CameraView preview, a control bar widget and
 * several overlay views, passes user actions (taps, volume keys, control bar choices) to
 * CameraPresenter, and implements the presenter's View callbacks to update the screen. Startup
 * goes from onCreate to onResume, which checks the camera permission; permissionsGranted then
 * calls startCamera, which sets defaults, registers CameraListenerImpl and starts the preview.
 * Captures are gated by the presenter's capturing flag and the control bar lock: takeClicked,
 * changeSessionType and changeCamera clear both, and unlockUi restores them after a delay. Preview
 * opacity, grid placement, exposure, white balance and supported video sizes are kept in shared
 * preferences between launches, and Handler posts and Rx timers schedule delayed unlocking, camera
 * resetting and the end of video recording.
 */
package com.qualavan.lifelapse.view.activities

import android.Manifest
import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.hardware.SensorManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Display
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.otaliastudios.cameraview.Audio
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraOptions
import com.otaliastudios.cameraview.Facing
import com.otaliastudios.cameraview.Flash
import com.otaliastudios.cameraview.Grid
import com.otaliastudios.cameraview.SessionType
import com.otaliastudios.cameraview.Size
import com.otaliastudios.cameraview.VideoQuality
import com.otaliastudios.cameraview.WhiteBalance
import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.base.mvp.BaseMvpActivity
import com.qualavan.lifelapse.model.entities.GridCustomType
import com.qualavan.lifelapse.model.entities.GridType
import com.qualavan.lifelapse.model.entities.TimerType
import com.qualavan.lifelapse.model.mediaCodec.BugDevices
import com.qualavan.lifelapse.model.store.sp.CameraSettingsSharedPreferences
import com.qualavan.lifelapse.model.store.sp.CameraTutorialSharedPreferences
import com.qualavan.lifelapse.model.store.sp.VideoQualitySharedPreferences
import com.qualavan.lifelapse.presenter.camera.CameraPresenter
import com.qualavan.lifelapse.tools.ext.safeClick
import com.qualavan.lifelapse.view.activities.photoeditor.PhotoEditorActivity
import com.qualavan.lifelapse.view.fragments.PopUpDialogFragment
import com.qualavan.lifelapse.view.widgets.controlbar.CameraControlbar

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_camera.*

class CameraActivity : BaseMvpActivity<CameraPresenter>(), CameraPresenter.View,
    CameraControlbar.OnCameraControlbarListener, PopUpDialogFragment.OnDismissListener {
    // Height thresholds in pixels. setVideoQuality compares the largest stored video height
    // against them to pick the recording quality cap.
    companion object {
        const val VIDEO_HEIGHT_1080 = 1080
        const val VIDEO_HEIGHT_720 = 720
    }
    // True until the first startCamera call does its one-time setup; after that, startCamera only
    // restarts the preview.
    private var cameraWasNotInit: Boolean = true
    // Created lazily in onResume and reused after that; onResume enables it and onPause disables
    // it.
    private var listener: OrientationEventListener? = null
    // Handler and runnable for the single delayed determineVideoMaxQuality run scheduled on first
    // launch; clearVideoQualityDetermination sets both to null.
    private var determineVideoQualityHandler: Handler? = null
    private var determineVideoQualityRunnable: Runnable? = null
    // Position in the flash cycle that changeFlashMode walks: 0 off, 1 on or torch, 2 auto.
    // setFlashMode keeps it in step with the mode actually applied.
    private var flashMode: Int = 0
    // Main-thread handler that unlockUi posts its delayed unlock onto; unlockUi does nothing while
    // this is null.
    private var unlockUiHandler: Handler? = null
    private val compositeDisposable = CompositeDisposable()
    // Mirrors the control bar's time-lapse switch and decides whether a volume key takes a single
    // shot or toggles the time lapse.
    private var isTimeLapseOn = false
    // Set in onRestart so that the next onResume reapplies camera settings after
    // delayTimeForCameraResetting.
    private var isFromBackGround: Boolean = false
    private val cameraListener = CameraListenerImpl()
    // Milliseconds onResume waits after a restart before reapplying the previous camera settings.
    private val delayTimeForCameraResetting = 500L
    // Each toggle disables the time-lapse button, and this runnable, posted 400 ms later, enables
    // it again.
    private var timeLapseBtnHandler: Handler? = null
    private var timeLapseBtnRunnable: Runnable? = null
    // Created once on the first recording start and reused; the runnable hides the control bar
    // progress after the video offset.
    private var startVideoTimerHandler: Handler? = null
    private var startVideoTimerRunnable: Runnable? = null

    // Loads the project whose id comes in the intent extra, or -1 when the extra is absent, so an
    // intent delivered to an existing instance switches the project.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        presenter.initProjectData(this, intent.getLongExtra("BaseActivityProjectId", -1))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)

        // Reuses onNewIntent so the launching intent loads its project the same way later intents
        // do.
        onNewIntent(intent)

        // Saved preview opacity on a percent scale; it is divided by 100 for the view alpha below,
        // so 60 becomes 0.6.
        val previewAlfa = CameraSettingsSharedPreferences.getPreviewAlfa(this@CameraActivity)

        // The lock controls start from support flags cached in preferences; onCameraOpened and the
        // restart path in onResume later refresh them from the live camera.
        camera_screen_controlbar.setExpMode(
            CameraSettingsSharedPreferences.getExpLockSupportedValue(this@CameraActivity),
            camera_view.isAutoExposureLock()
        )
        camera_screen_controlbar.setWbMode(
            CameraSettingsSharedPreferences.getWbLockSupportedValue(this@CameraActivity),
            camera_view.isAutoWhiteBalanceLock()
        )

        camera_screen_controlbar.setPreviewVisibility(previewAlfa)
        iv_previous_item.alpha = previewAlfa/100f

        // These handlers are created on the main thread, so the runnables they post run there and
        // may touch views.
        unlockUiHandler = Handler()
        timeLapseBtnHandler = Handler()
        // Re-enables the time-lapse button that timeLapseClicked disabled.
        timeLapseBtnRunnable = Runnable {
            iv_time_lapse_take.isEnabled = true
        }

        // This activity receives all control bar callbacks, such as timer, grid, white balance and
        // exposure choices.
        camera_screen_controlbar.setListener(this)
        initTouchListeners()


        // Grid restoration runs 200 ms later on the main thread, after this method has returned.
        Handler().postDelayed({ setCustomGridDefaultSettings() }, 200)
        setClickListeners()
        // popUpVisibility starts at 0, which equals View.VISIBLE, so this first toggle hides the
        // hint labels and buttons.
        popUpChangeVisibility()
    }

    /**
     * Установить обработку кликов на экране
     */
    private fun setClickListeners() {
        // safeClick adds each click subscription to compositeDisposable, which onDestroy disposes.
        iv_camera_play.safeClick(compositeDisposable) { playProject() }
        lot_camera_screen_tutorial.safeClick(compositeDisposable) { tutorialClicked(lot_camera_screen_tutorial) }
        iv_camera_screen_close_tutorial.safeClick(compositeDisposable) { tutorialClicked(iv_camera_screen_close_tutorial) }
        iv_camera_screen_play.safeClick(compositeDisposable) { tutorialClicked(iv_camera_screen_play) }
        iv_change_camera.safeClick(compositeDisposable) { changeCameraClicked() }
        iv_change_flash_mode_button.safeClick(compositeDisposable) { changeFlashClicked() }
        iv_take_photo.safeClick(compositeDisposable) { takeClicked() }
        iv_time_lapse_take.safeClick(compositeDisposable) { timeLapseClicked() }
        iv_camera_close.safeClick(compositeDisposable) {
            closeCameraView()
        }
        iv_photo_mode.safeClick(compositeDisposable) {
            photoProjectClicked()
        }
        iv_video_mode.safeClick(compositeDisposable) {
            videoProjectClicked()
        }
        iv_question_mode.safeClick(compositeDisposable) {
            popUpChangeVisibility()
        }
        btn_photo_mode_popup.safeClick(compositeDisposable) {
            showPopUpDialog(btn_photo_mode_popup)
        }
        vtv_photo_mode.safeClick(compositeDisposable) {
            showPopUpDialog(vtv_photo_mode)
        }
        btn_video_clip_mode_popup.safeClick(compositeDisposable) {
            showPopUpDialog(btn_video_clip_mode_popup)
        }
        vtv_video_mode.safeClick(compositeDisposable) {
            showPopUpDialog(vtv_video_mode)
        }
        btn_play_popup.safeClick(compositeDisposable) {
            showPopUpDialog(btn_play_popup)
        }
        vtv_play_mode.safeClick(compositeDisposable) {
            showPopUpDialog(vtv_play_mode)
        }
    }

    // Current hint visibility (View.VISIBLE or View.GONE), plus the value saved while a control
    // bar list is open; onAdapterChange restores the saved value.
    private var popUpVisibility: Int = 0
    private var popUpVisibilityOld: Int = 0
    private fun showPopUpDialog(view: View){
        // Each mode has an icon label and a hint button that open the same explanation; the play
        // hint has no clip, so the default video id of 0 is used.
        if (view == btn_photo_mode_popup || view == vtv_photo_mode) {
            openPopUpDialog(R.string.popup_photo_title, R.string.popup_photo_text, R.raw.popup_photo_clips )
        } else if (view == btn_video_clip_mode_popup || view == vtv_video_mode) {
            openPopUpDialog(R.string.popup_video_title, R.string.popup_video_text, R.raw.mini_video_clips )
        } else if (view == btn_play_popup || view == vtv_play_mode) {
            openPopUpDialog(R.string.popup_play_title, R.string.popup_play_text )
        }
    }

    // The view disabled in popUpClicked, so it cannot open a second dialog until enableView turns
    // it back on.
    private var viewToTrigger: View? = null
    override fun popUpClicked(position: Int, view: View) {
        viewToTrigger = view
        view.isEnabled = false
        // Positions 0 to 6 open help for white balance, exposure, self timer, interval timer,
        // grid, custom grid and the ghosted preview, in that order.
        when (position) {
            0 -> openPopUpDialog(
                R.string.popup_balance_title,
                R.string.popup_balance_text,
                R.raw.popup_white_balance_exposure
            )
            1 -> openPopUpDialog(
                R.string.popup_exposure_title,
                R.string.popup_exposure_text,
                R.raw.popup_white_balance_exposure
            )
            2 -> openPopUpDialog(R.string.popup_selftimer_title, R.string.popup_selftimer_text)
            3 -> openPopUpDialog(R.string.popup_interval_timer_title, R.string.popup_interval_timer_text)
            4 -> openPopUpDialog(R.string.popup_grid_title, R.string.popup_grid_text)
            5 -> openPopUpDialog(R.string.popup_custom_grid_title, R.string.popup_custom_grid_text)
            6 -> openPopUpDialog(R.string.popup_ghosted_title, R.string.popup_ghosted_text)
        }
    }

    // A video id of 0 is passed through unchanged when a topic has no clip.
    private fun openPopUpDialog(title: Int, content: Int, video: Int = 0) {
        val fragment = PopUpDialogFragment.newInstance(title, content, video)
        fragment.show(supportFragmentManager, "PopUpDialogFragment")
    }

    // Re-enables the view that popUpClicked disabled; does nothing if no control bar hint has been
    // opened.
    override fun enableView(){
        viewToTrigger?.isEnabled = true
    }

    /**
     * Отобразить/скрыть Pop up View
     */
    private fun setPopUpVisibility(popUpVisibility: Int) {
        if (popUpVisibility == View.VISIBLE) {
            iv_question_mode.setImageResource(R.drawable.ic_question_on)
        }else {
            iv_question_mode.setImageResource(R.drawable.ic_question_off)
        }
        // The width given to the control bar ends up as the play hint's width when the play button
        // is shown, otherwise the video hint's width, otherwise 0. The photo hint's width is
        // applied only to its own button.
        var width = 0
        if (iv_photo_mode.visibility == View.VISIBLE) {
            vtv_photo_mode.visibility = popUpVisibility
            // Each hint button takes the measured width of its label, so the tap area matches the
            // text.
            btn_photo_mode_popup.layoutParams.width = vtv_photo_mode.measuredCustomWidth
            btn_photo_mode_popup.visibility = popUpVisibility
        }

        if (iv_video_mode.visibility == View.VISIBLE) {
            vtv_video_mode.visibility = popUpVisibility
            width = vtv_video_mode.measuredCustomWidth
            btn_video_clip_mode_popup.layoutParams.width = width
            btn_video_clip_mode_popup.visibility = popUpVisibility
        }

        if (iv_camera_play.visibility == View.VISIBLE) {
            vtv_play_mode.visibility = popUpVisibility
            width = vtv_play_mode.measuredCustomWidth
            btn_play_popup.layoutParams.width = width
            btn_play_popup.visibility = popUpVisibility
        }

        camera_screen_controlbar.setPopUpVisibility(popUpVisibility, width)
        // Stored last, so that popUpChangeVisibility toggles from the value now on screen.
        this.popUpVisibility = popUpVisibility
    }

    private fun popUpChangeVisibility(){
        // Toggles between shown and fully gone; for example, VISIBLE becomes GONE and anything
        // else becomes VISIBLE.
        val visibility = if (popUpVisibility == View.VISIBLE) View.GONE else View.VISIBLE
        setPopUpVisibility(visibility)
    }
    private fun hidePopUp() {
        setPopUpVisibility(View.GONE)
    }
    override fun onAdapterChange(adapterTypeNew: Int) {
        // A negative adapter type means the control bar list closed, so the hint state saved when
        // it opened is restored and the question button works again. Any other value saves the
        // current state, hides the hints and blocks the question button.
        if (adapterTypeNew < 0) {
            setPopUpVisibility(popUpVisibilityOld)
            iv_question_mode.isClickable = true
        } else {
            popUpVisibilityOld = popUpVisibility
            hidePopUp()
            iv_question_mode.isClickable = false
        }
    }

    /**
     * Настройка слушателей касания
     */
    private fun initTouchListeners() {
        // Touches on the preview go to the custom grid only while the hints are hidden;
        // tap-to-focus runs in every case.
        camera_view.setOnTouchListener { _, event ->
            if (popUpVisibility != View.VISIBLE) {
                custom_grid_view.onTouchParent(event)
            }
            // Masking removes the pointer index bits, so multi-touch events still match DOWN, UP
            // and CANCEL.
            when(event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    camera_view.startAutoFocus(event.x, event.y)
                    // The previous-item overlay is hidden while a finger is down and comes back on
                    // UP or CANCEL, so only the live preview shows during the touch.
                    iv_previous_item.visibility = View.INVISIBLE
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> iv_previous_item.visibility = View.VISIBLE
                else -> {}
            }
            // Consuming every event keeps the rest of the gesture coming to this listener.
            return@setOnTouchListener true
        }
    }

    /**
     * Показать туториал
     */
    override fun showTutorial() {
        lot_camera_screen_tutorial.visibility = View.VISIBLE
    }

    override fun onStart() {
        super.onStart()
        updatePreviousItem()
    }

    override fun onStop() {
        // A running time lapse is toggled off through the same path as its button; otherwise a
        // visible photo countdown is stopped, so no capture fires while the screen is not visible.
        if( presenter.isTimeLapseStarted()) {
            timeLapseClicked()

        } else if (tv_photo_timer.visibility == View.VISIBLE) {
            interruptPhotoTimer()
        }
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // Orientation readings go to the presenter, which decides whether the icons need rotating.
        if (listener == null) listener = object : OrientationEventListener(this@CameraActivity, SensorManager.SENSOR_DELAY_NORMAL) {
            override fun onOrientationChanged(orientation: Int) {
                presenter.checkOrientation(orientation)
            }
        }
        // Enabled only when the device can report orientation.
        if (listener!!.canDetectOrientation()) listener!!.enable()

        val permissionsList = ArrayList<String>()
        permissionsList.add(Manifest.permission.CAMERA)
        // The camera permission is checked on every resume. permissionsGranted starts the camera
        // when CAMERA was granted and leaves the screen when it was refused.
        checkPermission(permissionsList.toTypedArray())
        custom_grid_view.setActivity(this)
        custom_grid_view.setChildView(custom_grid_view_point)
        // Only after onRestart: the flag is cleared and, after delayTimeForCameraResetting, the
        // previous camera settings are reapplied and the lock controls are refreshed from what the
        // camera supports.
        if (isFromBackGround) {
            isFromBackGround = false
            Handler(Looper.getMainLooper()).postDelayed({
                camera_view.applyPreviousSettingValue()
                val isExpLockSupported = camera_view.isAutoExposureLockSupported()
                val isWbLockSupported = camera_view.isAutoWhiteBalanceLockSupported()
                camera_screen_controlbar.setExpMode(isExpLockSupported, camera_view.isAutoExposureLock())
                camera_screen_controlbar.setWbMode(isWbLockSupported, camera_view.isAutoWhiteBalanceLock())
            }, delayTimeForCameraResetting)
        }
    }

    override fun onRestart() {
        super.onRestart()
        // onRestart runs only when the activity returns from the stopped state, so this flag marks
        // a return from the background for onResume.
        isFromBackGround = true
    }

    override fun onPause() {
        // Detaches the grid from the activity and stops orientation updates and the camera;
        // onResume reattaches the grid, and the permission path starts the preview again.
        custom_grid_view.setActivity(null)
        custom_grid_view.setChildView(null)
        listener!!.disable()
        camera_view.stop()
        super.onPause()
    }

    override fun onDestroy() {
        // Exposure correction and white balance are reset in preferences so the next session opens
        // with defaults; the grid placement is saved and kept.
        CameraSettingsSharedPreferences.setExpValue(this, 0f)
        CameraSettingsSharedPreferences.setWbMode(this, WhiteBalance.AUTO.name)
        saveCustomGridDefaultSettings()
        // The drawable is removed from the view before its bitmap is recycled, so the view never
        // draws a recycled bitmap.
        val previousDrawable = iv_previous_item.drawable
        iv_previous_item.setImageDrawable(null)
        if (previousDrawable != null) {
            val previousBitmap = (previousDrawable as BitmapDrawable).bitmap
            if (previousBitmap != null && !previousBitmap.isRecycled) previousBitmap.recycle()
        }
        clearVideoQualityDetermination()
        // Disposes all safeClick subscriptions at once.
        compositeDisposable.dispose()
        super.onDestroy()

        // The camera listener is removed and the view is destroyed after super.onDestroy, as the
        // very last steps.
        camera_view.removeCameraListener(cameraListener)
        camera_view.destroy()
    }

    /**
     * Сохранить настройки пользовательской сетки
     */
    private fun saveCustomGridDefaultSettings() {
        // Stores the point's position and rotation and the grid's position, scale and rotation;
        // setCustomGridDefaultSettings reads them back.
        CameraSettingsSharedPreferences.setCustomGridPointPosition(this, custom_grid_view_point.x, custom_grid_view_point.y)
        CameraSettingsSharedPreferences.setCustomGridPointRotate(this, custom_grid_view_point.rotation)
        CameraSettingsSharedPreferences.setCustomGridPosition(this, custom_grid_view.x, custom_grid_view.y)
        CameraSettingsSharedPreferences.setCustomGridScale(this, custom_grid_view.scaleX, custom_grid_view.scaleY)
        CameraSettingsSharedPreferences.setCustomGridRotate(this, custom_grid_view.rotation)
    }

    /**
     * При клике на тип проект "Видео"
     */
    private fun videoProjectClicked() {
        changeSessionType(SessionType.VIDEO)
    }

    /**
     * При клике на тип проект "Фото"
     */
    private fun photoProjectClicked() {
        changeSessionType(SessionType.PICTURE)
    }

    /**
     * При клике на "Сменить камеру"
     */
    private fun changeCameraClicked() {
        // Switching cameras is ignored while the presenter reports a capture in progress.
        if (presenter.isNotCapturing()) changeCamera()
    }

    /**
     * При клике на "Поменять режим вспышки"
     */
    private fun changeFlashClicked() {
        changeFlashMode()
    }

    /**
     * При клике на "Сделать фото/снять клип"
     */
    private fun takeClicked() {
        // Requires camera and both storage permissions and no capture in progress; otherwise the
        // click is dropped without feedback.
        if (!presenter.permissionsWereGranted(arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) ||
                !presenter.isNotCapturing()) return
        try {
            // The control bar lock and the capturing flag are cleared together here; unlockUi sets
            // both back after its delay.
            camera_screen_controlbar.showControlbarMenu()
            camera_screen_controlbar.setUiNotLocked(false)
            presenter.setCapturingFlag(false)
            // If a photo countdown is already showing, a second press cancels it instead of taking
            // another shot.
            if (tv_photo_timer.visibility != View.VISIBLE) {
                presenter.take(camera_view.sessionType)
            } else {
                interruptPhotoTimer()
            }
            if (camera_view.sessionType == SessionType.VIDEO) iv_take_photo.setImageResource(R.drawable.ic_video_record)
        } catch (e: RuntimeException) {
            e.printStackTrace()
            camera_screen_controlbar.setUiNotLocked(true)
            presenter.setCapturingFlag(true)
        }
    }

    /**
     * При клике на "Сделать/остановить Time Lapse"
     */
    private fun timeLapseClicked() {
        // Same permission and capture guards as takeClicked.
        if (!presenter.permissionsWereGranted(arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) ||
                !presenter.isNotCapturing()) return
        camera_screen_controlbar.showControlbarMenu()
        // Toggles the time lapse and switches the icon to match: the stop icon while running, the
        // start icon after stopping.
        if (presenter.isTimeLapseStarted()) {
            presenter.stopTimeLapse()
            iv_time_lapse_take.setImageResource(R.drawable.ic_auto_photo)
        } else {
            presenter.startTimeLapse()
            iv_time_lapse_take.setImageResource(R.drawable.ic_auto_photo_stop)
        }
        // Briefly disabled so rapid taps cannot toggle twice; timeLapseBtnRunnable enables it
        // again 400 ms later.
        iv_time_lapse_take.isEnabled = false
        timeLapseBtnHandler!!.postDelayed(timeLapseBtnRunnable!!, 400)
    }

    /**
     * При клике на туториал тейка камеры
     */
    private fun tutorialClicked(v: View) {
        // Any tap on the tutorial marks it as shown and hides it. Only the play button also opens
        // the tutorial video, in the named app when it is installed and otherwise in a browser
        // tab.
        CameraTutorialSharedPreferences.setCameraTutorialWasShowed(this@CameraActivity)
        lot_camera_screen_tutorial.visibility = View.GONE
        if (v.id == com.lifelapse.R.id.iv_camera_screen_play) {
            showUrlInApp(
                this@CameraActivity,
                "https://www.youtube.com/watch?v=tM5dzK7csA4&?=0",
                "https://www.youtube.com/watch?v=tM5dzK7csA4&?=0",
                "com.google.android.youtube"
            )
        }
    }

    /**
     * При клике на "Закрыть камеру"
     */
    private fun closeCameraView() {
        // Closing the screen while the tutorial is up counts as having seen it.
        if (lot_camera_screen_tutorial.visibility == View.VISIBLE) CameraTutorialSharedPreferences.setCameraTutorialWasShowed(this)
        onBackPressed()
    }

    /**
     * При клике на Play
     */
    private fun playProject() {
        // Photo projects go to the editor, which is brought to the front if it is already in the
        // task; other projects go to the item list with their id, name and new flag. In both cases
        // the presenter then closes this screen.
        if (presenter.isPhotoProject()) {
            val intentForProjectItemsActivity = Intent(this, PhotoEditorActivity::class.java)
            intentForProjectItemsActivity.putExtra("BaseActivityProjectId", presenter.getProjectId())
            intentForProjectItemsActivity.flags = Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            startActivity(intentForProjectItemsActivity)
            presenter.closeActivity()
        } else {
            val intentForProjectItemsActivity = Intent(this, ProjectItemsActivity::class.java)
            intentForProjectItemsActivity.putExtra("BaseActivityProjectId", presenter.getProjectId())
            intentForProjectItemsActivity.putExtra("BaseActivityProjectName", presenter.getProjectName())
            intentForProjectItemsActivity.putExtra("BaseActivityProjectIsNew", presenter.isNew())
            startActivity(intentForProjectItemsActivity)
            presenter.closeActivity()
        }
    }

    //------------------------------------------- Аппаратные кнопки -------------------------------------------

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val action = event.action
        val keyCode = event.keyCode
        // While the presenter reports a store lock, keys get default handling, so the volume keys
        // change the volume.
        return if (presenter.isStoreLock()) {
            super.dispatchKeyEvent(event)
        } else {
            when (keyCode) {
                KeyEvent.KEYCODE_VOLUME_UP -> {
                    if (action == KeyEvent.ACTION_DOWN) {
                        // Volume keys act as the shutter on key down only, and toggle the time
                        // lapse only when it is switched on and the session is PICTURE. Returning
                        // true consumes both the down and up events, so the volume does not
                        // change.
                        if (!isTimeLapseOn || camera_view.sessionType != SessionType.PICTURE) takeClicked() else timeLapseClicked()
                    }
                    true
                }
                KeyEvent.KEYCODE_VOLUME_DOWN -> {
                    if (action == KeyEvent.ACTION_DOWN) {
                        if (!isTimeLapseOn || camera_view.sessionType != SessionType.PICTURE) takeClicked() else timeLapseClicked()
                    }
                    true
                }
                else -> super.dispatchKeyEvent(event)
            }
        }
    }

    //------------------------------------------- View Interface ----------------------------------------------

    /**
     * Обновить предыдущий объект для предпросмотра
     */
    override fun updatePreviousItem() {
        // A project with no items yet shows the photo/video mode choice and the camera switch,
        // with hint labels following the current hint state. Otherwise the last item's bitmap
        // becomes the ghosted overlay and the play button is offered.
        if (presenter.isEmptyItem()) {
            iv_photo_mode.visibility = View.VISIBLE
            vtv_photo_mode.visibility = popUpVisibility
            btn_photo_mode_popup.visibility = popUpVisibility
            iv_video_mode.visibility = View.VISIBLE
            vtv_video_mode.visibility = popUpVisibility
            btn_video_clip_mode_popup.visibility = popUpVisibility
            vtv_play_mode.visibility = View.GONE
            btn_play_popup.visibility = View.GONE
            iv_change_camera.visibility = View.VISIBLE
            camera_screen_controlbar.setVisibilityDisabled(true)
            // Unlock delay is 100 ms for pictures and 500 ms for video.
            unlockUi(if (camera_view.sessionType == SessionType.PICTURE) 100 else 500, true)

        } else if (presenter.getPreviousBitmap() != null){
            showPreviousItemView(presenter.getPreviousBitmap()!!)
            iv_camera_play?.visibility = View.VISIBLE
            vtv_play_mode.visibility = popUpVisibility
            var width = vtv_play_mode.measuredCustomWidth
            btn_play_popup.layoutParams.width = width
            btn_play_popup.visibility = popUpVisibility

        }
    }

    /**
     * Установить сетки по умолчанию
     */
    private fun setDefaultGrid() {
        // Grid types are read from preferences, shown on the control bar and handed to the
        // presenter, which applies them through setGrid and the custom grid state calls.
        val gridType: GridType = CameraSettingsSharedPreferences.getGridType(this@CameraActivity)
        val gridCustomType: GridCustomType = CameraSettingsSharedPreferences.getCustomGridType(
            this@CameraActivity
        )
        camera_screen_controlbar.setGridType(gridType)
        camera_screen_controlbar.setCustomGridType(gridCustomType)
        presenter.setDefaultGrid(gridType, gridCustomType)
    }

    /**
     * Установить настройки сетки по умолчанию
     */
    private fun setCustomGridDefaultSettings() {
        val customGridPointPosition =
            CameraSettingsSharedPreferences.getCustomGridPointPosition(this)
        val customGridPointRotate =
            CameraSettingsSharedPreferences.getCustomGridPointRotate(this)
        val customGridPosition = CameraSettingsSharedPreferences.getCustomGridPosition(this@CameraActivity)
        val customGridScale = CameraSettingsSharedPreferences.getCustomGridScale(this@CameraActivity)
        val customGridRotate = CameraSettingsSharedPreferences.getCustomGridRotate(this@CameraActivity)
        // saveState is called on the grid view before the saved values overwrite its placement.
        custom_grid_view.saveState()
        // A value of -1 in any coordinate means no placement was stored, so positions are applied
        // only when both the grid and the point were saved; scale and rotation are applied in
        // every case.
        if (customGridPosition.x != -1f && customGridPosition.y != -1f
            && customGridPointPosition.x != -1f && customGridPointPosition.y != -1f) {
            custom_grid_view_point?.x = customGridPointPosition.x
            custom_grid_view_point?.y = customGridPointPosition.y
            custom_grid_view.x = customGridPosition.x
            custom_grid_view.y = customGridPosition.y
        }
        custom_grid_view.scaleX = customGridScale.x
        custom_grid_view.scaleY = customGridScale.y
        custom_grid_view.rotation = customGridRotate
        custom_grid_view_point.rotation = customGridPointRotate
    }

    /**
     * Отменить отложенное определение качества видео
     */
    private fun clearVideoQualityDetermination() {
        // Cancels the pending determination, if any, and drops both references; calling it again
        // does nothing.
        if (determineVideoQualityHandler != null && determineVideoQualityRunnable != null) {
            determineVideoQualityHandler!!.removeCallbacks(determineVideoQualityRunnable!!)
            determineVideoQualityHandler = null
            determineVideoQualityRunnable = null
        }
    }

    /**
     * Отобразить предпросмотр предыдущего фото или клипа
     */
    private fun showPreviousItemView(previousBitmap: Bitmap) {
        val previousDrawable = iv_previous_item.drawable
        // The new bitmap is set first, so the view stops referencing the old one before it is
        // recycled.
        iv_previous_item.setImageBitmap(previousBitmap)
        if (previousDrawable != null) {
            // The old bitmap is recycled on an io thread, unless it is the same object as the new
            // one; the subscription disposes itself on completion or error.
            var deleteItemDisposable: Disposable? = null
            // Освободить старый bitmap в фоновом потоке
            deleteItemDisposable = Observable.create<Boolean> { emitter ->
                val oldBitmap = (previousDrawable as BitmapDrawable).bitmap
                if (oldBitmap != null && oldBitmap != previousBitmap && !oldBitmap.isRecycled) oldBitmap.recycle()
                emitter.onNext(true)
                emitter.onComplete()
            }
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { deleteItemDisposable?.dispose() },
                        { deleteItemDisposable?.dispose() }
                )
        }
        // Once an item exists, mode selection is hidden; the UI is unlocked unless a time lapse is
        // running.
        hideItemsTypeSelection(camera_view.sessionType == SessionType.VIDEO)
        if (!presenter.isTimeLapseStarted()) {
            unlockUi(if (camera_view.sessionType == SessionType.PICTURE) 100 else 500, true)
        }
    }

    override fun hideItemsTypeSelection(needHideTimer: Boolean) {
        iv_photo_mode.visibility = View.GONE
        vtv_photo_mode.visibility = View.GONE
        btn_photo_mode_popup.visibility = View.GONE
        iv_video_mode.visibility = View.GONE
        vtv_video_mode.visibility = View.GONE
        btn_video_clip_mode_popup.visibility = View.GONE
        iv_change_camera.visibility = View.GONE
        camera_screen_controlbar.setVisibilityDisabled(false)
    }

    // Width and height of the overlay view in pixels, at index 0 and 1.
    override fun getPreviousViewSize(): IntArray {
        val resultArray = IntArray(2)
        resultArray[0] = iv_previous_item.width
        resultArray[1] = iv_previous_item.height
        return resultArray
    }
    // Falls back to 1920 by 1080 while the camera has no picture size yet.
    override fun getPictureSize(): IntArray {
        return if (camera_view.pictureSize != null) {
            val resultArray = IntArray(2)
            resultArray[0] = camera_view.pictureSize!!.width
            resultArray[1] = camera_view.pictureSize!!.height
            resultArray
        } else intArrayOf(1920, 1080)
    }
    override fun showProgressBar(showing: Boolean) {
        progress_bar.visibility = if (showing) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }
    // Ignored during a capture. Saves the choice by ordinal, stops any countdown or time lapse,
    // and locks the UI until the unlockUi call at the end fires 500 ms later.
    override fun changeSessionType(sessionType: SessionType) {
        if (!presenter.isNotCapturing()) return

        CameraSettingsSharedPreferences.setDefaultSessionType(this@CameraActivity, sessionType.ordinal)
        interruptPhotoTimer()
        changeProjectTypeButtonsState(sessionType)
        camera_screen_controlbar.setUiNotLocked(false)
        presenter.setCapturingFlag(false)
        var newResImage: Int
        // Pictures use orientation 0; video uses the project's stored orientation degree.
        if (sessionType == SessionType.PICTURE) {
            newResImage = R.drawable.ic_take_photo
            camera_view.setProjectOrientation(0)
        } else {
            newResImage = R.drawable.ic_take_video
            camera_view.setProjectOrientation(presenter.getProjectOrientationDegree())
        }
        // A Flash.ON setting becomes TORCH on every session switch.
        if (camera_view.flash == Flash.ON) camera_view.flash = Flash.TORCH
        iv_take_photo.setImageResource(newResImage)
        camera_screen_controlbar.setSessionType(sessionType, CameraSettingsSharedPreferences.getWasPhotoLoopSet(this@CameraActivity))
        camera_view.sessionType = sessionType
        unlockUi(500, true)
    }
    private fun changeProjectTypeButtonsState(sessionType: SessionType) {
        if (sessionType == SessionType.PICTURE) {
            iv_photo_mode.setImageResource(R.drawable.ic_photo_mode_on)
            iv_video_mode.setImageResource(R.drawable.ic_video_clip_mode_off)
        } else {
            iv_photo_mode.setImageResource(R.drawable.ic_photo_mode_off)
            iv_video_mode.setImageResource(R.drawable.ic_video_clip_mode_on)
        }
    }

    /**
     * Поменять состояние FlashMode
     */
    private fun changeFlashMode() {
        // Cycles 0, 1, 2 and back to 0; for example, from 2 the next press gives 0 and Flash.OFF.
        // In video sessions the "on" step uses TORCH instead of ON.
        if (flashMode < 2) flashMode++ else flashMode = 0
        when (flashMode) {
            0 -> setFlashMode(Flash.OFF)
            1 -> setFlashMode(if (camera_view.sessionType != SessionType.VIDEO) Flash.ON else Flash.TORCH)
            2 -> setFlashMode(Flash.AUTO)
        }
    }
    private fun setFlashMode(flash: Flash) {
        camera_view.flash = flash
        when (flash) {
            Flash.OFF -> iv_change_flash_mode_button.setImageDrawable(ContextCompat.getDrawable(this@CameraActivity, R.drawable.ic_flash_off))
            Flash.ON, Flash.TORCH -> iv_change_flash_mode_button.setImageDrawable(ContextCompat.getDrawable(this@CameraActivity, R.drawable.ic_flash_on))
            Flash.AUTO -> iv_change_flash_mode_button.setImageDrawable(ContextCompat.getDrawable(this@CameraActivity, R.drawable.ic_flash_auto))
            else -> {
            }
        }
        // Ordinals below 3 are stored directly and any higher ordinal is stored as ON's, which
        // keeps the counter inside the 0 to 2 cycle.
        flashMode = if (flash.ordinal < 3) flash.ordinal else Flash.ON.ordinal
    }
    // Stops any countdown, locks the UI, flips between front and back, then unlocks after 500 ms.
    private fun changeCamera() {
        interruptPhotoTimer()
        camera_screen_controlbar.setUiNotLocked(false)
        presenter.setCapturingFlag(false)
        setFacing(if (camera_view.facing == Facing.FRONT) Facing.BACK else Facing.FRONT)
        unlockUi(500, true)
    }
    override fun setFacing(facing: Facing) {
        camera_view.facing = facing
    }
    override fun setGrid(grid: Grid) {
        camera_view.setGrid(grid)
    }
    override fun setCustomGridState(visibility: Boolean) {
        custom_grid_view.visibility = if (visibility) View.VISIBLE else View.INVISIBLE
    }
    override fun setCustomGridPointState(visibility: Boolean) {
        custom_grid_view_point.visibility = if (visibility) View.VISIBLE else View.INVISIBLE
    }
    // The control bar gets the back press first; the screen leaves only when the control bar does
    // not consume it.
    override fun onBackPressed() {
        if (lot_camera_screen_tutorial.visibility == View.VISIBLE) CameraTutorialSharedPreferences.setCameraTutorialWasShowed(this)
        if (!camera_screen_controlbar.onBackPressed()) {
            // When opened from the timeline the screen just closes; otherwise it opens the
            // project's item list with id, name and new flag before closing.
            if (intent.getBooleanExtra("PARAM_FROM_TIMELINE", false)) {
                presenter.closeActivity()
            } else {
                val intentForProjectItemsActivity =
                    Intent(this, ProjectItemsActivity::class.java)
                intentForProjectItemsActivity.putExtra(
                    "BaseActivityProjectId",
                    presenter.getProjectId()
                )
                intentForProjectItemsActivity.putExtra(
                    "BaseActivityProjectName",
                    presenter.getProjectName()
                )
                intentForProjectItemsActivity.putExtra("BaseActivityProjectIsNew", presenter.isNew())
                startActivity(intentForProjectItemsActivity)
                presenter.closeActivity()
            }
        }
    }

    override fun permissionsGranted(permissionsForRequest: ArrayList<*>, permissionsGranted: ArrayList<*>) {
        super.permissionsGranted(permissionsForRequest, permissionsGranted)
        // A refused camera permission leaves the screen with a toast and skips the remaining
        // checks.
        if (permissionsForRequest.contains(Manifest.permission.CAMERA)) {
            if (permissionsGranted.contains(Manifest.permission.CAMERA)) {
                startCamera()
            } else {
                onBackPressed()
                showToast(R.string.permission_granted_error_camera, Toast.LENGTH_SHORT)
                return
            }
        }
        // Storage is checked only when write access was requested; either write or read missing
        // shows the toast.
        if (permissionsForRequest.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (!permissionsGranted.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) || !permissionsGranted.contains(
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            ) {
                showToast(R.string.permission_granted_error_external_memory, Toast.LENGTH_SHORT)
            }
        }
        // A granted microphone is recorded through the presenter and turns on audio for
        // recordings.
        if (permissionsForRequest.contains(Manifest.permission.RECORD_AUDIO)) {
            if (permissionsGranted.contains(Manifest.permission.RECORD_AUDIO)) {
                presenter.setAudioIsOn(this)
                camera_view.setAudio(Audio.ON)
            } else {
                showToast(R.string.permission_granted_error_audio, Toast.LENGTH_SHORT)
            }
        }
    }
    private fun startCamera() {
        // The first run applies defaults (orientation 0, PICTURE, JPEG quality 90, flash off),
        // then switches to the project's own type if the presenter has one.
        if (cameraWasNotInit) {
            cameraWasNotInit = false
            camera_view.setProjectOrientation(0)
            camera_view.sessionType = SessionType.PICTURE
            camera_view.setJpegQuality(90)
            setFlashMode(Flash.OFF)
            val projectType = presenter.getProjectType()
            if (projectType != null) changeSessionType(
                projectType
            )
            // The listener is registered before start, so onCameraOpened is received for this
            // opening.
            camera_view.addCameraListener(cameraListener)
            updatePreviousItem()

            //сохраняем видео качества камеры или ищем их если их еще нет
            //так же если это первый запуск то включаем камеру позже высчитываем нужное нам качество видео
            val videoQualityParams: Set<String>? =
                VideoQualitySharedPreferences.getVideoQualityParams(this)
            // With saved sizes, the quality is set at once. On first run a guess from the screen
            // size is used, and the real sizes are read 2 s after start.
            if (videoQualityParams != null) {
                setVideoQuality(videoQualityParams)
                camera_view.start()
            } else {
                val videoQualityList: MutableSet<String> = HashSet()
                val display: Display = windowManager.defaultDisplay
                val size = Point()
                display.getSize(size)
                // The screen size is stored as "long:short", so a 1080 by 2340 display gives
                // "2340:1080" and a height of 1080.
                videoQualityList.add(
                    size.x.coerceAtLeast(size.y)
                        .toString() + ":" + size.x.coerceAtMost(size.y)
                )
                setVideoQuality(videoQualityList)
                camera_view.start()

                determineVideoQualityHandler = Handler()
                determineVideoQualityRunnable = Runnable { determineVideoMaxQuality() }
                determineVideoQualityHandler!!.postDelayed(
                    determineVideoQualityRunnable!!,
                    2000
                )
            }

            // Storage and microphone are requested after setup; their results arrive in
            // permissionsGranted.
            val permissionsList = ArrayList<String>()
            permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            permissionsList.add(Manifest.permission.RECORD_AUDIO)
            checkPermission(permissionsList.toTypedArray())
        } else {
            camera_view.start()
        }
        // Asks the presenter on every start whether the tutorial should be shown.
        presenter.checkShowTutorial(null)
    }

    /**
     * Определить поддерживаемые камерой размеры видео и сохранить их
     */
    private fun determineVideoMaxQuality() {
        var sizes: Set<Size>? = null
        var videoSizeList: ArrayList<Size>? = null
        // Sizes come from the options the camera reported; nothing is stored when there are none,
        // and the pending run is cleared either way.
        if (camera_view.cameraOptions != null) sizes =
            camera_view.cameraOptions!!.supportedVideoSizes
        if (sizes != null && !sizes.isEmpty()) videoSizeList = ArrayList(sizes)
        if (videoSizeList != null && videoSizeList.size > 0) {
            val videoQualityList: MutableSet<String> =
                HashSet()
            for (video in videoSizeList) {
                // Keeps sizes of at least 1280 by 720 in either orientation; for example,
                // 1920x1080 and 720x1280 pass while 640x480 does not.
                if (video.width >= 1280 && video.height >= 720 || video.width >= 720 && video.height >= 1280) videoQualityList.add(
                    video.width.toString() + ":" + video.height
                )
            }
            // If no size passes, the list's first entry in iteration order is stored, so the saved
            // set is never empty.
            if (videoQualityList.size == 0) videoQualityList.add(
                videoSizeList[0].width.toString() + ":" + videoSizeList[0].height
            )
            VideoQualitySharedPreferences.setVideoQualityParams(this, videoQualityList)
            setVideoQuality(videoQualityList)
        }
        clearVideoQualityDetermination()
    }

    // Takes the largest number after the colon across all entries. For example, "1280:720" and
    // "1920:1080" give 1080 and MAX_1080P, unless BugDevices.isCreatingDecoderBugDevice matches
    // the model, which drops it to MAX_720P. An empty set leaves 0, which gives MAX_480P.
    private fun setVideoQuality(videoQualityList: Set<String>) {
        var videoHeight = 0
        if (videoQualityList.isNotEmpty()) {
            for (video in videoQualityList) {
                val x = video.split(":").toTypedArray()[1].toInt()
                if(videoHeight == 0 || videoHeight < x) videoHeight = x
            }
        }
        if (videoHeight >= VIDEO_HEIGHT_1080 && !BugDevices.isCreatingDecoderBugDevice(Build.MODEL))
            camera_view.setVideoQuality(VideoQuality.MAX_1080P)
        else if (videoHeight >= VIDEO_HEIGHT_720)
            camera_view.setVideoQuality(VideoQuality.MAX_720P)
        else camera_view.setVideoQuality(VideoQuality.MAX_480P)
    }
    // Posts the unlock after delay ms. Video restores the record icon, and pictures hide the
    // countdown when hideTimer is set; then the control bar and the capturing flag are released.
    override fun unlockUi(delay: Int, hideTimer: Boolean) {
        if (unlockUiHandler != null) unlockUiHandler!!.postDelayed({
            if (camera_view.sessionType == SessionType.VIDEO) {
                iv_take_photo.setImageResource(R.drawable.ic_take_video)
            } else {
                if (tv_photo_timer.visibility == View.VISIBLE && hideTimer) {
                    setPhotoTimerVisibility(View.GONE)
                }
            }
            camera_screen_controlbar.setUiNotLocked(true)
            presenter.setCapturingFlag(true)
        }, delay.toLong())
    }
    override fun setPhotoTimerText(text: String) {
        tv_photo_timer.text = text
    }
    // While the countdown is visible the shutter shows a stop icon, since a second press cancels
    // it.
    override fun setPhotoTimerVisibility(visibility: Int) {
        tv_photo_timer.visibility = visibility
        if (iv_take_photo.visibility == View.VISIBLE) iv_take_photo.setImageResource(if (visibility == View.VISIBLE) R.drawable.ic_take_photo_stop else R.drawable.ic_take_photo)
    }
    // progress is divided by 100 for the alpha, so 40 gives 0.4, and it is saved for the next
    // launch.
    override fun onVisibilityChange(progress: Int) {
        iv_previous_item.alpha = progress/100f
        CameraSettingsSharedPreferences.setPreviewAlfa(this@CameraActivity,
            progress
        )
    }
    // Photos need the activity running and the camera started, otherwise the request is dropped.
    // Video shows progress and records into the presenter's cache file under filesDir.
    override fun capture(isPhoto: Boolean) {
        if (isPhoto) {
            if (isActivityRunning && camera_view.isStarted()) camera_view.capturePicture()
        } else {
            camera_screen_controlbar.showProgress(true)
            camera_view.startCapturingVideo(
                presenter.getCacheVideoFile(
                    filesDir.absolutePath
                )
            )
        }
    }
    // Rotates both icons by the presenter's angle over 200 ms. When the flash button's animation
    // ends, this runs again, repeating until getAngle returns 0; setIsRotating marks an animation
    // in progress.
    override fun rotateImages() {
        val rotate = presenter.getAngle()
        if (rotate != 0) {
            presenter.setIsRotating(true)
            iv_change_camera.animate().rotationBy(rotate.toFloat()).setDuration(200).start()
            iv_change_flash_mode_button.animate().rotationBy(rotate.toFloat()).setDuration(200).setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    presenter.setIsRotating(false)
                    rotateImages()
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            }).start()
        }
    }

    override fun updateCameraOrientation(degree: Int) {
        camera_view.setProjectOrientation(degree)
    }

    override fun onTimerValueSelected(timerValue: TimerType) {
        interruptPhotoTimer()
        presenter.setTimerSetting(timerValue)
    }

    // Swaps the shutter for the time-lapse button. The shutter goes INVISIBLE and keeps its layout
    // space, while the time-lapse button goes GONE when the time lapse is turned off.
    override fun onTimeLapseSet(isTimeLapse: Boolean) {
        this.isTimeLapseOn = isTimeLapse
        interruptPhotoTimer()
        if (isTimeLapse) {
            iv_time_lapse_take.visibility = View.VISIBLE
            iv_take_photo.visibility = View.INVISIBLE
        } else {
            iv_time_lapse_take.visibility = View.GONE
            iv_take_photo.visibility = View.VISIBLE
        }
    }

    override fun onGridSelected(gridType: GridType) {
        presenter.onGridSelected(gridType)
    }

    override fun onGridCustomSelected(gridType: GridCustomType) {
        presenter.onGridCustomSelected(gridType)
    }

    override fun onGridCustomReset() {
        custom_grid_view?.setDefaultState()
    }

    override fun onWbValueSelected(wbMode: WhiteBalance) {
        interruptPhotoTimer()
        camera_view.setWhiteBalance(wbMode)
    }

    override fun onAutoWbLockSelected() {
        camera_view.changeAutoWhiteBalanceLock()
    }

    override fun onExpValueSelected(expValue: Float) {
        interruptPhotoTimer()
        camera_view.setExposureCorrection(expValue)
    }

    override fun onAutoExpLockSelected() {
        camera_view.changeAutoExposureLock()
    }

    override fun closeActivity() {
        onBackPressed()
    }

    // Resets the time-lapse icon when a time lapse was running, then always asks the presenter to
    // stop it.
    private fun interruptPhotoTimer() {
        if (presenter.isTimeLapseStarted()) {
            iv_time_lapse_take.setImageResource(R.drawable.ic_auto_photo)
        }
        presenter.stopTimeLapse()
    }

    /**
     * Открыть в приложении
     */
    override fun showUrlInApp(context: Context, commonUrl: String, additionalUrl: String, appPackage: String) {
        // Tries the common URL in the given app package first, and falls back to a browser tab
        // with the additional URL when no activity can handle it.
        val uri = Uri.parse(commonUrl)
        val webIntent = Intent(Intent.ACTION_VIEW, uri)
        webIntent.setPackage(appPackage)
        if (isIntentAvailable(context, webIntent)) {
            baseViewStartActivity(webIntent, -1)
        } else {
            openChromeTab(additionalUrl)
        }
    }

    override fun showRatePage(context: Context) {}

    // MATCH_DEFAULT_ONLY counts only activities that accept the implicit intent the way
    // startActivity would launch it.
    private fun isIntentAvailable(context: Context, intent: Intent): Boolean {
        val packageManager: PackageManager = context.packageManager
        val list = packageManager.queryIntentActivities(
            intent,
            PackageManager.MATCH_DEFAULT_ONLY
        )
        return list.isNotEmpty()
    }

    // Receives CameraView callbacks and passes results to the presenter together with the current
    // facing.
    private inner class CameraListenerImpl : CameraListener() {
        /**
         * Hides the countdown as soon as the JPEG arrives.
         */
        override fun onPictureTaken(jpeg: ByteArray) {
            setPhotoTimerVisibility(View.GONE)
            presenter.createNewPhotoItem(this@CameraActivity, jpeg, camera_view.facing)
        }
        override fun onVideoTaken(video: File) {
            presenter.createNewVideoItem(video, this@CameraActivity, camera_view.facing)
        }
        override fun onStartRecordVideo() {
            super.onStartRecordVideo()
            // AUTO becomes TORCH for the length of the clip; onStopRecordVideo restores AUTO.
            if (camera_view.flash == Flash.AUTO) camera_view.flash =
                Flash.TORCH
            // Recording stops after the timer length plus the offset. For example, a 3000 ms timer
            // with a 500 ms offset stops at 3500 ms and hides the progress at 500 ms. The
            // subscription disposes itself after firing or on error.
            val videoOffset = presenter.getVideoOffset()
            var startVideoDisposable: Disposable? = null
            // Остановить запись клипа по истечении выбранного времени
            startVideoDisposable =
                Single.timer(presenter.getTimerSetting().ms + videoOffset, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            camera_view.stopCapturingVideo()
                            startVideoDisposable?.dispose()
                        },
                        { startVideoDisposable?.dispose() }
                    )
            if (startVideoTimerHandler == null) {
                startVideoTimerHandler = Handler()
                startVideoTimerRunnable = Runnable { camera_screen_controlbar.showProgress(false) }
            }
            startVideoTimerHandler!!.postDelayed(startVideoTimerRunnable!!, videoOffset)
        }

        override fun onStopRecordVideo() {
            super.onStopRecordVideo()
            // Restores AUTO only when the flash counter shows that the user chose auto.
            if (flashMode == Flash.AUTO.ordinal)
                camera_view.flash = Flash.AUTO
        }

        /**
         * Refreshes the lock controls from the opened camera and applies the saved grid.
         */
        override fun onCameraOpened(options: CameraOptions) {
            super.onCameraOpened(options)
            val isExpSupported = camera_view.isAutoExposureLockSupported()
            val isWbLockSupported = camera_view.isAutoWhiteBalanceLockSupported()
            camera_screen_controlbar.setExpMode(isExpSupported, camera_view.isAutoExposureLock())
            camera_screen_controlbar.setWbMode(isWbLockSupported, camera_view.isAutoWhiteBalanceLock())
            setDefaultGrid()

            // Without white balance lock support, the saved white balance mode is applied instead.
            if (!isWbLockSupported)
                camera_view.setWhiteBalance(CameraSettingsSharedPreferences.getWbMode(this@CameraActivity))

            // Without exposure lock support, the saved exposure correction is applied, and the
            // control bar gets the camera's support flag and min/max range.
            if (!isExpSupported) {
                camera_view.setExposureCorrection(CameraSettingsSharedPreferences.getExpValue(this@CameraActivity))
                val cameraOptions = camera_view.cameraOptions
                if (cameraOptions != null) {
                    camera_screen_controlbar.setExpSupportedFlag(cameraOptions.isExposureCorrectionSupported)
                    camera_screen_controlbar.updateExpBounds(
                        cameraOptions.exposureCorrectionMinValue,
                        cameraOptions.exposureCorrectionMaxValue
                    )
                }
            }
        }
    }
}
