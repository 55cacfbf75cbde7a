/*
 * Holds a tilt's offset, angle and scale; defaults mean no shift, no rotation, unit scale.
 */
package com.qualavan.lifelapse.model.entities

data class TiltParams(var dx: Float = 0f, var dy: Float = 0f, var angle: Float = 0f, var scale: Float = 1f)
