/*
 * Adapts one AspectRatio to the adapter's Item interface by reading its fields directly.
 */
package com.qualavan.lifelapse.view.activities.editor

import com.qualavan.lifelapse.model.entities.AspectRatio
import com.qualavan.lifelapse.view.adapters.AspectRatioAdapter

internal class AspectRatioItemImpl(private val aspectRatio: AspectRatio) : AspectRatioAdapter.Item {

    /**
     * The id comes from aspectRatio.ordinal, so reordering the AspectRatio constants changes ids.
     */
    override fun getId() = aspectRatio.ordinal.toLong()

    override fun getName() = aspectRatio.viewName

    override fun getAspectRatioX() = aspectRatio.aspectX

    override fun getAspectRatioY() = aspectRatio.aspectY
}
