/*
 * Tracks two pointers and reports the rotation, in degrees, between the line they formed when the
 * second pointer went down and the line they form on each later move. onTouchEvent records pointer
 * ids and start positions, computes angle on each two-pointer move and then calls onRotation. It
 * calls onRotationEnd when the second pointer lifts or the gesture is cancelled. Listeners read
 * angle from the detector passed to them, and reset zeroes the state and calls onClear.
 */
package com.qualavan.lifelapse.base.view

import android.view.MotionEvent

class RotationGestureDetector(private val mListener: OnRotationGestureListener?) {
    private var fX: Float = 0.toFloat()
    private var fY: Float = 0.toFloat()
    private var sX: Float = 0.toFloat()
    private var sY: Float = 0.toFloat()
    private var ptrID1: Int = 0
    private var ptrID2: Int = 0
    /**
     * Holds the result of the latest move, from -180 to 180 degrees. It is not accumulated across
     * moves, because the start line stays fixed until the next pointer down.
     */
    var angle: Float = 0.toFloat()

    init {
        ptrID1 = INVALID_POINTER_ID
        ptrID2 = INVALID_POINTER_ID
    }

    //This is the part where the program detects the touch motion of the user
    fun onTouchEvent(event: MotionEvent): Boolean {

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> ptrID1 = event.getPointerId(event.actionIndex)
            MotionEvent.ACTION_POINTER_DOWN -> {
                ptrID2 = event.getPointerId(event.actionIndex)
                // The start line keeps the first pointer in sX, sY and the second in fX, fY.
                sX = event.getX(event.findPointerIndex(ptrID1))
                sY = event.getY(event.findPointerIndex(ptrID1))
                fX = event.getX(event.findPointerIndex(ptrID2))
                fY = event.getY(event.findPointerIndex(ptrID2))
            }
            MotionEvent.ACTION_MOVE -> if (ptrID1 != INVALID_POINTER_ID && ptrID2 != INVALID_POINTER_ID && event.pointerCount > 1) {
                val nfX: Float
                val nfY: Float
                val nsX: Float
                val nsY: Float
                nfX = event.getX(event.findPointerIndex(ptrID1))
                nfY = event.getY(event.findPointerIndex(ptrID1))
                nsX = event.getX(event.findPointerIndex(ptrID2))
                nsY = event.getY(event.findPointerIndex(ptrID2))

                angle = angleBetweenLines(fX, fY, sX, sY, nsX, nsY, nfX, nfY)

                mListener?.onRotation(this)
            }
            MotionEvent.ACTION_UP -> ptrID1 = INVALID_POINTER_ID
            MotionEvent.ACTION_POINTER_UP -> {
                ptrID2 = INVALID_POINTER_ID
                mListener?.onRotationEnd(this)
            }
            MotionEvent.ACTION_CANCEL -> {
                ptrID1 = INVALID_POINTER_ID
                ptrID2 = INVALID_POINTER_ID
                mListener?.onRotationEnd(this)
            }
        }//This is where the program looks for your touch motion and records to fX, fY, sX, sY
        //After updating the touch information the angle property holds the current rotation

        return true
    }

    //This is where the angle between the two touches are calculated
    private fun angleBetweenLines(fX: Float, fY: Float, sX: Float, sY: Float, nfX: Float, nfY: Float, nsX: Float, nsY: Float): Float {
        // Both angles are directions from the first pointer to the second. Example: a start vector
        // of (10, 0) gives 0 and a current vector of (0, 10) gives 90 degrees, so the result is
        // -90.
        var angle1 = Math.atan2((fY - sY).toDouble(), (fX - sX).toDouble()).toFloat()
        var angle2 = Math.atan2((nfY - nsY).toDouble(), (nfX - nsX).toDouble()).toFloat()

        var angle =
            (Math.toDegrees((angle1 - angle2).toDouble())).toFloat() % 360
        // The remainder keeps the sign of the difference, so values beyond half a turn are folded
        // into -180..180; for example, 270 becomes -90.
        if (angle < -180f)
            angle += 360.0f
        if (angle > 180f)
            angle -= 360.0f
        return angle
    }

    interface OnRotationGestureListener {
        fun onRotation(rotationDetector: RotationGestureDetector)

        fun onRotationEnd(rotationDetector: RotationGestureDetector)
        fun onClear()
    }

    fun reset() {
        fX = 0.toFloat()
        fY = 0.toFloat()
        sX = 0.toFloat()
        sY = 0.toFloat()
        ptrID1 = 0
        ptrID2 = 0
        angle = 0F
        mListener?.onClear()
    }

    companion object {
        private val INVALID_POINTER_ID = -1
    }
}
