package com.qualavan.lifelapse.model.entities

import com.qualavan.lifelapse.R

/**
 * titleRes holds a string resource id for the label, not a numeric code.
 */
enum class AdjustmentType(val titleRes: Int) {
    BRIGHTNESS(R.string.brightness),
    CONTRAST(R.string.contrast),
    SATURATION(R.string.saturation),
    WARMTH(R.string.warmth)
}
