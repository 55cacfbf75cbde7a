/*
 * Shows a bottom sheet where the user picks whether to duplicate toward the last or the next
 * frame, then confirms with a button. The current choice lives in placeToDuplicate, and tapping
 * either option box changes it and restyles both options through changePlaceValue. The confirm
 * button hands the stored choice to listener and closes the sheet.
 */
package com.qualavan.lifelapse.view.activities.photoeditor.fragments

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.qualavan.lifelapse.R

class TimelineDuplicateModalFragment(val listener: (DuplicateTo) -> Unit = {}) : BottomSheetDialogFragment() {

    // Starts as LAST, so confirming without tapping either box sends LAST to the listener.
    private var placeToDuplicate: DuplicateTo = DuplicateTo.LAST

    companion object {
        enum class DuplicateTo {
            LAST, NEXT
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_timeline_duplicate_modal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A copy that the system restores has lost its listener, so it closes.
        if (savedInstanceState != null) dismiss()
        requireView().findViewById<Button>(R.id.button_duplicate_on_modal).setOnClickListener {
            listener(placeToDuplicate)
            dismiss()
        }
        requireView().findViewById<LinearLayout>(R.id.last_frame_box).setOnClickListener {
            changePlaceValue(DuplicateTo.LAST)
        }
        requireView().findViewById<LinearLayout>(R.id.next_frame_box).setOnClickListener {
            changePlaceValue(DuplicateTo.NEXT)
        }
    }

    private fun changePlaceValue(place: DuplicateTo) {
        // Tapping the option that is already chosen does nothing, so the first tap on LAST leaves
        // the layout's initial styling in place.
        if (placeToDuplicate == place) return
        placeToDuplicate = place
        val isLast = place == DuplicateTo.LAST
        // The chosen label is bold and the other is plain; the two lines below set opposite
        // typefaces from the same flag.
        requireView().findViewById<TextView>(R.id.tv_last).typeface = if (isLast) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        requireView().findViewById<TextView>(R.id.tv_next).typeface = if (isLast) Typeface.DEFAULT else Typeface.DEFAULT_BOLD
        // Without a context, only the label typefaces change and the check icons keep their old
        // backgrounds.
        context?.let { ctx ->
            AppCompatResources.getDrawable(ctx, R.drawable.ic_check_red).let { checked ->
                AppCompatResources.getDrawable(ctx, R.drawable.ic_empty_circle_gray).let { empty ->
                    requireView().findViewById<ImageView>(R.id.check_on_last).background = if (isLast) checked else empty
                    requireView().findViewById<ImageView>(R.id.check_on_next).background = if (isLast) empty else checked
                }
            }
        }
    }
}
