/*
 * Plain data holder for one academy entry, with empty or zero defaults.
 */
package com.qualavan.lifelapse.model.entities

data class AcademyItem(
    val gifUrl: String = "",
    val order: Long = 0,
    val isNew: Boolean = false,
    val youtubeId: String = ""
)
