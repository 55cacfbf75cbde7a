/*
 * Adapts an AspectRatio entity to the AspectRatioAdapter.Item contract by reading the name and the
 * x and y proportions directly from the entity.
 */
package com.qualavan.lifelapse.view.activities.photoeditor

import com.qualavan.lifelapse.model.entities.AspectRatio
import com.qualavan.lifelapse.view.adapters.AspectRatioAdapter

class AspectRatioItem(val aspectRatio: AspectRatio) : AspectRatioAdapter.Item {

    override fun getId() = ordinalId()

    /**
     * The id is the entity's ordinal widened to Long, so each distinct ordinal gives a distinct
     * id.
     */
    fun ordinalId(): Long {
        return aspectRatio.ordinal.toLong()
    }

    override fun getName(): String = aspectRatio.viewName

    override fun getAspectRatioX(): Int = aspectRatio.aspectX

    override fun getAspectRatioY(): Int = aspectRatio.aspectY

}
