/*
 * Lets the user drag list items to reorder them, with swiping turned off. Each step of a drag goes
 * to the listener's onItemMove, and when the dragged item is released onItemMoved runs if at least
 * one step happened. The moved flag carries that fact from onMove to clearView.
 */
package com.qualavan.lifelapse.tools.view_tools

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class RecyclerMoveTools(private val listener: OnItemMoveListener) : ItemTouchHelper.Callback() {

    private var moved = false

    interface OnItemMoveListener {
        fun onItemMove(fromPosition: Int, toPosition: Int): Boolean
        fun onItemMoved()
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val manager = recyclerView.layoutManager
        // Grids drag in all four directions, horizontal linear lists only sideways, and any other
        // layout only up and down.
        val dragFlags = when {
            manager is GridLayoutManager ->
                ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            manager is LinearLayoutManager && manager.orientation == RecyclerView.HORIZONTAL ->
                ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            else -> ItemTouchHelper.UP or ItemTouchHelper.DOWN
        }
        // Zero swipe flags turn swiping off.
        return makeMovementFlags(dragFlags, 0)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                        target: RecyclerView.ViewHolder): Boolean =
        listener.onItemMove(viewHolder.adapterPosition, target.adapterPosition).also { moved = true }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // Only a drag that moved a card ends in onItemMoved; a long press alone keeps its selection.
        if (moved) listener.onItemMoved()
        // Reset so the next drag starts unmarked.
        moved = false
    }
}
