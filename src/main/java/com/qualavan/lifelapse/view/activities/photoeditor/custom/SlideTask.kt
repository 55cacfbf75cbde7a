/*
 * Advances a slideshow index on each timer tick and reports it to a TaskListener. The show either
 * loops forward or goes there and back (boomerang), for repeatCount passes, before reporting the
 * end. A tick first reports the current index if it is in range, then moves the index or loop
 * counter for the next tick. While paused a tick does nothing, so the position holds.
 */
package com.qualavan.lifelapse.view.activities.photoeditor.custom

import java.util.TimerTask

class SlideTask(private val isBoomerang: Boolean, private val listSize: Int, private val repeatCount: Int, internal var listener: TaskListener) : TimerTask() {

    private var index = 0
    private var isReverseWay = false
    private var loopIndex = 1
    internal var isPaused = false

    internal fun pause() {
        isPaused = true
    }

    internal fun resume() {
        isPaused = false
    }

    override fun run() {
        if (isPaused) return

        if (index in 0 until listSize) {
            listener.doOnSlideChange(isReverseWay, index)
        }

        // One slide is reported once per tick, and finish comes on the same tick as the
        // repeatCount-th showing; repeatCount 3 gives three showings.
        if (listSize == 1) {
            if (loopIndex == repeatCount) {
                listener.doOnSlideShowFinish()
                return
            }
            loopIndex++
        } else {
            // Boomerang with 3 slides and repeatCount 1 shows 0,1,2,1,0, then finishes on the next
            // tick with index -1. With repeatCount 2 it shows 0,1,2,1,0,1,2,1,0, so the first
            // slide is not repeated at the turn.
            if (isBoomerang) {
                // Walk forward to the last slide, then back to the first; a loop ends on the way back
                if (!isReverseWay) {
                    if (index >= listSize - 1) {
                        isReverseWay = true
                        index--
                        return
                    } else {
                        index++
                    }
                } else {
                    if (loopIndex == repeatCount) {
                        if (index < 0) {
                            listener.doOnSlideShowFinish()
                            return
                        }
                        index--
                        return
                    }
                    if (index == 0) {
                        index++
                        loopIndex++
                        isReverseWay = false
                        return
                    } else {
                        index--
                    }
                }
            } else {
                // Forward with 3 slides and repeatCount 2 shows 0,1,2,0,1,2. On the last pass the
                // index runs past the end, so finish comes one tick after the last slide.
                if (loopIndex == repeatCount) {
                    if (index > listSize - 1) {
                        listener.doOnSlideShowFinish()
                        return
                    } else {
                        index++
                    }
                } else {
                    if (index == listSize - 1) {
                        index = 0
                        loopIndex++
                    } else {
                        index++
                    }
                }
            }
        }
    }

    interface TaskListener {
        fun doOnSlideChange(isReverseWay: Boolean, index: Int)
        fun doOnSlideShowFinish()
    }
}
