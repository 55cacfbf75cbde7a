/*
 * Immutable record of an intro entry's texts, media URLs and icon, defaulting to empty strings or
 * -1.
 */
package com.qualavan.lifelapse.model.entities

data class IntroData(
        val title: String = "",
        val desc: String = "",
        val previewUrl: String = "",
        val videoUrl: String = "",
        val icon: Int = -1
)
