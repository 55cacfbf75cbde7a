/*
 * Helpers that bring an activity forward and test whether a RecyclerView shows its last item.
 */
package com.qualavan.lifelapse.tools.ext

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

@Deprecated(message = "Do not use it")
fun Context.startActivityReorderedToFront(clazz: Class<out Activity>) {
    val intent = Intent(this, clazz)
    // An existing instance is moved to the top of the task instead of a new one being started.
    intent.flags = Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
    startActivity(intent)
}

@Deprecated(message = "Do not use it")
fun RecyclerView.isLastItemVisible() : Boolean {
    if(adapter?.itemCount != 0) {
        // The cast needs a LinearLayoutManager; with 10 items, the result is true only when
        // position 9 is visible.
        val lastVisibleItemPosition = (layoutManager as LinearLayoutManager)
            .findLastVisibleItemPosition()
        if(lastVisibleItemPosition == (adapter?.itemCount ?: 0) - 1) {
            return true
        }
    }
    return false
}
