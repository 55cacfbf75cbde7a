/*
 * Spaces grid items 2 dp apart, splitting each gap between neighbouring columns and putting it
 * above every row but the first.
 */
package com.qualavan.lifelapse.tools.view_tools

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridSpacingItemDecoration(private val spanCount: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view without an adapter position gets no offsets.
        if (position == RecyclerView.NO_POSITION) return
        val spacing = ViewTools.dpToPixels(parent.context, 2)
        val column = position % spanCount
        // Example: 3 columns and 6 px spacing give column 0 left 0, right 4; column 1 left 2,
        // right 2; column 2 left 4, right 0, so each gap adds up to 6.
        outRect.left = column * spacing / spanCount
        outRect.right = spacing - (column + 1) * spacing / spanCount
        if (position >= spanCount) outRect.top = spacing
    }
}
