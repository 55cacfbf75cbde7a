/*
 * Builds alert dialogs on the context passed in at construction.
 */
package com.qualavan.lifelapse.tools

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

class EHelper(private val context: Context) {

    /**
     * Returns a dialog that is not yet shown, with the given title and message and one OK button
     * that only closes it; the dismiss listener, if any, runs whenever the dialog goes away.
     */
    fun createAlertDialog(title: String, message: String,
                          dismissListener: DialogInterface.OnDismissListener? = null): AlertDialog? =
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener(dismissListener)
            .create()
}
