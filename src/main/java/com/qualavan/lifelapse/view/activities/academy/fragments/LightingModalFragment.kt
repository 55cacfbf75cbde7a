/*
 * Shows a bottom sheet listing lighting choices and hands its listener, which takes a selected
 * lighting string, to LightingModalAdapter. onCreate builds the adapter, and onViewCreated
 * attaches it to a vertical list and makes the close button dismiss the sheet. onCreateDialog
 * adjusts the sheet each time it is shown, so it appears transparent, full height and fully
 * peeked.
 */
package com.qualavan.lifelapse.view.activities.academy.fragments

import android.app.Dialog
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.qualavan.lifelapse.R

/**
 * The listener defaults to a no-op lambda, so the sheet can be opened without passing one.
 */
class LightingModalFragment(val listener: (selectedLighting: String) -> Unit = {}) :
    BottomSheetDialogFragment() {


    private lateinit var adapter: LightingModalAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Built once per fragment, so the same adapter and listener are reused even when the view
        // is created again.
        adapter = LightingModalAdapter(listener)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_lighting_modal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A copy that the system restores has lost its listener, so it closes.
        if (savedInstanceState != null) dismiss()
        requireView().findViewById<ImageButton>(R.id.close_lighting_modal_button)
            .setOnClickListener {
                dismiss()
            }

        // Both lookups use requireView(), the view returned by onCreateView, so that layout must
        // contain these ids.
        requireView().findViewById<RecyclerView>(R.id.listLightingItems).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.listLightingItems).adapter = adapter
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val root = View.inflate(requireContext(), R.layout.fragment_lighting_modal, null)
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setContentView(root)
        // Make the bottom sheet transparent, full height and peek at the whole screen height
        dialog.setOnShowListener { dialogInterface ->
            val sheetDialog = dialogInterface as? BottomSheetDialog
            // If the dialog is not a BottomSheetDialog or has no design_bottom_sheet container,
            // the safe calls skip the changes and the default look stays.
            val container = sheetDialog?.findViewById<FrameLayout?>(R.id.design_bottom_sheet)
            container?.let {
                container.setBackgroundColor(Color.TRANSPARENT)
                container.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                // Resources.getSystem() gives the whole display's height, for example 2400 pixels
                // on a 1080x2400 screen, so the peek covers the full screen.
                val displayHeight: Int = Resources.getSystem().displayMetrics.heightPixels
                BottomSheetBehavior.from(container).peekHeight = displayHeight

            }
        }
        return dialog
    }


}
