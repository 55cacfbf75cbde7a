/*
 * Installs a tap-count listener on any View, replacing its touch listener.
 */
@file:JvmName("OnTouchsListnerKt")

package com.qualavan.lifelapse.tools.ext.touch

import android.view.View

fun View.onTap(c: Int, zone: Int = 1, function: (Int) -> Unit) {
    setOnTouchListener(OnTouchsListner(c, zone, function))
}
