/*
 * Shows a bottom sheet with a number field and a move button. On a tap, the field's text is parsed
 * as an Int and passed to moveFramesListener, and the sheet closes either way.
 */
package com.qualavan.lifelapse.view.activities.photoeditor.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.qualavan.lifelapse.R

class TimelineMoveFramesModalFragment(val moveFramesListener: (Int) -> Unit = {}) : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_timeline_move_frames_modal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A copy that the system restores has lost its listener, so it closes.
        if (savedInstanceState != null) dismiss()
        requireView().findViewById<Button>(R.id.button_move_on_modal).setOnClickListener {
            // Text that is not an integer, such as an empty field or "abc", gives null and skips
            // the listener, while "-3" passes -3.
            requireView().findViewById<EditText>(R.id.number_to_move_edit).text.toString().toIntOrNull()?.let(moveFramesListener)
            dismiss()
        }
        // Puts focus in the number field when the sheet opens.
        requireView().findViewById<EditText>(R.id.number_to_move_edit).requestFocus()
    }
}
