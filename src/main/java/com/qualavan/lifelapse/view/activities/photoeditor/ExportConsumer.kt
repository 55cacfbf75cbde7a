/*
 * Handles an export trigger in three steps: it records whether the watermark is showing, reverts
 * adjustments for non-pro users, and opens the export dialog. In that dialog GIF export requires
 * pro, while video export is always offered.
 */
package com.qualavan.lifelapse.view.activities.photoeditor

import android.view.View
import android.widget.ImageView
import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.model.entities.DialogType
import com.qualavan.lifelapse.model.store.sp.LastProjectLog
import com.qualavan.lifelapse.view.activities.editor.ExportDialog
import io.reactivex.functions.Consumer

class ExportConsumer(private val activity: PhotoEditorActivity) : Consumer<Boolean> {

    override fun accept(aBoolean: Boolean) {
        LastProjectLog.isWaterMarkApplied = activity.findViewById<ImageView>(R.id.editorScreenWatermarkImage).visibility == View.VISIBLE
        // isPro must hold a value here; a null would throw.
        if (!activity.presenter.isPro.value!!) activity.presenter.onCancelAdjustments()
        ExportDialog(
            activity,
            object : ExportDialog.ExportDialogDelegate {
                override fun onExportGif() {
                    // Non-pro users get the store sheet instead of a GIF share.
                    if (activity.presenter.isPro.value == true) {
                        activity.presenter.checkPermissionAndShare(activity, true)
                    } else {
                        activity.showBottomStore(DialogType.NONE)
                    }
                }

                override fun onExportVideo() {
                    activity.presenter.checkPermissionAndShare(activity, false)
                    // The flag is set only after the share call returns.
                    activity.isShareVideo = true
                }

                override fun isPro(): Boolean = activity.presenter.isPro.value!!
            })
            .show()
    }
}
