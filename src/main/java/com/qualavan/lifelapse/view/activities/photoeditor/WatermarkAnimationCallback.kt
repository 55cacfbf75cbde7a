/*
 * Restarts the animated watermark drawable after a delay of 35 each time it ends, which makes it
 * loop; nothing restarts while the drawable is null.
 */
package com.qualavan.lifelapse.view.activities.photoeditor

import android.graphics.drawable.Animatable2
import android.graphics.drawable.Drawable

class WatermarkAnimationCallback(private val activity: PhotoEditorActivity) : Animatable2.AnimationCallback() {

    override fun onAnimationEnd(drawable: Drawable) {
        activity.animatedHandler.postDelayed({ activity.animatedDrawable?.start() }, 35)
    }
}
