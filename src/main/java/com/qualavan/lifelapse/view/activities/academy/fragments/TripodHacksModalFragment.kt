/*
 * Supplies the tripod hacks page URL from resources to the web bottom sheet.
 */
package com.qualavan.lifelapse.view.activities.academy.fragments

import com.qualavan.lifelapse.R

class TripodHacksModalFragment : WebViewModalFragment() {

    override fun getURL(): String = resources.getString(R.string.tripod_hacks_url)
}
