/*
 * Mutable holder for four adjustment values, defaulting to 0, 1, 1 and 0.
 */
package com.qualavan.lifelapse.model.entities

data class Adjustments(
    var brightness: Float = 0.0f,
    var contrast: Float = 1.0f,
    var saturation: Float = 1.0f,
    var warmth: Float = 0.0f
)
