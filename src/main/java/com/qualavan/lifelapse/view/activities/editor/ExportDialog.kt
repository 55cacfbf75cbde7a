/*
 * Offers a choice between GIF and video export and reports the pick to a delegate. The view is
 * inflated and wired once in init, and each show() call builds a fresh AlertDialog around that
 * same view. A click stores the choice in LastProjectLog, dismisses the current dialog, then calls
 * the matching delegate method.
 */
package com.qualavan.lifelapse.view.activities.editor

import android.app.Activity
import android.app.AlertDialog
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.model.store.sp.LastProjectLog

class ExportDialog(private val act: Activity, private val delegate: ExportDialogDelegate) {

    /**
     * Null until show() runs; click handlers dismiss whichever dialog was built last.
     */
    private var dialog: AlertDialog? = null
    private val dialogView: View

    init {
        dialogView = LayoutInflater.from(act).inflate(R.layout.dialog_export_choose, null, false)

        dialogView.findViewById<ConstraintLayout>(R.id.lot_main).apply {
            visibility = View.VISIBLE
        }
        dialogView.findViewById<CardView>(R.id.bt_gif).apply {
            setOnClickListener {
                LastProjectLog.isExportSelectedAsGif = true
                dialog?.dismiss()
                delegate.onExportGif()
            }
        }
        dialogView.findViewById<CardView>(R.id.bt_video).apply {
            setOnClickListener {
                LastProjectLog.isExportSelectedAsGif = false
                dialog?.dismiss()
                delegate.onExportVideo()
            }
        }
        dialogView.findViewById<TextView>(R.id.tv_pro).apply {
            // isPro() is asked only once here, so a later change in pro status is not reflected.
            visibility = if (delegate.isPro()) View.GONE else View.VISIBLE
        }
    }

    fun show(): AlertDialog {
        (dialogView.parent as? ViewGroup)?.removeView(dialogView)
        // Android refuses to add a view that already has a parent, so the reused view is detached
        // from the previous dialog first.
        dialog = AlertDialog.Builder(act)
                .setView(dialogView)
                .setOnDismissListener { dialog -> }
                .setOnCancelListener { dialog -> }
                .create()

        dialog?.apply {
            // A transparent window lets only the inflated layout's own background show.
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            show()
            // Back dismisses the dialog and returns true so the key event is consumed.
            setOnKeyListener { dialog, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss()
                    return@setOnKeyListener true
                }
                false
            }
        }
        return dialog!!
    }

    interface ExportDialogDelegate {

        fun onExportGif()

        fun onExportVideo()

        fun isPro(): Boolean
    }
}
