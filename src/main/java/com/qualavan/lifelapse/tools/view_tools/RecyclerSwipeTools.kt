/*
 * Stops a left swipe at a fixed-width button instead of letting ItemTouchHelper remove the row.
 * onChildDraw caps the row's offset and records the row being swiped. A touch listener on the
 * RecyclerView decides on release whether the button stays open, and clearView keeps the open row
 * from being reset. The button is painted only when onDraw is called with a canvas, and
 * deleteClicked gets the open row's adapter position.
 */
package com.qualavan.lifelapse.tools.view_tools

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.qualavan.lifelapse.R

/**
 * Swiping a row to the left opens a delete button under it instead of removing the row. A tap on
 * the button reports the row; a tap elsewhere, or a touch event with an action that no gesture
 * uses, closes it.
 */
class RecyclerSwipeTools(activity: FragmentActivity?, private val listener: OnDeleteClickListener) :
    ItemTouchHelper.Callback() {

    interface OnDeleteClickListener {
        fun deleteClicked(position: Int)
    }

    var isButtonShowing = false
        private set

    /**
     * Without an activity, sizes use a density of 1 and the button has no label text.
     */
    private val density = activity?.resources?.displayMetrics?.density ?: 1f
    /**
     * The button is 90 dp wide; e.g., 270 px at density 3.
     */
    private val buttonWidth = 90 * density
    private val deleteText = activity?.getString(R.string.swipe_delete_button) ?: ""
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Set when the finger lifts, so convertToAbsoluteDirection reports no direction and
     * ItemTouchHelper brings the row back instead of completing the swipe.
     */
    private var swipeBack = false
    /**
     * Last offset seen while the finger was down; compared with the button width on release.
     */
    private var lastDx = 0f
    private var openHolder: RecyclerView.ViewHolder? = null
    private var recyclerView: RecyclerView? = null

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(0, if (isButtonShowing) 0 else ItemTouchHelper.LEFT)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                        target: RecyclerView.ViewHolder): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun convertToAbsoluteDirection(flags: Int, layoutDirection: Int): Int {
        if (swipeBack) return 0
        return super.convertToAbsoluteDirection(flags, layoutDirection)
    }

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                             dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        var x = dX
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // The touch listener is installed the first time a swipe is drawn on this
            // RecyclerView.
            listenTouches(recyclerView)
            // Only finger-driven frames update the record; animation frames after release leave it
            // as it was.
            if (isCurrentlyActive) {
                lastDx = dX
                openHolder = viewHolder
            }
            // The offset never goes past -buttonWidth, and an open button pins the row there;
            // e.g., with 270 px a drag to -400 is drawn at -270.
            x = if (isButtonShowing) -buttonWidth else maxOf(dX, -buttonWidth)
        }
        super.onChildDraw(c, recyclerView, viewHolder, x, dY, actionState, isCurrentlyActive)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        // Skipping the reset when the gesture ends keeps the open row slid aside.
        if (isButtonShowing && viewHolder == openHolder) return
        super.clearView(recyclerView, viewHolder)
    }

    fun onDraw(c: Canvas) {
        // Nothing is drawn unless a row is open with its button showing.
        val rect = buttonRect() ?: return
        paint.color = Color.RED
        c.drawRoundRect(rect, 8 * density, 8 * density, paint)
        paint.color = Color.WHITE
        paint.textSize = 16 * density
        paint.textAlign = Paint.Align.CENTER
        // Subtracting half of descent + ascent centres the text vertically on the rectangle's
        // middle.
        c.drawText(deleteText, rect.centerX(), rect.centerY() - (paint.descent() + paint.ascent()) / 2, paint)
    }

    private fun buttonRect(): RectF? {
        val view = openHolder?.itemView ?: return null
        if (!isButtonShowing) return null
        // The button sits at the row's right edge, in the space the row was slid away from, at
        // full row height.
        return RectF(view.right - buttonWidth, view.top.toFloat(), view.right.toFloat(), view.bottom.toFloat())
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun listenTouches(recyclerView: RecyclerView) {
        // Installed once per RecyclerView; setting it replaces any touch listener already there.
        if (this.recyclerView === recyclerView) return
        this.recyclerView = recyclerView
        recyclerView.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    val rect = buttonRect()
                    if (rect != null) {
                        // A press inside the button reports the row if it still has an adapter
                        // position and consumes the event; the button stays open until a later
                        // press outside it.
                        if (rect.contains(event.x, event.y)) {
                            openHolder?.adapterPosition?.takeIf { it != RecyclerView.NO_POSITION }
                                ?.let { listener.deleteClicked(it) }
                            return@setOnTouchListener true
                        }
                        // A press anywhere else closes the open button and is then passed on.
                        close()
                    }
                    // A new press lets ItemTouchHelper use swipe directions again.
                    swipeBack = false
                    false
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    swipeBack = true
                    // The button stays open only if the row was dragged at least the full button
                    // width; e.g., at 270 px a release at -200 lets the row slide back.
                    if (openHolder != null && lastDx <= -buttonWidth) isButtonShowing = true
                    false
                }
                // Moves and extra fingers pass through untouched.
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP -> false
                else -> {
                    // Any other action closes the button and is consumed.
                    close()
                    true
                }
            }
        }
    }

    /**
     * Resets all swipe state, puts the open row's view back through ItemTouchHelper's default UI
     * util, and redraws the list without the button.
     */
    private fun close() {
        val holder = openHolder
        isButtonShowing = false
        lastDx = 0f
        openHolder = null
        swipeBack = false
        if (holder != null) {
            ItemTouchHelper.Callback.getDefaultUIUtil().clearView(holder.itemView)
        }
        recyclerView?.invalidate()
    }
}
