/*
 * A bottom menu view inflates its layout, gives each of its horizontal lists an adapter, and
 * passes every user action on sliders, the switch, lists and buttons to an EditorMenuViewDelegate
 * set from outside. setDelegates must run before the tool bar and timeline work, because it builds
 * their adapters and the timeline's drag helper. Selecting a tool in changeSelectedItem shows the
 * panel mapped to that id and hides the others, and inside Adjust the view swaps between the type
 * buttons and a single slider. The companion converts slider positions to adjustment values and
 * back through linear ranges. The host pushes state back through prepareForProject, onTiltUpdated,
 * onAdjustmentsUpdated and the timeline methods.
 */
package com.qualavan.lifelapse.view.activities.photoeditor

import android.app.AlertDialog
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.model.entities.AdjustmentType
import com.qualavan.lifelapse.model.entities.Adjustments
import com.qualavan.lifelapse.model.entities.Project
import com.qualavan.lifelapse.model.entities.ProjectAudio
import com.qualavan.lifelapse.model.entities.TiltParams
import com.qualavan.lifelapse.tools.view_tools.RecyclerMoveTools
import com.qualavan.lifelapse.view.adapters.AspectRatioAdapter
import com.qualavan.lifelapse.view.adapters.AudiosRecyclerAdapter
import com.qualavan.lifelapse.view.adapters.EditorMenuAdapter
import com.qualavan.lifelapse.view.adapters.FilterAdapter
import com.qualavan.lifelapse.view.adapters.TimelineAdapter
import com.qualavan.lifelapse.view.widgets.AudioPlayerView
import kotlinx.android.synthetic.main.view_editor_menu.view.*

/**
 * The photo editor's bottom menu: the tool bar and, above it, the panel of the selected tool
 * (timeline, music, adjustments, speed, aspect, boomerang, tilt, filter).
 */
class EditorMenuView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : FrameLayout(context, attrs), EditorMenuAdapter.OnEditorMenuSelectListener {

    // Null until setDelegates; every callback goes through ?. so user actions before then do
    // nothing.
    private var delegate: EditorMenuViewDelegate? = null
    // menuAdapter, timelineAdapter and touchHelper are all built in setDelegates and stay null
    // before it.
    private var menuAdapter: EditorMenuAdapter? = null
    private var timelineAdapter: TimelineAdapter? = null
    private var touchHelper: ItemTouchHelper? = null
    private val filterAdapter = FilterAdapter()
    private val aspectAdapter = AspectRatioAdapter(context)
    // Starts with the list from ProjectAudio.getDefaultAudios(false); a tap on an entry is
    // forwarded to the delegate's onAudioClicked.
    private val audioAdapter = AudiosRecyclerAdapter(context, ProjectAudio.getDefaultAudios(false)) {
        delegate?.onAudioClicked(it)
    }
    // The adjustment whose slider is open: openAdjustment sets it, and both the slider listener
    // and onAdjustmentsUpdated read it to pick the range.
    private var adjustmentType = AdjustmentType.BRIGHTNESS
    // True only while prepareForProject writes project values, so the boomerang switch's listener
    // does not send those values back to the delegate.
    private var settingControls = false

    init {
        inflate(context, R.layout.view_editor_menu, this)
        // All five lists scroll horizontally.
        listOf(timelineList, filterList, aspectList, musicList, listEditorMenu).forEach {
            it.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }
        filterList.adapter = filterAdapter
        aspectList.adapter = aspectAdapter
        musicList.adapter = audioAdapter
        filterAdapter.setListener(object : FilterAdapter.Listener {
            override fun changeSelectedItem(id: Long) {
                delegate?.setFilter(id)
            }
        })
        aspectAdapter.setListener { delegate?.setAspectRatio(it) }

        // The raw progress goes to setSpeed; seekListener drops non-user changes, so
        // prepareForProject and setCorrectedSpeed do not trigger this.
        speedSeekbar.setOnSeekBarChangeListener(seekListener { delegate?.setSpeed(it) })
        boomerangSwitch.setOnCheckedChangeListener { _, checked ->
            if (!settingControls) delegate?.setBoomerang(checked)
        }
        // The slider has no negative positions, so the angle is shifted by MAX_ANGLE: progress 0
        // sends -45.0, 45 sends 0.0 and 60 sends 15.0.
        tiltSeekbar.setOnSeekBarChangeListener(seekListener { delegate?.onChangeAngle((it - MAX_ANGLE).toDouble()) })
        // Converted through toAdjustment with the type opened last, e.g. CONTRAST at progress 25
        // sends 0.75.
        adjustmentSeekbar.setOnSeekBarChangeListener(seekListener {
            delegate?.onAdjustmentParameterChange(toAdjustment(adjustmentType, it), adjustmentType)
        })

        adjustBrightness.setOnClickListener { openAdjustment(AdjustmentType.BRIGHTNESS) }
        adjustContrast.setOnClickListener { openAdjustment(AdjustmentType.CONTRAST) }
        adjustSaturation.setOnClickListener { openAdjustment(AdjustmentType.SATURATION) }
        adjustWarmth.setOnClickListener { openAdjustment(AdjustmentType.WARMTH) }
        // Cancel and Done both tell the delegate first and then return to the type buttons; which
        // values survive is up to the delegate.
        adjustmentCancel.setOnClickListener {
            delegate?.onCancelAdjustments()
            closeAdjustment()
        }
        adjustmentDone.setOnClickListener {
            delegate?.onDoneAdjustments()
            closeAdjustment()
        }
    }

    // Builds the tool bar with the screen width in pixels and this view as its listener, and
    // builds the timeline adapter with its own delegate.
    fun setDelegates(delegate: EditorMenuViewDelegate, timelineDelegate: TimelineAdapter.TimelineAdapterDelegate) {
        this.delegate = delegate
        menuAdapter = EditorMenuAdapter(context, true, resources.displayMetrics.widthPixels, this)
        listEditorMenu.adapter = menuAdapter
        val adapter = TimelineAdapter(timelineDelegate, context)
        timelineAdapter = adapter
        timelineList.adapter = adapter
        // The drag-to-reorder helper is created here but only takes effect once addMoveListener
        // attaches it.
        touchHelper = ItemTouchHelper(RecyclerMoveTools(adapter))
        timelineList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Forwards each horizontal scroll step of the timeline to its adapter.
                adapter.timelineScrolled(dx, context)
            }
        })
    }

    // Called by the tool bar when the user taps a tool, and by prepareForTimeline.
    override fun changeSelectedItem(id: Int) {
        // Reverse is an action with no panel, so it returns before any panel visibility changes.
        if (id == EditorMenuAdapter.ID_ACTION_REVERSE) {
            delegate?.reverseProject()
            return
        }
        // Leaving the timeline tells its adapter; selecting it attaches the drag helper. Other
        // tools do not detach it here.
        if (id != EditorMenuAdapter.ID_ACTION_TIMELINE) timelineAdapter?.leaveFromTimeline() else addMoveListener()
        val panels = mapOf(
                EditorMenuAdapter.ID_ACTION_TIMELINE to timelineList,
                EditorMenuAdapter.ID_ACTION_MUSIC to layoutMusic,
                EditorMenuAdapter.ID_ACTION_ADJUST to layoutAdjustmentTypes,
                EditorMenuAdapter.ID_ACTION_SPEED to layoutSpeed,
                EditorMenuAdapter.ID_ACTION_ASPECT to aspectList,
                EditorMenuAdapter.ID_ACTION_BOOMERANG to layoutBoomerang,
                EditorMenuAdapter.ID_ACTION_TILT to layoutTilt,
                EditorMenuAdapter.ID_ACTION_FILTER to filterList)
        // The adjustment slider is hidden on every switch, so going back to Adjust starts at the
        // type buttons that the map below makes visible.
        layoutAdjustment.visibility = View.GONE
        panels.forEach { (panelId, panel) -> panel.visibility = if (panelId == id) View.VISIBLE else View.GONE }
        // Adjust and Tilt are the tools that show the unlock tip, and only when the delegate
        // reports false; without a delegate the comparison is false and the tip is hidden.
        val proTool = id == EditorMenuAdapter.ID_ACTION_ADJUST || id == EditorMenuAdapter.ID_ACTION_TILT
        delegate?.showUnlockAccessTip(proTool && delegate?.isPro() == false)
        // The delegate's flag is cleared before the dialog shows, so each tip appears once while
        // the flag stays off.
        if (id == EditorMenuAdapter.ID_ACTION_ADJUST && delegate?.isAdjustmentsDialogEnabled() == true) {
            delegate?.onDisableAdjustmentsDialog()
            showTip(R.string.editor_menu_adjust_tip)
        }
        if (id == EditorMenuAdapter.ID_ACTION_TILT) {
            // The tilt slider is reloaded from the delegate whenever Tilt is opened.
            onTiltUpdated()
            if (delegate?.isTiltDialogEnabled() == true) {
                delegate?.onDisableTiltDialog()
                showTip(R.string.editor_menu_tilt_tip)
            }
        }
    }

    // Answers the tool bar's question; false while no delegate is set.
    override fun isPro(): Boolean = delegate?.isPro() ?: false

    // Redraws the tool bar items, locks the audio store for non-pro users, and hides the unlock
    // tip once pro.
    fun setPro(isPro: Boolean) {
        menuAdapter?.notifyDataSetChanged()
        audioAdapter.setStoreIsLocked(!isPro)
        if (isPro) delegate?.showUnlockAccessTip(false)
    }

    // A null audio is ignored. An imported audio is written into the adapter's import entry before
    // it is marked selected.
    fun setAudio(audio: ProjectAudio?) {
        audio ?: return
        if (audio.isExternalAudio) audioAdapter.updateImportAudio(audio)
        audioAdapter.setItemSelected(audio)
    }

    // settingControls brackets the two writes so the switch does not call back; the speed slider
    // needs no guard because seekListener ignores non-user changes.
    fun prepareForProject(project: Project) {
        settingControls = true
        speedSeekbar.progress = project.speed
        boomerangSwitch.isChecked = project.isBoomerang
        settingControls = false
        setAudio(project.audio)
    }

    // Returns without change when there is no delegate. toInt truncates, so an angle of -12.7
    // gives progress 32.
    fun onTiltUpdated() {
        val tilt: TiltParams = delegate?.onTiltDataRequested() ?: return
        tiltSeekbar.progress = (tilt.angle + MAX_ANGLE).toInt()
    }

    // Only writes the slider while it is open, using the type it was opened for; otherwise the new
    // values are fetched and ignored.
    fun onAdjustmentsUpdated() {
        val adjustments = delegate?.onAdjustmentsRequested() ?: return
        if (layoutAdjustment.visibility == View.VISIBLE) {
            adjustmentSeekbar.progress = toProgress(adjustmentType, adjustments)
        }
    }

    fun updateTimeline() {
        timelineAdapter?.notifyDataSetChanged()
    }

    fun notifyTimelineItemRemoved(index: Int) {
        timelineAdapter?.notifyItemRemoved(index)
    }

    fun scrollTimelineToPosition(position: Int) {
        timelineList.scrollToPosition(position)
    }

    // Detaching with null switches off drag-to-reorder; addMoveListener reattaches the same
    // helper.
    fun removeMoveListener() {
        touchHelper?.attachToRecyclerView(null)
    }

    fun addMoveListener() {
        touchHelper?.attachToRecyclerView(timelineList)
    }

    // Returns 0 before setDelegates has built the timeline adapter; the list getters below return
    // empty lists in that case.
    fun getLastSelectedIndex(): Int = timelineAdapter?.getLastSelectedIndex() ?: 0

    fun getSelectedItemIdList(): ArrayList<Long> = timelineAdapter?.getSelectedItemIdList() ?: arrayListOf()

    fun getSelectedItemsIndex(): ArrayList<Int> = timelineAdapter?.getSelectedItemsIndex() ?: arrayListOf()

    // Ends the adapter's selection mode and redraws every item so the selection marks disappear.
    fun finishSelectingOnTimeline() {
        timelineAdapter?.finishSelectingMode()
        timelineAdapter?.notifyDataSetChanged()
    }

    // Same path as tapping Timeline: shows its panel and attaches the drag helper.
    fun prepareForTimeline() {
        changeSelectedItem(EditorMenuAdapter.ID_ACTION_TIMELINE)
    }

    fun showHintArrow() {
        menuHintArrow.visibility = View.VISIBLE
    }

    // Any horizontal scroll of the tool bar hides the hint arrow for good; vertical-only events
    // leave it.
    fun addScrollListenerToBottomMenuBar() {
        listEditorMenu.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dx != 0) menuHintArrow.visibility = View.GONE
            }
        })
    }

    // Pauses playback only while the player panel is showing.
    fun onPause() {
        if (audioPlayer.visibility == View.VISIBLE) audioPlayer.pauseAudio()
    }

    fun onClear() {
        audioPlayer.onDestroy()
        filterAdapter.clear()
    }

    fun openAudioPlayer(audio: ProjectAudio) {
        // The player lives in the Music tool's panel: select that tool first, as its tap would.
        menuAdapter?.run { (0 until itemCount).map { getItem(it) }.find { it.id == EditorMenuAdapter.ID_ACTION_MUSIC }?.let { selectItem(it) } }
        // The player replaces the music list in that panel until closeAudioPlayer swaps them back.
        musicList.visibility = View.GONE
        audioPlayer.visibility = View.VISIBLE
        // Closing, choosing, removing and a player error all end in closeAudioPlayer; only the
        // start of playback leaves the player open.
        audioPlayer.setListener(object : AudioPlayerView.OnAudioPlayerActionsListener {
            override fun onClose() = closeAudioPlayer()

            override fun onSelected(audio: ProjectAudio) {
                delegate?.onAudioClickDone(audio)
                closeAudioPlayer()
            }

            override fun onRemove() {
                delegate?.removeImportedAudio()
                closeAudioPlayer()
            }

            override fun onStartPlaying() {
                delegate?.pauseSlideshow()
            }

            override fun onError() = closeAudioPlayer()
        })
        audioPlayer.setAudio(audio)
    }

    // A programmatic write, so seekListener does not pass it back to setSpeed.
    fun setCorrectedSpeed(speed: Int) {
        speedSeekbar.progress = speed
    }

    fun setFilterItems(items: List<FilterAdapter.Item>, selectedItem: Int, isHorizontal: Boolean) {
        filterAdapter.setData(context, items, selectedItem, isHorizontal)
    }

    fun setAspectItems(items: List<AspectRatioAdapter.Item>, selectedItem: Int) {
        aspectAdapter.setData(items, selectedItem)
    }

    // Audio is paused before the player is hidden, so it does not keep playing out of sight.
    private fun closeAudioPlayer() {
        audioPlayer.pauseAudio()
        audioPlayer.visibility = View.GONE
        musicList.visibility = View.VISIBLE
    }

    // setTempAdjustments is called before the slider appears, giving Cancel and Done a point to
    // return to.
    private fun openAdjustment(type: AdjustmentType) {
        adjustmentType = type
        delegate?.setTempAdjustments()
        adjustmentName.setText(type.titleRes)
        layoutAdjustmentTypes.visibility = View.GONE
        layoutAdjustment.visibility = View.VISIBLE
        // Must come after the panel is made visible, because onAdjustmentsUpdated only writes the
        // slider while it is visible.
        onAdjustmentsUpdated()
    }

    private fun closeAdjustment() {
        layoutAdjustment.visibility = View.GONE
        layoutAdjustmentTypes.visibility = View.VISIBLE
    }

    // A plain dialog with an OK button that just closes it.
    private fun showTip(message: Int) {
        AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_btn_ok_text, null)
                .show()
    }

    // Wraps a callback so it fires only for user drags, never for progress set in code.
    private fun seekListener(onUserChange: (Int) -> Unit) = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            if (fromUser) onUserChange(progress)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}

        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }

    // Implemented by the host; this view never stores adjustment, tilt or project state itself and
    // asks for it through these calls.
    interface EditorMenuViewDelegate {
        fun showUnlockAccessTip(vis: Boolean)
        fun setTempAdjustments()
        fun onCancelAdjustments()
        fun onDoneAdjustments()
        fun onAdjustmentParameterChange(parameter: Float, adjustmentType: AdjustmentType)
        fun onAdjustmentsRequested(): Adjustments
        fun isAdjustmentsDialogEnabled(): Boolean
        fun onDisableAdjustmentsDialog()
        fun isPro(): Boolean
        fun isTiltDialogEnabled(): Boolean
        fun onDisableTiltDialog()
        fun onTiltDataRequested(): TiltParams
        fun onChangeAngle(angle: Double)
        fun onAudioClickDone(audio: ProjectAudio)
        fun onProjectRequested(): Project?
        fun setBoomerang(it: Boolean)
        fun setFilter(l: Long?)
        fun setAspectRatio(it: Long?)
        fun removeImportedAudio()
        fun setSpeed(progress: Int)
        fun onAudioClicked(audio: ProjectAudio)
        fun pauseSlideshow()
        fun reverseProject()
    }

    companion object {
        /**
         * Offset between tilt slider progress and angle: progress p stands for an angle of p - 45
         * degrees.
         */
        private const val MAX_ANGLE = 45

        /** Each slider runs 0..100 over the range of its adjustment, the default in the middle. */
        private val RANGES = mapOf(
                AdjustmentType.BRIGHTNESS to (-0.3f to 0.3f),
                AdjustmentType.CONTRAST to (0.5f to 1.5f),
                AdjustmentType.SATURATION to (0f to 2f),
                AdjustmentType.WARMTH to (-0.5f to 0.5f))

        /**
         * Linear mapping from 0..100 to min..max, e.g. BRIGHTNESS at 50 gives -0.3 + 0.6 * 50 /
         * 100 = 0.0.
         */
        private fun toAdjustment(type: AdjustmentType, progress: Int): Float {
            val (min, max) = RANGES.getValue(type)
            return min + (max - min) * progress / 100f
        }

        /**
         * Inverse of toAdjustment, truncated by toInt: WARMTH 0.25 gives (0.25 + 0.5) / 1.0 * 100
         * = 75. A value outside the range gives a progress below 0 or above 100, which the SeekBar
         * clamps.
         */
        private fun toProgress(type: AdjustmentType, adjustments: Adjustments): Int {
            val (min, max) = RANGES.getValue(type)
            // The when covers every AdjustmentType without an else, and RANGES has an entry for
            // each, so getValue does not throw here.
            val value = when (type) {
                AdjustmentType.BRIGHTNESS -> adjustments.brightness
                AdjustmentType.CONTRAST -> adjustments.contrast
                AdjustmentType.SATURATION -> adjustments.saturation
                AdjustmentType.WARMTH -> adjustments.warmth
            }
            return ((value - min) / (max - min) * 100).toInt()
        }
    }
}
