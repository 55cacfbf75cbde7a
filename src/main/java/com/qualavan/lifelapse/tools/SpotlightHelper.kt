/*
 * Builds tutorial highlight targets with the Spotlight library and shows them over the activity.
 * createTarget inflates an overlay layout, places its text vertically according to the chosen
 * gravity, sizes the highlight shape from the view's measured size and connects the caller's
 * callback to the overlay button and to the target's end. showTargets then starts one Spotlight
 * over every target it is given and returns it. The description text is set inside an EmojiCompat
 * init callback rather than directly.
 */
package com.qualavan.lifelapse.tools

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Point
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.emoji.text.EmojiCompat
import com.takusemba.spotlight.OnSpotlightStateChangedListener
import com.takusemba.spotlight.OnTargetStateChangedListener
import com.takusemba.spotlight.Spotlight
import com.takusemba.spotlight.shape.Circle
import com.takusemba.spotlight.shape.RoundedRectangle
import com.takusemba.spotlight.target.CustomTarget
import com.qualavan.lifelapse.R
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref

class SpotlightHelper(val act: Activity) {

    enum class TypeShape{
        Square, Rect, Oval
    }

    enum class GravityTextType{
        Center, Floating, Bottom, AnchorBottom, AnchorUp
    }

    /**
     * The callback gets true when the overlay button is clicked and false from the target's
     * onEnded, so a caller can tell a button press from the target ending. The view must already
     * be laid out, because its height, width and window position are read here.
     */
    @SuppressLint("InflateParams")
    fun createTarget(view: View
                   , title: String
                   , desc: String
                   , shape:TypeShape
                   , gravityText: GravityTextType
                   , padding: Float
                   , func: (ignore: Boolean)->Unit): CustomTarget {

        val display = act.windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val screenWidth = size.x
        val height = size.y


        val location = IntArray(2)
        // location[1] is the view's top edge in window coordinates, and the text position starts
        // from it.
        view.getLocationInWindow(location)


        var y = location[1]
        val overlay = act.layoutInflater.inflate(R.layout.custom_overlay_spotlight, null)


        // Floating example: screen height 2000 with a 100px view at y=1200 is in the lower half,
        // so y becomes 1150. A view at y=300 gives y=450 minus the 50dp dimension in pixels.
        // Center keeps the view's top edge.
        when(gravityText){
            GravityTextType.Floating -> {
                if (y > height / 2) {
                    y -= view.height/2
                } else {
                    y += view.height/2 + view.height -  view.context.resources.getDimension(
                        R.dimen.dimen_50dp).toInt()
                }
            }
            // AnchorUp and Bottom ignore the view's position and measure only from the screen
            // height.
            GravityTextType.AnchorUp -> {
                y = height - view.height - view.context.resources.getDimension(
                    R.dimen.dimen_75dp).toInt()
            }
            GravityTextType.Bottom -> {
                y = height - view.context.resources.getDimension(R.dimen.dimen_45dp).toInt()
            }
            GravityTextType.AnchorBottom -> {
                y += view.height/2 + view.height
            }
            else -> { /*no op*/ }
        }
          overlay.findViewById<TextView>(R.id.tv).x = 0F
          overlay.findViewById<TextView>(R.id.tv).y = y.toFloat()

        overlay.minimumWidth = screenWidth
        overlay.minimumHeight = height

        // once the button was pressed, touches on the overlay are swallowed
        val inputLock = Ref.BooleanRef()
        inputLock.element = false
        // Returning true consumes the touch, so touches pass through until the button sets the
        // lock, and are swallowed after that.
        overlay.findViewById<ConstraintLayout>(R.id.lot_root).setOnTouchListener { _, _ ->
            inputLock.element
        }
        overlay.findViewById<Button>(R.id.bt).setOnClickListener {
            inputLock.element = true
            func(true)
        }
        val target = CustomTarget.Builder(act)
            .setPoint(view)
            .setOverlay(overlay) // a layout to be shown after spotlight starts
            .setOnSpotlightStartedListener(
                object : OnTargetStateChangedListener<CustomTarget> {
                    override fun onStarted(target: CustomTarget) {

                    }

                    override fun onEnded(target: CustomTarget) {
                        func(false)
                    }
                })
        val h = view.height
        val w = view.width
        // Square and Rect produce the same rounded rectangle: the view's height and width each
        // reduced by padding, with corner radius 20.
        when(shape){
            TypeShape.Square -> {
                target.setShape(RoundedRectangle(h.toFloat() - padding, w.toFloat() - padding, 20f))
            }
            TypeShape.Rect -> {
                target.setShape(RoundedRectangle(h.toFloat() - padding, w.toFloat() - padding, 20f))
            }
            TypeShape.Oval -> {
                // For Oval, padding only acts as a flag. A value of -1 gives a radius of half the
                // view width and anything else gives two thirds, so a 90px-wide view gets 45 or
                // 60.
                if(padding == -1F) {
                    target.setShape(Circle(view.width.toFloat() * 1 / 2))
                }else{
                    target.setShape(Circle(view.width.toFloat() * 2 / 3))
                }
            }
        }

        // weak reference so the callback does not keep the overlay TextView alive
        val weakTv = WeakReference(overlay.findViewById<TextView>(R.id.tv))
        // The callback may run after this method returns, so the TextView is read through the weak
        // reference and skipped if it is gone.
        EmojiCompat.get().registerInitCallback(object : EmojiCompat.InitCallback() {
            override fun onInitialized() {
                val emojiCompat = EmojiCompat.get()
                val tv = weakTv.get()
                tv?.setText(emojiCompat.process(desc))
            }
        })
        return target.build()
    }

    /**
     * Every target shares a 600 ms decelerating animation, and the spotlight starts immediately.
     */
    fun showTargets(vararg targets: CustomTarget): Spotlight {
        // ..and show target!
        val spotlight = Spotlight.with(act)
            .setOverlayColor(R.color.transparent)
            .setDuration(600L)
            .setAnimation(DecelerateInterpolator(2f))
            .setTargets(*targets)
            .setOnSpotlightStateListener(object : OnSpotlightStateChangedListener {
                override fun onStarted() {

                }

                override fun onEnded() {

                }
            })
        spotlight.start()
        return spotlight
    }
}
