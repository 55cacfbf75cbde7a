package com.qualavan.lifelapse.model.entities

import com.qualavan.lifelapse.model.mediaCodec.GlQuad

/**
 * The ordinal is the id stored in a project and used by the filter pickers, so new filters go at
 * the end.
 */
enum class Filter(val displayName: String, val shader: String) {
    Original("Original", GlQuad.OES_FRAGMENT),
    Noir("Noir", FragmentShaders.noir),
    Vintage("Vintage", FragmentShaders.vintage),
    Vibrance("Vibrance", FragmentShaders.vibrance),
    Poly("Poly", FragmentShaders.poly),
    Fade("Fade", FragmentShaders.fade),
    Exposure("Exposure", FragmentShaders.explosure),
    Clamp("Clamp", FragmentShaders.clamp),
    BlackAndWhite("B&W", FragmentShaders.blackAndWhite),
    Vignette("Vignette", FragmentShaders.getVingette()),
    Bright("Bright", FragmentShaders.getBrightness(1.3f));

    companion object {
        fun getFilter(id: Int): Filter = values().getOrElse(id) { Original }
    }
}
