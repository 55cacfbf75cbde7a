/*
 * Shows a bottom sheet with three freeze lengths as tappable texts. A tap passes that length's
 * float to listener and closes the sheet at once, so no choice is held between taps.
 */
package com.qualavan.lifelapse.view.activities.photoeditor.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.qualavan.lifelapse.R

class TimelineFreezeModalFragment(val listener: (Float) -> Unit = {}) : BottomSheetDialogFragment() {

    // Each constant carries the float that onClickFreezeTime passes to the listener, for example
    // TWO_SECONDS passes 2f.
    enum class FreezeTime(val value: Float) {
        ONE_SECOND(1f), TWO_SECONDS(2f), THREE_SECONDS(3f)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_timeline_freeze_modal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A copy that the system restores has lost its listener, so it closes.
        if (savedInstanceState != null) dismiss()
        requireView().findViewById<TextView>(R.id.freeze_1second).setOnClickListener { onClickFreezeTime(FreezeTime.ONE_SECOND) }
        requireView().findViewById<TextView>(R.id.freeze_2seconds).setOnClickListener { onClickFreezeTime(FreezeTime.TWO_SECONDS) }
        requireView().findViewById<TextView>(R.id.freeze_3seconds).setOnClickListener { onClickFreezeTime(FreezeTime.THREE_SECONDS) }
    }

    private fun onClickFreezeTime(time: FreezeTime) {
        // The listener runs before dismiss, so it sees the fragment still shown.
        listener(time.value)
        dismiss()
    }
}
