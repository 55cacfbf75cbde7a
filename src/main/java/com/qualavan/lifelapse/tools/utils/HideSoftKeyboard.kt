/*
 * Hides the on-screen keyboard for the window that holds the given view, using the activity's
 * input method service.
 */
package com.qualavan.lifelapse.tools.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object HideSoftKeyboard {
    fun softHide(view: View, activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
