/*
 * Relays slide-show task events to the UI thread. Finishing resets the presenter's slide-show
 * state and closes the show, and each slide change builds a bitmap.
 */
package com.qualavan.lifelapse.view.activities.photoeditor

import com.qualavan.lifelapse.view.activities.photoeditor.custom.SlideTask

class SlideShowListener(private val activity: PhotoEditorActivity) : SlideTask.TaskListener {

    // Skips slide changes while a bitmap is still being built
    @Volatile
    var block = false

    override fun doOnSlideShowFinish() {
        activity.runOnUiThread {
            activity.presenter.setSlideShowState(false)
            activity.finishSlideShow()
        }
    }

    /**
     * A change that arrives while block is set is dropped. Exceptions from buildBitmap are printed
     * and caught, so block is always cleared afterwards.
     */
    override fun doOnSlideChange(isReverseWay: Boolean, index: Int) {
        if (!block) {
            activity.runOnUiThread {
                block = true
                try {
                    activity.presenter.buildBitmap(isReverseWay, index)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                block = false
            }
        }
    }
}
