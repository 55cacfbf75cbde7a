/*
 * A horizontal control bar for the camera screen: a row of menu icons plus a seek bar. Tapping a
 * menu item swaps the list's adapter for that item's option list (white balance, exposure, timer,
 * grid, custom grid), while the visibility item swaps the list for the seek bar. Each choice is
 * saved to CameraSettingsSharedPreferences and passed on to OnCameraControlbarListener. A swap
 * runs as a chain of translate and alpha animations: startTimerAnimation(true) slides out and ends
 * in showList, which picks the adapter from adapterType. startTimerAnimation(false) sets
 * adapterType back to -1 and slides the menu back. setListener must be called before any menu tap,
 * because setAdapterType dereferences the callback with !!.
 */
package com.qualavan.lifelapse.view.widgets.controlbar

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.otaliastudios.cameraview.SessionType
import com.otaliastudios.cameraview.WhiteBalance
import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.model.entities.GridCustomType
import com.qualavan.lifelapse.model.entities.GridType
import com.qualavan.lifelapse.model.entities.MenuType
import com.qualavan.lifelapse.model.entities.TimerType
import com.qualavan.lifelapse.model.store.sp.CameraSettingsSharedPreferences
import com.qualavan.lifelapse.view.adapters.controlbar.CameraControlbarEXPRecyclerAdapter
import com.qualavan.lifelapse.view.adapters.controlbar.CameraControlbarGridAdapter
import com.qualavan.lifelapse.view.adapters.controlbar.CameraControlbarMenuRecyclerAdapter
import com.qualavan.lifelapse.view.adapters.controlbar.CameraControlbarTimerRecyclerAdapter
import com.qualavan.lifelapse.view.adapters.controlbar.CameraControlbarWBRecyclerAdapter
import com.qualavan.lifelapse.view.widgets.controlbar.interfaces.OnCameraControlbarClickListener

class CameraControlbar(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs),
    OnCameraControlbarClickListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Gates the exposure submenu in onExpClicked. It stays false until setExpSupportedFlag is
     * called, so until then an exposure tap only shows an error toast.
     */
    private var expSupported = false
    /**
     * Menu index to scroll back to when the main menu is restored. The click handlers set 0 (WB),
     * 1 (EXP), 2 (timer), 4 (grid), 5 (custom grid) or 6 (visibility), and showList reads it once
     * and resets it to -1.
     */
    private var menuLastPosition = -1
    /**
     * Value adapterType held before the last setAdapterType call. The close animation reads it
     * because by then adapterType has already become -1.
     */
    private var adapterTypeOld = -1
    /**
     * -1 while the main menu is shown, otherwise the MenuType id of the open submenu. Any value
     * other than -1 makes back presses and session changes close the submenu.
     */
    private var adapterType = -1

    /**
     * Horizontal scroll of the main menu added up since showList last reset it to 0. It drives the
     * alpha of both arrow hints.
     */
    private var scrollDx: Int = 0

    /**
     * Null until setListener. setAdapterType, onImageClick and onPopupItemClicked use it with !!,
     * so they throw if no listener was set.
     */
    private var callback: OnCameraControlbarListener? = null
    /**
     * Removed at the start of every animation by startTimerAnimation, and added back by showList
     * for the main menu and by the end of the seek bar close animation.
     */
    private lateinit var listener: RecyclerView.OnScrollListener
    private lateinit var cameraRecyclerView: RecyclerView

    private var menuAdapter: CameraControlbarMenuRecyclerAdapter? = null
    private var wbAdapter: CameraControlbarWBRecyclerAdapter? = null
    private var expAdapter: CameraControlbarEXPRecyclerAdapter? = null
    private var timerAdapter: CameraControlbarTimerRecyclerAdapter? = null
    private var gridAdapter: CameraControlbarGridAdapter? = null

    /**
     * Half the item icon width, set once in onGlobalLayout. While it is 0, setBlackoutAlpha does
     * nothing.
     */
    private var adapterItemWidth: Float = 0.toFloat()
    /**
     * Number of pixels by which the menu items overflow the RecyclerView width, set once in
     * onGlobalLayout. Scrolling past this point fades the end hint.
     */
    private var adapterStartBlackout: Int = 0

    private lateinit var upAlphaAnimation: AlphaAnimation
    private lateinit var downAlphaAnimation: AlphaAnimation

    private lateinit var downStaticImageAlphaAnimation: AlphaAnimation
    private lateinit var upStaticImageAlphaAnimation: AlphaAnimation

    private lateinit var openTranslateAnimation: TranslateAnimation
    private lateinit var openSeekBarTranslateAnimation: TranslateAnimation

    private lateinit var closeTranslateAnimation: TranslateAnimation
    private lateinit var closeSeekBarTranslateAnimation: TranslateAnimation

    /**
     * True when the open submenu is a list. Only onVisibilityClicked sets it to false, which sends
     * the open and close animations down the seek bar path. The end of the close animation sets it
     * back to true.
     */
    private var isListShow = true
    /**
     * Chooses between the plain and custom grid lists. The grid click handlers set it before
     * showList hands it to gridAdapter.
     */
    private var isCustomGrid = false

    /**
     * Receives both user and programmatic progress changes. onVisibilityChange filters only the
     * callback by fromUser.
     */
    private val seekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            this@CameraControlbar.onVisibilityChange(progress, fromUser)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}

        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }

    /**
     * Read from preferences in init before initRecyclerView, because the menu and timer adapters
     * are built from it.
     */
    private lateinit var sessionType: SessionType

    /**
     * The order matters: sessionType has to be assigned before initRecyclerView creates the
     * adapters.
     */
    init {
        View.inflate(context, R.layout.view_camera_controlbar, this)
        val seekBar = findViewById<SeekBar>(R.id.seek_bar)
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener)

        sessionType = CameraSettingsSharedPreferences.getDefaultSessionType(context)

        initRecyclerView()
        initAnimations()
        initClickListeners()
    }

    private fun initClickListeners() {
        findViewById<ImageView>(R.id.controlbar_recycler_view_image).setOnClickListener {
            onImageClick()
        }

        findViewById<ImageView>(R.id.controlbar_recycler_view_back).setOnClickListener {
            stateImageClicked()
        }

        findViewById<ImageView>(R.id.seek_bar_back).setOnClickListener {
            stateImageClicked()
        }
    }


    fun setListener(listener: OnCameraControlbarListener) {
        this.callback = listener
    }

    /**
     * Closes any open submenu first, so the timer list does not stay open with values for the old
     * mode. The new sessionType also decides which timer preference key onTimerValueSelected
     * writes later.
     */
    fun setSessionType(sessionType: SessionType, isPhotoLoopSet: Boolean) {
        if (adapterType != -1) {
            startTimerAnimation(false)
        }

        this.sessionType = sessionType
        val isPhotoMode = sessionType == SessionType.PICTURE
        if (menuAdapter != null) {
            menuAdapter!!.changeTimeLapseStatus(isPhotoMode, isPhotoLoopSet)
        }
        if (timerAdapter != null) {
            timerAdapter!!.setSessionType(isPhotoMode)
        }
    }

    /**
     * Relies on menuAdapter being non-null, which holds once init has run. The supported flag is
     * saved to preferences as well.
     */
    fun setWbMode(isWbLockSupported: Boolean, isWbLock: Boolean) {
        menuAdapter!!.setWbLockSupported(isWbLockSupported, isWbLock)
        CameraSettingsSharedPreferences.setWbLockSupportedValue(context, isWbLockSupported)
    }

    fun setExpMode(isExpLockSupported: Boolean, isExpLock: Boolean) {
        menuAdapter!!.setExpLockSupported(isExpLockSupported, isExpLock)
        CameraSettingsSharedPreferences.setExpLockSupportedValue(context, isExpLockSupported)
    }

    /**
     * Skips the update when either bound is exactly zero. Otherwise both bounds are snapped with
     * calculateExpValue before the exposure adapter gets them.
     */
    fun updateExpBounds(minValue: Float, maxValue: Float) {
        if (minValue != 0f && maxValue != 0f && expAdapter != null) {
            expAdapter!!.updateExpBounds(calculateExpValue(minValue), calculateExpValue(maxValue))
        }
    }

    /**
     * Rounds to two decimals, then floors to a multiple of 0.5. For example, 2.666 becomes 2.67,
     * then 5.34 halves, floored to 5, giving 2.5. For negative values the floor moves away from
     * zero: -1.3 becomes -2.6 halves, floored to -3, giving -1.5.
     */
    private fun calculateExpValue(expValue: Float): Float {
        return (Math.floor((Math.round(expValue * 100) / 100f).toDouble() / 0.5f) * 0.5f).toFloat()
    }

    fun setExpSupportedFlag(expSupported: Boolean) {
        this.expSupported = expSupported
    }

    /**
     * The back images reuse onBackPressed and ignore its Boolean result.
     */
    private fun stateImageClicked() {
        onBackPressed()
    }

    fun showControlbarMenu() {
        if (adapterType != -1) {
            startTimerAnimation(false)
        }
    }

    /**
     * Returns true when a submenu was open and this press closed it. False leaves the back press
     * to the host.
     */
    fun onBackPressed(): Boolean {
        val adapterPopupClicked = adapterType != -1
        if (adapterPopupClicked) {
            startTimerAnimation(false)
        }
        return adapterPopupClicked
    }

    /**
     * Builds every adapter from saved preferences. The menu adapter gets the timer value for the
     * current session type only, while the timer adapter gets both. The global layout listener
     * measures the list once it has a width, and the snap helper keeps scrolling aligned to whole
     * items.
     */
    private fun initRecyclerView() {
        val expValue = CameraSettingsSharedPreferences.getExpValue(context)
        val wbValue = CameraSettingsSharedPreferences.getWbMode(context)
        val photoLoopWasSet = CameraSettingsSharedPreferences.getWasPhotoLoopSet(context)
        val photoTimerValue = CameraSettingsSharedPreferences.getTimerValue(context, true)
        val videoTimerValue = CameraSettingsSharedPreferences.getTimerValue(context, false)

        menuAdapter = CameraControlbarMenuRecyclerAdapter(
            expValue, wbValue, sessionType == SessionType.PICTURE,
            photoLoopWasSet,
            if (sessionType == SessionType.PICTURE) photoTimerValue else videoTimerValue, this
        )
        wbAdapter = CameraControlbarWBRecyclerAdapter(wbValue, this)
        expAdapter = CameraControlbarEXPRecyclerAdapter(expValue, this)
        timerAdapter = CameraControlbarTimerRecyclerAdapter(
            sessionType == SessionType.PICTURE,
            photoTimerValue, videoTimerValue, this
        )

        gridAdapter = CameraControlbarGridAdapter(this)

        val linearLayoutManager = LinearLayoutManager(context, LinearLayout.HORIZONTAL, false)

        listener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                scrollDx += dx
                setSeparatorAlpha()
                setBlackoutAlpha()
            }
        }
        cameraRecyclerView = findViewById(R.id.controlbar_recycler_view)
        cameraRecyclerView.itemAnimator = null
        cameraRecyclerView.adapter = menuAdapter
        cameraRecyclerView.layoutManager = linearLayoutManager
        cameraRecyclerView.viewTreeObserver.addOnGlobalLayoutListener(this)
        cameraRecyclerView.addOnScrollListener(listener)

        val snapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(findViewById(R.id.controlbar_recycler_view))
    }

    /**
     * Fades the start hint in over the first 30 px scrolled. At scrollDx 15 the alpha is 0.5, and
     * at 30 or more it is 1.
     */
    private fun setSeparatorAlpha() {
        var ratio = scrollDx / 30f
        ratio = if (ratio > 1) 1f else ratio
        val imageView = findViewById<ImageView>(R.id.controlbar_arrow_hint_start)
        imageView.alpha = ratio
    }

    /**
     * k = 1 + (adapterStartBlackout - scrollDx) / adapterItemWidth, clamped to [0, 1], so the end
     * hint fades over one adapterItemWidth of scroll past adapterStartBlackout. With width 40 and
     * blackout 100: scroll 100 gives 1, scroll 120 gives 0.5, scroll 140 gives 0.
     */
    private fun setBlackoutAlpha() {
        if (adapterItemWidth == 0f || adapterStartBlackout == 0) return

        val k = 1 + (adapterStartBlackout / adapterItemWidth) - (scrollDx / adapterItemWidth)
        val imageView = findViewById<ImageView>(R.id.controlbar_arrow_hint_end)
        var ratio = k
        ratio = if (ratio > 1) 1f else ratio
        ratio = if (ratio < 0) 0f else ratio
        imageView.alpha = ratio
    }

    /**
     * Open animations slide left by the camera_screen_toolbar_move dimension, and close animations
     * slide right by the same amount. Their listeners chain into each other, so all the visibility
     * switching happens in callbacks, not in the code that starts the animation.
     */
    private fun initAnimations() {
        val dpDiff = context.resources.getDimension(R.dimen.camera_screen_toolbar_move)

        upAlphaAnimation = AlphaAnimation(0.0f, 1.0f)
        upAlphaAnimation.duration = 150

        downAlphaAnimation = AlphaAnimation(1.0f, 0.0f)
        downAlphaAnimation.duration = 200

        upStaticImageAlphaAnimation = AlphaAnimation(0.0f, 1.0f)
        upStaticImageAlphaAnimation.duration = 150
        upStaticImageAlphaAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                // Sets the icon for the new submenu. The side image is hidden for GRID, which has
                // no icon, but shown for GRID_CUSTOM, where it is the reset button. The back image
                // is shown and both hints are hidden while the submenu is open.
                setStaticIcon()
                findViewById<ImageView>(R.id.controlbar_recycler_view_image).visibility =
                    if (adapterType != MenuType.GRID.id)
                        View.VISIBLE
                    else
                        View.INVISIBLE
                findViewById<ImageView>(R.id.controlbar_recycler_view_back).visibility =
                    View.VISIBLE
                findViewById<ImageView>(R.id.controlbar_arrow_hint_start).visibility =
                    View.INVISIBLE
                findViewById<ImageView>(R.id.controlbar_arrow_hint_end).visibility =
                    View.INVISIBLE
            }

            override fun onAnimationEnd(animation: Animation) {}

            override fun onAnimationRepeat(animation: Animation) {}
        })

        downStaticImageAlphaAnimation = AlphaAnimation(1.0f, 0.0f)
        downStaticImageAlphaAnimation.duration = 200
        downStaticImageAlphaAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            // Reverses the static image setup once the fade-out has finished, so the hints come
            // back only after the submenu images are gone.
            override fun onAnimationEnd(animation: Animation) {
                findViewById<ImageView>(R.id.controlbar_recycler_view_image).visibility = View.GONE
                findViewById<ImageView>(R.id.controlbar_recycler_view_back).visibility = View.GONE
                findViewById<ImageView>(R.id.controlbar_arrow_hint_start).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.controlbar_arrow_hint_end).visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })

        openTranslateAnimation = TranslateAnimation(0f, -dpDiff, 0f, 0f)
        openTranslateAnimation.duration = 200
        openTranslateAnimation.setAnimationListener(object : Animation.AnimationListener {
            // The hints fade out as the list starts sliding away.
            override fun onAnimationStart(animation: Animation) {
                findViewById<ImageView>(R.id.controlbar_arrow_hint_start).startAnimation(downAlphaAnimation)
                findViewById<ImageView>(R.id.controlbar_arrow_hint_end).startAnimation(downAlphaAnimation)
            }

            override fun onAnimationEnd(animation: Animation) {
                // The list path swaps adapters and fades the new list in. The seek bar path keeps
                // the menu adapter and starts the seek bar slide.
                if (isListShow) {
                    showList()
                    findViewById<RecyclerView>(R.id.controlbar_recycler_view).startAnimation(upAlphaAnimation)
                    findViewById<ImageView>(R.id.controlbar_recycler_view_back).startAnimation(upStaticImageAlphaAnimation)
                    // GRID shows no side image, so it gets no fade-in.
                    if (adapterType != MenuType.GRID.id) {
                        findViewById<ImageView>(R.id.controlbar_recycler_view_image).startAnimation(upAlphaAnimation)
                    }
                } else {
                    findViewById<RelativeLayout>(R.id.seek_bar_container).startAnimation(openSeekBarTranslateAnimation)
                }
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })

        closeTranslateAnimation = TranslateAnimation(0f, dpDiff, 0f, 0f)
        closeTranslateAnimation.duration = 200
        closeTranslateAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                if (isListShow) {
                    findViewById<RecyclerView>(R.id.controlbar_recycler_view).startAnimation(downAlphaAnimation)
                    findViewById<ImageView>(R.id.controlbar_recycler_view_back).startAnimation(downStaticImageAlphaAnimation)
                    // adapterTypeOld is used because startTimerAnimation(false) has already set
                    // adapterType to -1.
                    if (adapterTypeOld != MenuType.GRID.id) {
                        findViewById<ImageView>(R.id.controlbar_recycler_view_image).startAnimation(downAlphaAnimation)
                    }
                }
            }

            override fun onAnimationEnd(animation: Animation) {
                if (isListShow) {
                    // adapterType is -1 here, so showList puts the menu adapter back.
                    showList()
                } else {
                    // On the seek bar path the menu adapter was never replaced. Only the list mode
                    // flag and the menu's clicked state need resetting.
                    isListShow = true
                    menuAdapter!!.resetClickedFlag()
                    menuAdapter!!.notifyDataSetChanged()
                }
                findViewById<RecyclerView>(R.id.controlbar_recycler_view).startAnimation(upAlphaAnimation)
                findViewById<ImageView>(R.id.controlbar_arrow_hint_start).startAnimation(upAlphaAnimation)
                findViewById<ImageView>(R.id.controlbar_arrow_hint_end).startAnimation(upAlphaAnimation)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })

        openSeekBarTranslateAnimation = TranslateAnimation(0f, -dpDiff, 0f, 0f)
        openSeekBarTranslateAnimation.duration = 200
        openSeekBarTranslateAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                // The list container is hidden as the seek bar slides in, so only one of the two
                // is visible at a time.
                findViewById<RelativeLayout>(R.id.controlbar_recycler_view_container).visibility =
                    View.GONE
                findViewById<SeekBar>(R.id.seek_bar).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.seek_bar_image).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.seek_bar_back).visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation) {}

            override fun onAnimationRepeat(animation: Animation) {}
        })

        closeSeekBarTranslateAnimation = TranslateAnimation(0f, dpDiff, 0f, 0f)
        closeSeekBarTranslateAnimation.duration = 200
        closeSeekBarTranslateAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                findViewById<SeekBar>(R.id.seek_bar).visibility = View.GONE
                findViewById<ImageView>(R.id.seek_bar_image).visibility = View.GONE
                findViewById<ImageView>(R.id.seek_bar_back).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.controlbar_recycler_view_container).visibility =
                    View.VISIBLE
                // Seek bar closing continues into the list close animation. Its end handler sees
                // isListShow false and restores list mode.
                findViewById<RelativeLayout>(R.id.controlbar_recycler_view_container)
                    .startAnimation(closeTranslateAnimation)

                findViewById<RecyclerView>(R.id.controlbar_recycler_view).addOnScrollListener(listener)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
    }

    /**
     * Picks the adapter and target position from adapterType. For -1 it restores the menu adapter
     * and resets the scroll tracking and hint, then returns to menuLastPosition. For a submenu it
     * scrolls to that adapter's selected item. A type with no branch here, such as VISIBILITY,
     * leaves the adapter as it is and targets position 0.
     */
    private fun showList() {
        var position = 0
        if (adapterType == -1) {
            if (findViewById<RecyclerView>(R.id.controlbar_recycler_view).adapter != menuAdapter && menuAdapter != null) {
                findViewById<RecyclerView>(R.id.controlbar_recycler_view).adapter = menuAdapter
            }

            // Matches the scrollDx reset below, since the start hint alpha is derived from
            // scrollDx.
            findViewById<ImageView>(R.id.controlbar_arrow_hint_start).alpha = 0.0f

            //reset scroll to start position
            scrollDx = 0

            findViewById<RecyclerView>(R.id.controlbar_recycler_view).addOnScrollListener(listener)
            if (menuAdapter != null) {
                menuAdapter!!.resetClickedFlag()
            }
            // menuLastPosition is used once and then cleared, so a later return to the menu starts
            // at 0 unless a handler sets it again.
            if (menuLastPosition != -1) {
                position = menuLastPosition
                menuLastPosition = -1
            }
        } else if (adapterType == MenuType.WB.id && wbAdapter != null) {
            findViewById<RecyclerView>(R.id.controlbar_recycler_view).adapter = wbAdapter
            position = wbAdapter!!.selectedPosition
        } else if (adapterType == MenuType.EXP.id && expAdapter != null) {
            findViewById<RecyclerView>(R.id.controlbar_recycler_view).adapter = expAdapter
            position = expAdapter!!.selectedPosition
        } else if (adapterType == MenuType.TIMER.id && timerAdapter != null) {
            findViewById<RecyclerView>(R.id.controlbar_recycler_view).adapter = timerAdapter
            position = timerAdapter!!.selectedPosition
        } else if (adapterType == MenuType.GRID.id || adapterType == MenuType.GRID_CUSTOM.id) {
            if (gridAdapter != null) {
                gridAdapter!!.setGridListType(isCustomGrid)
                findViewById<RecyclerView>(R.id.controlbar_recycler_view).adapter = gridAdapter
                position = gridAdapter!!.selectedPosition
            }
        }


        // SNAP_TO_END lines the target item up with the right edge of the list.
        val smoothScroller = object : LinearSmoothScroller(context) {
            override fun getHorizontalSnapPreference(): Int {
                return LinearSmoothScroller.SNAP_TO_END
            }
        }
        smoothScroller.targetPosition = position

        // Waits 200 ms, the length of the slide and fade animations, before scrolling. This lets
        // the swapped adapter lay out first.
        Handler().postDelayed({
            findViewById<RecyclerView>(R.id.controlbar_recycler_view).layoutManager!!.startSmoothScroll(smoothScroller)
        }, 200)
    }

    /**
     * GRID and VISIBILITY set no icon and keep the previous drawable. GRID hides the image anyway.
     */
    private fun setStaticIcon() {
        var resourceId = -1

        if (adapterType == MenuType.WB.id) {
            resourceId = R.drawable.ic_wb
        } else if (adapterType == MenuType.EXP.id) {
            resourceId = R.drawable.ic_exposure
        } else if (adapterType == MenuType.TIMER.id) {
            resourceId = R.drawable.ic_timer
        } else if (adapterType == MenuType.GRID_CUSTOM.id) {
            resourceId = R.drawable.ic_reset
        }

        if (resourceId != -1) {
            findViewById<ImageView>(R.id.controlbar_recycler_view_image).setImageResource(resourceId)
        }
    }

    /**
     * Only the custom grid's reset icon reacts to a tap. Every other submenu's icon is decoration.
     */
    private fun onImageClick() {
        if (adapterType == MenuType.GRID_CUSTOM.id) {
            callback!!.onGridCustomReset()
        }
    }

    /**
     * Runs once, since it removes itself, after the first layout gives the list a width. With an
     * icon width of 80 and 5 items: adapterItemWidth = 40 and adapterStartBlackout = 40 * 9 -
     * width. A width of 300 gives 60. 5 is the item count used when menuAdapter is null.
     */
    override fun onGlobalLayout() {
        findViewById<RecyclerView>(R.id.controlbar_recycler_view).viewTreeObserver.removeOnGlobalLayoutListener(this)

        adapterItemWidth =
                resources.getDimension(R.dimen.camera_recycler_item_icon_width) / 2f
        val itemsCount = if (menuAdapter != null) menuAdapter!!.itemCount else 5
        adapterStartBlackout =
                (adapterItemWidth * (2 * itemsCount - 1) - findViewById<RecyclerView>(R.id.controlbar_recycler_view).width).toInt()
    }

    /**
     * Detaches the adapter and drops every scroll listener, including listener, before the view
     * leaves the window.
     */
    override fun onDetachedFromWindow() {
        findViewById<RecyclerView>(R.id.controlbar_recycler_view).adapter = null
        findViewById<RecyclerView>(R.id.controlbar_recycler_view).clearOnScrollListeners()
        super.onDetachedFromWindow()
    }

    /**
     * setAdapterType has to come before the animation, because showList reads adapterType when the
     * slide ends.
     */
    override fun onTimerClicked() {
        setAdapterType(MenuType.TIMER.id)
        menuLastPosition = 2
        startTimerAnimation(true)
    }

    fun setVisibilityDisabled(isDisabled: Boolean) {
        menuAdapter!!.setVisibilityDisabled(isDisabled)
    }

    /**
     * Setting progress in code still reaches onVisibilityChange, but with fromUser false. The menu
     * adapter updates and the callback is not told.
     */
    fun setPreviewVisibility(progress: Int) {
        findViewById<SeekBar>(R.id.seek_bar).progress = progress
    }

    /**
     * Saves the ordinal under the photo or video key chosen by the current sessionType. When
     * showAnimation is false, the value is applied without closing the timer list.
     */
    override fun onTimerValueSelected(value: TimerType, showAnimation: Boolean) {
        menuAdapter!!.setTimerValue(value)
        CameraSettingsSharedPreferences.setTimerValue(
            context,
            value.ordinal, sessionType == SessionType.PICTURE
        )

        if (callback != null) {
            callback!!.onTimerValueSelected(value)
        }

        if (showAnimation) {
            startTimerAnimation(isOpen = false)
        }
    }

    /**
     * Shared by every submenu, not just the timer. The scroll listener is removed so
     * animation-time scrolling does not change scrollDx. Closing sets adapterType to -1 before
     * animating, because the close handlers and showList use it to restore the menu. This also
     * sends -1 to the callback.
     */
    private fun startTimerAnimation(isOpen: Boolean) {
        findViewById<RecyclerView>(R.id.controlbar_recycler_view).removeOnScrollListener(listener)
        if (isOpen) {
            findViewById<RecyclerView>(R.id.controlbar_recycler_view).startAnimation(openTranslateAnimation)
        } else {
            setAdapterType(-1)
            if (isListShow) {
                findViewById<RelativeLayout>(R.id.controlbar_recycler_view_container)
                    .startAnimation(closeTranslateAnimation)
            } else {
                findViewById<RelativeLayout>(R.id.seek_bar_container).startAnimation(closeSeekBarTranslateAnimation)
            }
        }
    }

    /**
     * The photo loop flag is saved only in PICTURE mode, but the callback and adapter updates run
     * in both modes.
     */
    override fun onTimeLapseSet(isTimeLapse: Boolean) {
        if (sessionType == SessionType.PICTURE) {
            CameraSettingsSharedPreferences.setPhotoLoopWasSet(context, isTimeLapse)
        }

        if (callback != null) {
            callback!!.onTimeLapseSet(isTimeLapse)
        }

        if (isTimeLapse && timerAdapter != null) {
            timerAdapter!!.setTimeLapseTimer()
        }

        if (menuAdapter != null) {
            menuAdapter!!.resetClickedFlag()
        }
    }

    /**
     * Both adapters have to exist, which holds once init has run. The menu item counts as selected
     * for any grid other than OFF.
     */
    fun setGridType(gridType: GridType) {
        gridAdapter!!.setSelectedGrid(gridType)
        menuAdapter!!.setSelectedGrid(gridType != GridType.OFF)
    }

    fun setCustomGridType(gridType: GridCustomType) {
        gridAdapter!!.setSelectedGrid(gridType)
        menuAdapter!!.setSelectedCustomGrid(gridType != GridCustomType.CUSTOM_OFF)
    }

    /**
     * The white balance list does not open while exposure is locked. The error toast is shown and
     * the menu's clicked state is cleared, so the item can be tapped again.
     */
    override fun onWbClicked(isExpLock: Boolean) {
        if (isExpLock) {
            showToast(R.string.camera_screen_toolbar_wb_click_error_msg)
            menuAdapter!!.resetClickedFlag()
        } else {
            setAdapterType(MenuType.WB.id)
            menuLastPosition = 0
            startTimerAnimation(true)
        }
    }

    override fun onWbLockClicked() {
        if (callback != null) {
            callback!!.onAutoWbLockSelected()
        }
        menuAdapter!!.resetClickedFlag()
    }

    override fun onWbValueSelected(value: WhiteBalance) {
        CameraSettingsSharedPreferences.setWbMode(context, value.name)

        if (callback != null) {
            callback!!.onWbValueSelected(value)
        }

        if (menuAdapter != null) {
            menuAdapter!!.setWbMode(value)
        }

        startTimerAnimation(isOpen = false)
    }

    /**
     * The exposure list does not open while auto white balance is locked, or when the exposure
     * flag is unset. In both cases the clicked state is cleared.
     */
    override fun onExpClicked(isAWbLock: Boolean) {
        if (isAWbLock) {
            showToast(R.string.camera_screen_toolbar_exp_click_error_msg)
            menuAdapter!!.resetClickedFlag()
        } else {
            if (expSupported) {
                setAdapterType(MenuType.EXP.id)
                menuLastPosition = 1
                startTimerAnimation(true)
            } else {
                if (menuAdapter != null) {
                    menuAdapter!!.resetClickedFlag()
                    showToast(R.string.camera_screen_exp_error_text)
                }
            }
        }
    }

    override fun onExpLockClicked() {
        if (callback != null) {
            callback!!.onAutoExpLockSelected()
        }
        menuAdapter!!.resetClickedFlag()
    }

    override fun onExpValueSelected(value: Float) {
        CameraSettingsSharedPreferences.setExpValue(context, value)
        if (callback != null) {
            callback!!.onExpValueSelected(value)
        }

        if (menuAdapter != null) {
            menuAdapter!!.setExpMode(value)
        }

        startTimerAnimation(isOpen = false)
    }

    /**
     * isCustomGrid has to be set before the animation, because showList passes it to gridAdapter.
     */
    override fun onGridClicked() {
        isCustomGrid = false
        setAdapterType(MenuType.GRID.id)
        menuLastPosition = 4
        startTimerAnimation(true)
    }

    /**
     * Saves and forwards the choice but leaves the grid list open. Closing is left to a back tap.
     */
    override fun onGridSelected(gridType: GridType) {
        CameraSettingsSharedPreferences.setGridType(context, gridType)
        menuAdapter!!.setSelectedGrid(gridType != GridType.OFF)

        if (callback != null) {
            callback!!.onGridSelected(gridType)
        }
    }

    override fun onGridCustomClicked() {
        isCustomGrid = true
        setAdapterType(MenuType.GRID_CUSTOM.id)
        menuLastPosition = 5
        startTimerAnimation(true)
    }

    override fun onGridCustomSelected(gridType: GridCustomType) {
        CameraSettingsSharedPreferences.setCustomGridType(context, gridType)
        menuAdapter!!.setSelectedCustomGrid(gridType != GridCustomType.CUSTOM_OFF)

        if (callback != null) {
            callback!!.onGridCustomSelected(gridType)
        }
    }

    /**
     * isListShow is cleared before the animation, so openTranslateAnimation goes down the seek bar
     * path instead of calling showList.
     */
    override fun onVisibilityClicked() {
        isListShow = false
        setAdapterType(MenuType.VISIBILITY.id)
        menuLastPosition = 6
        startTimerAnimation(true)
    }

    /**
     * Progress 0 marks the visibility item as unselected. Any other value marks it as selected.
     */
    private fun onVisibilityChange(progress: Int, fromUser: Boolean) {
        if (callback != null && fromUser) {
            callback!!.onVisibilityChange(progress)
        }

        if (menuAdapter != null) {
            menuAdapter!!.setVisibilitySelected(progress != 0)
        }
    }

    fun showProgress(showProgress: Boolean) {
        if (menuAdapter != null) {
            menuAdapter!!.setShowProgress(showProgress)
        }
    }

    fun setUiNotLocked(uiNotLocked: Boolean) {
        if (menuAdapter != null) {
            menuAdapter!!.setUiNotLocked(uiNotLocked)
        }
    }

    private fun showToast(message: Int) {
        Toast.makeText(context, context.getString(message), Toast.LENGTH_LONG).show()
    }

    /**
     * Stores the previous type for the close animation and reports every change, including -1, to
     * the callback.
     */
    private fun setAdapterType(adapterTypeNew: Int) {
        adapterTypeOld = adapterType
        adapterType = adapterTypeNew
        callback!!.onAdapterChange(adapterType)
    }

    /**
     * VISIBLE makes the list fill its parent's height, and anything else wraps it to its content.
     * The current adapter is then told to rebind so its items reflect the popup state.
     */
    fun setPopUpVisibility(newPopUpVisibility: Int, newWidth: Int) {
        if (menuAdapter != null) {
            menuAdapter!!.changeAdapterPopUpVisibility(newPopUpVisibility)
        }

        if (newPopUpVisibility == View.VISIBLE) {
            findViewById<RecyclerView>(R.id.controlbar_recycler_view).layoutParams =
                    RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                    )
        } else {
            findViewById<RecyclerView>(R.id.controlbar_recycler_view).layoutParams =
                    RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                    )
        }

        if (findViewById<RecyclerView>(R.id.controlbar_recycler_view).adapter != null) {
            findViewById<RecyclerView>(R.id.controlbar_recycler_view).adapter!!.notifyDataSetChanged()
        }
        invalidate()
    }

    override fun onPopupItemClicked(view: View, position: Int) {
        callback!!.popUpClicked(position, view)
    }

    /**
     * Implemented by the host screen. The value callbacks fire after the value has been written to
     * CameraSettingsSharedPreferences.
     */
    interface OnCameraControlbarListener {
        fun onTimerValueSelected(timerValue: TimerType)
        fun onTimeLapseSet(isTimeLapse: Boolean)
        fun onWbValueSelected(wbMode: WhiteBalance)
        fun onAutoWbLockSelected()
        fun onExpValueSelected(expValue: Float)
        fun onAutoExpLockSelected()
        fun onVisibilityChange(progress: Int)
        fun onGridSelected(gridType: GridType)
        fun onGridCustomSelected(gridType: GridCustomType)
        fun onGridCustomReset()

        fun onAdapterChange(adapterTypeNew: Int)

        fun closeActivity()
        fun popUpClicked(position: Int, view: View)
    }
}
