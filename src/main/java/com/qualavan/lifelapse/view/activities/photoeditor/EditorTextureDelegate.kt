/*
 * Answers the photo texture view's callbacks by checking which editor panels are visible and
 * writing tilt and adjustment changes into the activity's presenter. The view updates it triggers
 * are posted through runOnUiThread.
 */
package com.qualavan.lifelapse.view.activities.photoeditor

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.model.entities.Adjustments
import com.qualavan.lifelapse.model.entities.TiltParams
import com.qualavan.lifelapse.view.activities.photoeditor.custom.PhotoTextureView

class EditorTextureDelegate(private val activity: PhotoEditorActivity) : PhotoTextureView.PhotoTextureViewDelegate {

    /**
     * Adjust mode holds while either the adjustment panel or the adjustment type list is visible.
     */
    override fun isAdjustMode(): Boolean = with(activity) {
        findViewById<ConstraintLayout>(R.id.layoutAdjustment).visibility == View.VISIBLE || findViewById<ConstraintLayout>(R.id.layoutAdjustmentTypes).visibility == View.VISIBLE
    }

    override fun isTiltMode(): Boolean = with(activity) { findViewById<ConstraintLayout>(R.id.layoutTilt).visibility == View.VISIBLE }

    override fun resetAdjustments() {
        activity.presenter.adjustments.vl = Adjustments()
    }

    override fun onAspectsApplied() {
        activity.runOnUiThread {
            with(activity) {
                updateUiPositions()
            }
        }
    }

    override fun onTiltParamsUpdated(params: TiltParams) {
        // Copies the fields into the existing tilt object. If no tilt is set, nothing is copied,
        // but the output flag below is still cleared.
        activity.presenter.tilt.value?.apply {
            dx = params.dx
            dy = params.dy
            angle = params.angle
            scale = params.scale
        }
        activity.presenter.outputFileWasCreated = false
        activity.runOnUiThread {
            with(activity) {
                findViewById<EditorMenuView>(R.id.editorMenuView).onTiltUpdated()
            }
        }
    }
}
