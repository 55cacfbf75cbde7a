package com.qualavan.lifelapse.view.activities.photoeditor.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.qualavan.lifelapse.R

/**
 * The small "add clips" menu by the add button: camera or import. gravity places it on the screen;
 * offsetYFraction and offsetXFraction are its vertical and horizontal offsets as fractions of the screen size.
 * onClick gets the id of the tapped button.
 */
class AddingClipsFragment(private val gravity: Int = 0,
                          private val offsetYFraction: Float = 0f,
                          private val offsetXFraction: Float = 0f,
                          private val onClick: (Int) -> Unit = {}) : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_adding_clips, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A copy that the system restores has lost its listener, so it closes.
        if (savedInstanceState != null) dismiss()
        view.findViewById<View>(R.id.buttonCamera).setOnClickListener { onClick(it.id) }
        view.findViewById<View>(R.id.buttonImport).setOnClickListener { onClick(it.id) }
    }

    override fun onStart() {
        super.onStart()
        val metrics = resources.displayMetrics
        dialog?.window?.attributes = dialog?.window?.attributes?.also {
            it.gravity = gravity
            it.x = (metrics.widthPixels * offsetXFraction).toInt()
            it.y = (metrics.heightPixels * offsetYFraction).toInt()
        }
    }
}
