/*
 * A ViewPager whose swiping between pages can be switched off; while it is off the pager neither
 * intercepts nor handles touches, so its children still get them and pages can still be changed in
 * code.
 */
package com.qualavan.lifelapse.view.activities.academy.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class SwipeLockableViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    private var swipePagingEnabled = true

    fun setSwipePagingEnabled(enabled: Boolean) {
        swipePagingEnabled = enabled
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        swipePagingEnabled && super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(ev: MotionEvent): Boolean =
        swipePagingEnabled && super.onTouchEvent(ev)
}
