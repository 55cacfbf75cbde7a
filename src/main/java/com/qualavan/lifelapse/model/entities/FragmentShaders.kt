/*
 * Builds GLSL ES fragment shader source as strings, each sampling an external OES texture at
 * vTextureCoord and writing one colour to gl_FragColor. Most filters are fixed constants;
 * getBrightness and getVingette compute their numbers in Kotlin first and paste them into the
 * source as literals. acceptAdjustments then edits any such source by text replacement, so every
 * shader it is given must contain the exact text "void main() {" and "gl_FragColor = color;" for
 * the edit to take effect.
 */
package com.qualavan.lifelapse.model.entities

import android.content.Context
import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.tools.model_util.FileUtils
import kotlin.math.sqrt

object FragmentShaders {

    /**
     * @param brightnessValue Brightness factor, clamped to the range 0.1 to 2.0
     */
    fun getBrightness(brightnessValue: Float): String {
        // Clamping also keeps Float.toString in plain decimal form with a point, such as 2.0 or
        // 0.1, which GLSL reads as a float literal; a value of 3.5 becomes 2.0 and 0.0 becomes
        // 0.1.
        var brightness = brightnessValue
        if (brightness < 0.1f)
            brightness = 0.1f
        else if (brightness > 2.0f)
            brightness = 2.0f

        //Return brightness augmented string
        return "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "uniform samplerExternalOES sTexture;\n" +
                "float brightness ;\n" +
                "varying vec2 vTextureCoord;\n" +
                "void main() {\n" +
                "  brightness =" + brightness + ";\n" +
                "  vec4 color = texture2D(sTexture, vTextureCoord);\n" +
                "  color = brightness * color;\n" +
                "  gl_FragColor = color;\n" +
                "}\n"
    }

    /**
     * Both replacements hit every match and leave the source untouched where the marker text is
     * absent; acceptBCSW is declared in none of these strings, so it has to arrive with the
     * inserted resource text.
     */
    fun acceptAdjustments(context: Context, shader: String): String {
        // Inserting ahead of main places the resource text at global scope, and main's opening is
        // written back after it.
        val shaderWithPrms = shader.replace(
            "void main() {",
            FileUtils.readTextFromRaw(context, R.raw.extra) + " \n void main() {",
            false
        )
        // Wraps the final colour instead of changing each filter, so the adjustment runs after the
        // filter's own math.
        return shaderWithPrms.replace(
            "gl_FragColor = color;",
            "gl_FragColor = acceptBCSW (color);",
            false
        )
    }

    /**
     * Greys each pixel by plain channel average, then mix with factor 1.4 pushes it away from 0.5:
     * grey 0.7 becomes 0.78 and 0.2 becomes 0.08; alpha is kept.
     */
    val noir = "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "  vec4 color2 = texture2D(sTexture, vTextureCoord);\n" +
            "  float colorR = (color2.r + color2.g + color2.b) / 3.0;\n" +
            "  float colorG = (color2.r + color2.g + color2.b) / 3.0;\n" +
            "  float colorB = (color2.r + color2.g + color2.b) / 3.0;\n" +
            "  vec3 averageLuminance = vec3(0.5);\n" +
            "  vec3 col = vec3(colorR, colorG, colorB);\n" +
            "  vec3 contrastedColor = mix(averageLuminance, col, 1.4);\n" +
            "  vec4 color = vec4(contrastedColor, color2.a);\n" +
            "  gl_FragColor = color;\n" +
            "}\n"
    /**
     * Brightens by 1.1, keeps 90% of saturation using luma weights, stretches contrast by 1.4
     * around 0.5, then scales by 1 plus the gap between max channel and average and subtracts max
     * times that gap; a grey pixel has no gap and passes the last step unchanged. Alpha is forced
     * to 1.
     */
    val vintage = "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "  vec4 color2 = texture2D(sTexture, vTextureCoord);\n" +
            "  vec3 averageLuminance = vec3(0.5);\n" +
            "  vec3 brightedColor = color2.rgb * 1.1;\n" +
            "  vec3 intensity = vec3(dot(brightedColor, vec3(0.299, 0.587, 0.114)));\n" +
            "  vec3 saturatedColor = mix(intensity, brightedColor, 0.9);\n" +
            "  vec3 contrastedColor = mix(averageLuminance, saturatedColor, 1.4);" +
            "  float luminance = (contrastedColor.r+contrastedColor.g+contrastedColor.b)/3.;\n" +
            "  float maximum = max(contrastedColor.r, max(contrastedColor.g, contrastedColor.b));\n" +
            "  float amount = (maximum-luminance)*-1.0;\n" +
            "" +
            "  float k = (1.-amount);\n" +
            "  float k2 = maximum*amount;\n" +
            "  vec3 col = contrastedColor.rgb*k;\n" +
            "  vec3 vibrateCol = col.rgb+k2;\n" +
            "  vec4 color  = vec4(vibrateCol, 1.);\n" +
            "  gl_FragColor = color;\n" +
            "}"
    /**
     * The sat weight is largest for dark, low chroma pixels; negative mix factors push colours
     * away from lightness and luminance instead of toward them, and the last mix blends back to
     * the input by its alpha.
     */
    val vibrance =
        "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nvarying vec2 vTextureCoord;\nuniform samplerExternalOES sTexture;\nvoid main() {\n  vec4 col = texture2D(sTexture, vTextureCoord);\n  vec3 color2 = col.rgb;\n  float luminance = color2.r*0.299 + color2.g*0.587 + color2.b*0.114;\n  float mn = min(min(color2.r, color2.g), color2.b);\n  float mx = max(max(color2.r, color2.g), color2.b);\n  float sat = (1.0-(mx - mn)) * (1.0-mx) * luminance * 5.0;\n  float vibrance = 0.5;\n  float saturation = 0.2;\n  vec3 lightness = vec3((mn + mx)/2.0);\n  color2 = mix(color2, mix(color2, lightness, -vibrance), sat);\n  color2 = mix(color2, lightness, (1.0-lightness)*(1.0-vibrance)/2.0*abs(vibrance));\n  color2 = mix(color2, vec3(luminance), -saturation);" +
                "  vec4 color = vec4(mix(col.rgb, color2, col.a), col.a);\n  gl_FragColor = color;\n}"

    /**
     * Applies a separate cubic curve per channel, then multiplies by a+a²+a³, which is 3 for
     * opaque input: red 0.5 gives 0.4×0.125×3 = 0.15, while full green gives 1.3×3 and is clamped
     * to 1 in a normalized colour buffer.
     */
    val poly = "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "  vec4 color2 = texture2D(sTexture, vTextureCoord);\n" +
            "  float r = color2.r;\n" +
            "  float colorR = 0.4 * r * r * r;\n" +
            "  float g = color2.g;\n" +
            "  float colorG = 0.5 * g * g + 0.8 * g * g * g;\n" +
            "  float b = color2.b;\n" +
            "  float colorB = 0.5 * b * b + 1.0 * b * b * b;\n" +
            "  float a = color2.a;\n" +
            "  float colorA = a + a * a + a * a * a;\n" +
            "  vec3 brightedColor =  vec3(colorR, colorG, colorB) * colorA;\n" +
            "  vec4 color = vec4(brightedColor, 1.0);\n" +
            "  gl_FragColor = color;\n" +
            "}\n"

    /**
     * Lifts blacks by mapping each channel from 0..1 onto 0.2..1.0, so black becomes 0.2 and white
     * stays 1.0; alpha is forced to 1.
     */
    val fade = "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "\n" +
            "void main() {\n" +
            "  vec4 color2 = texture2D(sTexture, vTextureCoord);\n" +
            "  float r = 0.2 + 0.8 * color2.r;\n" +
            "  float g = 0.2 + 0.8 * color2.g;\n" +
            "  float b = 0.2 + 0.8 * color2.b;\n" +
            "  vec4 color = vec4(r, g, b, 1.0);\n" +
            "  gl_FragColor = color;\n" +
            "}"

    /**
     * Multiplies colour by the square root of 2, about 1.414, so 0.5 becomes about 0.707; alpha is
     * kept.
     */
    val explosure = "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "\n" +
            "void main() {\n" +
            "  vec4 color = texture2D(sTexture, vTextureCoord);\n" +
            "" +
            "  color = vec4(color.rgb * pow(2.0, 0.5), color.a);" +
            "  gl_FragColor = color;\n" +
            "}"

    /**
     * Lowers contrast to 0.75 around 0.5, then darkens by 0.9: white becomes 0.875×0.9 = 0.7875
     * and black 0.125×0.9 = 0.1125; alpha is also altered but then replaced by 1.
     */
    val clamp = "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "\n" +
            "float brightness;\n" +
            "float contrast2;\n" +
            "varying vec2 vTextureCoord;\n" +
            "\n" +
            "void main() {\n" +
            "  brightness = 0.9;\n" +
            "  contrast2 = 0.75;\n" +
            "  vec4 color2 = texture2D(sTexture, vTextureCoord);\n" +
            "  color2 -= 0.5;\n" +
            "  color2 *= contrast2;\n" +
            "  color2 += 0.5;\n" +
            "  color2 *= brightness;\n" +
            "  vec4 color = vec4(color2.rgb, 1.0);\n" +
            "  gl_FragColor = color;\n" +
            "}"

    /**
     * Equal-weight channel average with alpha kept, the same greying as noir without its contrast
     * step.
     */
    val blackAndWhite =
        "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nvarying vec2 vTextureCoord;\nuniform samplerExternalOES sTexture;\nvoid main() {\n" +
                "  vec4 color = texture2D(sTexture, vTextureCoord);\n" +
                "  float colorR = (color.r + color.g + color.b) / 3.0;\n" +
                "  float colorG = (color.r + color.g + color.b) / 3.0;\n" +
                "  float colorB = (color.r + color.g + color.b) / 3.0;\n" +
                "  color = vec4(colorR, colorG, colorB, color.a);\n" +
                "  gl_FragColor = color;\n}\n"

    /**
     * Darkens toward the edges with a logistic falloff whose numbers are fixed and recomputed on
     * each call.
     */
    fun getVingette(): String {
        // Scale assumes a 1080 by 1920 frame, so x distances shrink to 0.5625 for every frame
        // size.
        val scale = floatArrayOf(1080f / 1920f, 1f)
        // The corner distance is sqrt(0.5625²+1)×0.5 ≈ 0.574, so inv_max_dist ≈ 1.743 and a corner
        // maps to 1.0.
        val inv_max_dist = 1f / (sqrt((scale[0] * scale[0] + scale[1] * scale[1]).toDouble()).toFloat() * 0.5f)
        // This gives about 1.3−0.313 = 0.987, the normalized distance where the falloff is half
        // done.
        val range = (1.3f - 0.7f * sqrt(0.2).toFloat())
        // With shade 0.85 and slope 20, lumen is about 1.0 at the centre and 0.85/(1+e^0.26)+0.15
        // ≈ 0.52 at a corner.
        return "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "uniform samplerExternalOES sTexture;\n" +
                " float range;\n" +
                " float inv_max_dist;\n" +
                " float shade;\n" +
                " vec2 scale;\n" +
                "varying vec2 vTextureCoord;\n" +
                "void main() {\n" +
                "scale[0] = " + scale[0] + ";\n" +
                "scale[1] = " + scale[1] + ";\n" +
                "inv_max_dist = " + inv_max_dist + ";\n" +
                "shade = 0.85;\n" +
                "range = " + range + ";\n" +
                "  const float slope = 20.0;\n" +
                "  vec2 coord = vTextureCoord - vec2(0.5, 0.5);\n" +
                "  float dist = length(coord * scale);\n" +
                "  float lumen = shade / (1.0 + exp((dist * inv_max_dist - range) * slope)) + (1.0 - shade);\n" +
                "  vec4 color = texture2D(sTexture, vTextureCoord);\n" +
                "  color = vec4(color.rgb * lumen, color.a);\n" +
                "  gl_FragColor = color;\n" +
                "}\n"
    }
}
