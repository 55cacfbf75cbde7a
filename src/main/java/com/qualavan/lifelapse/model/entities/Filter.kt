package com.qualavan.lifelapse.model.entities

/**
 * The ordinal is the id stored in a project and used by the filter pickers, so new filters go at
 * the end.
 */
enum class Filter(val name2: String, val shader: String) {
    Original("Original", ORIGINAL_SHADER),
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

private const val ORIGINAL_SHADER = "#extension GL_OES_EGL_image_external : require\n" +
        "precision mediump float;\n" +
        "varying vec2 vTextureCoord;\n" +
        "uniform samplerExternalOES sTexture;\n" +
        "void main() {\n" +
        "  vec4 color = texture2D(sTexture, vTextureCoord);\n" +
        "  gl_FragColor = color;\n" +
        "}\n"
