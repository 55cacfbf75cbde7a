package com.qualavan.lifelapse.model.entities

import com.qualavan.lifelapse.R

/**
 * typeInt holds a string resource id for the label, not a numeric code.
 */
enum class AdjustmentType(val typeInt: Int) {
    BRIGHTNESS(R.string.brightness),
    CONTRAST(R.string.contrast),
    SATURATION(R.string.saturation),
    WARMTH(R.string.warmth)
}
