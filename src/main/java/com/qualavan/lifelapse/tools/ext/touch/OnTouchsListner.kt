/*
 * Calls the given callback with the tap zone once a multiple-tap event reports at least count
 * taps.
 */
package com.qualavan.lifelapse.tools.ext.touch

import android.view.MotionEvent

class OnTouchsListner(
        val count: Int,
        var zone: Int,
        val callback: (Int) -> Unit
) : OnTouchMultipleTapListener(mZoneX = zone) {

    override fun onMultipleTapEvent(e: MotionEvent, numberOfTaps: Int, zone: Int) {
        if (numberOfTaps >= count) callback.invoke(zone)
    }
}
