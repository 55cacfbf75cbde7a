/*
 * Displays one walkthrough page. newInstance packs a text and a drawable id into the arguments
 * bundle, and onViewCreated reads them back into the inflated TextView and ImageView. Because the
 * data lives in the arguments, the fragment manager can recreate the page without constructor
 * parameters.
 */
package com.qualavan.lifelapse.view.activities.whatsnew

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import com.qualavan.lifelapse.R
import dagger.android.support.DaggerFragment

class WhatsNewFragment : DaggerFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_whatsnew, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The text cast accepts a missing value, but the image cast to a non-null Int throws if
        // the arguments or that key are absent, so the page must be created through newInstance.
        requireView().findViewById<TextView>(R.id.tv_whatsnew).text = arguments?.get(EXTRA_TEXT) as CharSequence?
        requireView().findViewById<ImageView>(R.id.iv_whatsnew).setImageResource(arguments?.get(EXTRA_PICTURE_RESOURCE_ID) as Int)
    }

    companion object {
        private const val EXTRA_TEXT = "text"
        private const val EXTRA_PICTURE_RESOURCE_ID = "pictureResourceId"

        fun newInstance(pair: Pair<String, Int>): WhatsNewFragment {
            val fragment = WhatsNewFragment()
            fragment.arguments = bundleOf(
                EXTRA_TEXT to pair.first,
                EXTRA_PICTURE_RESOURCE_ID to pair.second
            )
            return fragment
        }
    }

}
