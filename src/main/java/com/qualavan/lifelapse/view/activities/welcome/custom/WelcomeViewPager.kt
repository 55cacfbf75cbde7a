/*
 * A view pager that intercepts touches only while isPagingEnabled is true, and reports leftward
 * drags on the page before last to an optional listener. onTouchEvent saves the drag start on
 * ACTION_DOWN and compares each later move against it. The event then still goes to the pager as
 * usual.
 */
package com.qualavan.lifelapse.view.activities.welcome.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class WelcomeViewPager(
    context: Context, attrs: AttributeSet
) : ViewPager(context, attrs) {

    interface OnSwipeOutListener {
        fun onSwipeLast(currentItem: Int)
    }

    var isPagingEnabled: Boolean = false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return this.isPagingEnabled && super.onInterceptTouchEvent(ev)
    }

    var mStartDragX: Float = 0.toFloat()
    var mListener: OnSwipeOutListener? = null

    fun setOnSwipeOutListener(listener: OnSwipeOutListener?) {
        mListener = listener
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val x = ev.x
        // With 5 pages this matches only item 3, so no report is sent from the last page; an
        // adapter must be set before touches arrive.
        if (this.getCurrentItem() == adapter!!.count - 2) {
            if (ev.action == MotionEvent.ACTION_DOWN) {
                mStartDragX = x
            } else if (ev.action == MotionEvent.ACTION_MOVE) {
                // Fires on every move event left of the start point, so one drag can call the
                // listener many times.
                if (mStartDragX > x) {
                    if (mListener != null) {
                        mListener!!.onSwipeLast(currentItem)
                    }
                }
            }
        }
        return super.onTouchEvent(ev)
    }
}
