/*
 * Turns finger releases on a view into tap events that carry a running tap count and the
 * horizontal zone that was hit, for a subclass to handle.
 */
package com.qualavan.lifelapse.tools.ext.touch

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

/**
 * Counts quick successive taps; the view's width is split into mZoneX zones, numbered from 1.
 */
abstract class OnTouchMultipleTapListener(private val mZoneX: Int) : View.OnTouchListener {

    private var taps = 0
    private var lastTapTime = 0L

    override fun onTouch(v: View, e: MotionEvent): Boolean {
        if (e.actionMasked == MotionEvent.ACTION_UP) {
            // A release within the system double-tap timeout of the previous release extends the
            // streak; otherwise the count restarts at 1.
            taps = if (e.eventTime - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) taps + 1 else 1
            lastTapTime = e.eventTime
            // Example: with 3 zones on a 300 px view, x = 250 gives 250 * 3 / 300 = 2.5, truncated
            // to 2, so zone 3; a zero width or zone count falls back to zone 1.
            val zone = if (v.width > 0 && mZoneX > 0)
                (e.x * mZoneX / v.width).toInt().coerceIn(0, mZoneX - 1) + 1 else 1
            onMultipleTapEvent(e, taps, zone)
        }
        // Every event is consumed, so the view gets no click or other touch handling of its own.
        return true
    }

    abstract fun onMultipleTapEvent(e: MotionEvent, numberOfTaps: Int, zone: Int)
}
