/*
 * Turns single-finger move events into per-event drag deltas for a listener, with the vertical
 * delta negated so that upward movement is positive. The caller feeds each MotionEvent to
 * onTouchEvent, and the last touch point is kept between calls. The times of the latest
 * multi-finger move and of the latest release or cancel decide which moves are reported.
 */
package com.qualavan.lifelapse.base.view

import android.view.MotionEvent
import kotlin.math.abs

class DragDetector(val listner: DragListnerListner) {
    var doubleFingerLastTime = 0L
    var upLastTime = 0L
    private var mLastTouchX: Float = 0.toFloat()
    private var mLastTouchY: Float = 0.toFloat()

    fun onTouchEvent(ev: MotionEvent): Boolean {
        val action = ev.actionMasked
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                mLastTouchX = ev.x
                mLastTouchY = ev.y
            }

            MotionEvent.ACTION_MOVE -> {

                if (ev.pointerCount != 1) {
                    doubleFingerLastTime = System.currentTimeMillis()
                    return true
                } else {
                    val doubleFingerTimeDist = abs(doubleFingerLastTime - System.currentTimeMillis())
                    val upTimeDist = abs(upLastTime - System.currentTimeMillis())
                    // Ignore drags shortly after a multi-finger gesture or a release
                    if (doubleFingerTimeDist > 300 && upTimeDist > 300) {
                        // Example: last point (100, 200) and new point (110, 190) give dx = 10 and
                        // dy = 10, since y is negated. Each delta reaches onChangeXY only if the
                        // listener accepts it, and null is passed otherwise.
                        val x: Float? = (ev.x - mLastTouchX)
                        val y: Float? = (-(ev.y - mLastTouchY))
                        listner.onChangeXY(x.takeIf { listner.isReqChangeX(x!!) },
                                y.takeIf { listner.isReqChangeY(y!!) })
                        // The last point moves only when a delta is reported, so after a skipped
                        // window the next delta spans all movement since the last reported point
                        // or the ACTION_DOWN point.
                        mLastTouchX = ev.x
                        mLastTouchY = ev.y
                        return false
                    }
                }
                return false
            }

            MotionEvent.ACTION_UP -> {
                upLastTime = System.currentTimeMillis()
            }

            MotionEvent.ACTION_CANCEL -> {
                upLastTime = System.currentTimeMillis()
            }
        }
        return false
    }

    fun reset() {
        mLastTouchX = 0f
        mLastTouchY = 0f
    }

    interface DragListnerListner {
        fun isReqChangeX(dx: Float): Boolean
        fun isReqChangeY(dy: Float): Boolean
        fun onChangeXY(dx: Float?, dy: Float?)
        fun onClear()
    }
}
