/*
 * Modal web view whose page address comes from the ways_to_animate_url string resource.
 */
package com.qualavan.lifelapse.view.activities.academy.fragments

import com.qualavan.lifelapse.R

class AnimationIdeasModalFragment : WebViewModalFragment() {
    override fun getURL(): String {
        return resources.getString(R.string.ways_to_animate_url)
    }
}
