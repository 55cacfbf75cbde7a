/*
 * Gives every item half the requested gap on each side, so neighbours end up a full gap apart;
 * e.g., 8 dp at density 2 gives 8 px per side and 16 px between items.
 */
package com.qualavan.lifelapse.view.activities.academy.fragments

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class MultipleColumnsGridSpaceDecorator(private val horizontalDp: Int, private val verticalDp: Int) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val density = view.resources.displayMetrics.density
        val h = (horizontalDp * density / 2).toInt()
        val v = (verticalDp * density / 2).toInt()
        outRect.set(h, v, h, v)
    }
}
