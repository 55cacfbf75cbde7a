/*
 * Reports the height in pixels of the display an activity's window is on, read from its display
 * metrics.
 */
package com.qualavan.lifelapse.tools

import android.app.Activity
import android.util.DisplayMetrics

fun getWindowsHeight(activity: Activity): Int {
    val metrics = DisplayMetrics()
    activity.windowManager.defaultDisplay.getMetrics(metrics)
    return metrics.heightPixels
}
