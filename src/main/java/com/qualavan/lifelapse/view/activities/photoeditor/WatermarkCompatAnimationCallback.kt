/*
 * Loops the compat animated watermark drawable by restarting it after a delay of 70 each time it
 * ends; a null drawable is skipped.
 */
package com.qualavan.lifelapse.view.activities.photoeditor

import android.graphics.drawable.Drawable
import androidx.vectordrawable.graphics.drawable.Animatable2Compat

class WatermarkCompatAnimationCallback(private val activity: PhotoEditorActivity) : Animatable2Compat.AnimationCallback() {

    override fun onAnimationEnd(drawable: Drawable?) {
        activity.animatedHandler.postDelayed({ activity.animatedCompatDrawable?.start() }, 70)
    }
}
