/*
 * Draws one bitmap as a textured quad with OpenGL ES 2.0, filtered by a swappable fragment shader
 * whose adjustment uniform receives brightness, contrast, saturation and warmth. Each frame
 * re-uploads the texture if asked. It then sizes a letterboxed viewport from the image, the
 * maximum output size, an optional forced aspect ratio and the surface. Finally it scales and pans
 * the quad by the inherited _dx, _dy and _scale values. applyAspectsXY leaves the viewport and
 * margins untouched until setTexture has stored a bitmap.
 */
package com.qualavan.lifelapse.view.activities.photoeditor.custom

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.Matrix
import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.model.entities.Adjustments
import com.qualavan.lifelapse.tools.heavy_tools.ImageUtils
import com.qualavan.lifelapse.tools.model_util.FileUtils
import com.qualavan.lifelapse.tools.model_util.TextureUtils
import javax.microedition.khronos.opengles.GL10
import kotlin.math.abs

open class PhotoTextureRender(private val context: Context) : BaseRender(context) {
    /**
     * Kept after upload so onDrawFrame can rebuild the texture from it when reloadTextures is set.
     */
    private var bmp: Bitmap? = null
    /**
     * Set from outside to make the next frame upload bmp again and rebind the adjustment uniform;
     * cleared once that is done.
     */
    var reloadTextures: Boolean = false
    /**
     * Left and bottom offsets of the last computed viewport, written by applyAspectsXY even when
     * it does not apply the viewport.
     */
    var marginViewPortX: Int = 0
    var marginViewPortY: Int = 0

    /**
     * Per-axis stretch from the forced aspect ratio, folded into the model matrix; 1 when no ratio
     * is set.
     */
    private var scaleX = 1f
    private var scaleY = 1f

    /**
     * Forced aspect ratio; either part at 0 means no ratio is applied.
     */
    private var aspectRatioX = 0
    private var aspectRatioY = 0

    private var imageWidthTemp = 0
    private var imageHeightTemp = 0

    var maxVideoWidth = 0
    var maxVideoHeight = 0

    private var adjustments = Adjustments(1.5f)

    /**
     * The transform takes effect on the next frame, but the new adjustments reach the shader only
     * at the next bindAdjustments call.
     */
    fun reset() {
        _dx = 0f
        _dy = 0f
        _angle = 0f
        _scale = 1f
        adjustments = Adjustments()
        test = 0f
    }

    fun setAngle(angle: Double) {
        _angle = angle.toFloat()
    }

    // External-OES shaders are rewritten to plain 2D samplers; without a shader the default one is used
    internal fun setShader(frag: String? = null) {
        // Old shader and program are released first. Uniform values belong to a program, so the
        // adjustments are sent again after createProgram.
        GLES20.glDeleteShader(fragmentShaderId)
        GLES20.glDeleteProgram(programId)
        fragmentGLSLText = frag?.replace("#extension GL_OES_EGL_image_external : require\n", "")
                ?.replace("samplerExternalOES", "sampler2D")
                ?: FileUtils.readTextFromRaw(context, R.raw.frag)
        createProgram()
        bindAdjustments()
    }

    /**
     * Runs on the GL thread. The previous texture is deleted before a new one is loaded, and
     * imageWidth and imageHeight set here drive applyAspectsXY.
     */
    internal fun setTexture(bmp: Bitmap) {
        if (texture != 0) GLES20.glDeleteTextures(1, intArrayOf(texture), 0)
        if (bmp.isRecycled) return
        this.bmp = bmp
        imageWidth = bmp.width
        imageHeight = bmp.height
        texture = TextureUtils.loadTexture(bmp)
        nonFatalCheckGlError("PhotoTextureRender.setTexture")
    }

    internal fun setAspect(x: Int, y: Int) {
        aspectRatioX = x
        aspectRatioY = y
    }

    internal fun setAdjustments(adjustments: Adjustments) {
        this.adjustments = adjustments
        bindAdjustments()
    }

    override fun onDrawFrame(gl: GL10?) {
        super.onDrawFrame(gl)

        nonFatalCheckGlError("onDrawFrame")
        // The view sets reloadTextures on resume because the EGL context is not preserved across
        // pauses, so the texture is rebuilt here from the kept bitmap before drawing.
        if (reloadTextures && bmp != null) {
            setTexture(bmp!!)
            bindAdjustments()
            reloadTextures = false
        }
        checkGlError("onDrawFrame")

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        GLES20.glLineWidth(3f)

        // Recomputed every frame, so surface size or aspect changes apply without extra calls.
        applyAspectsXY()

        drawRectangle()
    }

    private fun bindAdjustments() {
        GLES20.glUniform4f(uAdjustmetsLocation,
                adjustments.brightness, adjustments.contrast, adjustments.saturation, adjustments.warmth)
        nonFatalCheckGlError("PhotoTextureRender.bindAdjustments")
    }

    /**
     * Fits the image in three steps: clamp to the maximum output size, apply the forced aspect
     * ratio, then letterbox into the surface. With draw false only the margins and scales are
     * updated, leaving GL viewport state alone.
     */
    fun applyAspectsXY(draw: Boolean = true) {
        if (bmp == null) return
        var imgWidth = maxVideoWidth
        var imgHeight = maxVideoHeight
        // Integer math. For a non-square image, the ImageUtils result replaces the height in one
        // branch and the width in the other; a square image gets a square output of maxVideoWidth.
        if (this.imageWidth != this.imageHeight) {
            val stretchedHeight = this.imageWidth * imgHeight / this.imageHeight
            val strechedWidth = this.imageHeight * imgWidth / this.imageWidth
            if (stretchedHeight >= imgWidth) {
                val size = ImageUtils.searchClosestRatioSize(imgWidth, strechedWidth, this.imageWidth >= this.imageHeight)
                val realSize = ImageUtils.correctedSize(size)
                imgHeight = realSize
            } else {
                val size = ImageUtils.searchClosestRatioSize(imgHeight, stretchedHeight, this.imageWidth < this.imageHeight)
                val realSize = ImageUtils.correctedSize(size)
                imgWidth = realSize
            }
        } else {
            imgHeight = imgWidth
        }
        imageWidthTemp = imgWidth
        imageHeightTemp = imgHeight
        val aspectX = aspectRatioX
        val aspectY = aspectRatioY
        if (aspectX != 0 && aspectY != 0) {
            // The result holds width, height, x scale and y scale, in that order.
            val sizes = ImageUtils.calculateSizesWithAspectRatio(imgWidth, imgHeight, aspectX, aspectY)
            imgWidth = sizes[0].toInt()
            imgHeight = sizes[1].toInt()
            scaleX = sizes[2]
            scaleY = sizes[3]
        } else {
            scaleX = 1f
            scaleY = 1f
        }
        var viewWidth = surfaceWidth
        var viewHeight = surfaceHeight
        // stretchedHeight2 is the width the image would have at full surface height. Example: a
        // 1080x1920 surface and a 1920x1080 image give 3413, which is at least 1080. The height
        // then shrinks to 1080*1080/1920 = 607 and offsetY = (1920-607)/2 = 656, so the viewport
        // is (0, 656, 1080, 607).
        val stretchedHeight2 = (viewHeight * imgWidth / imgHeight.toFloat()).toInt()
        val strechedWidth2 = (viewWidth * imgHeight / imgWidth.toFloat()).toInt()
        var offsetX = 0
        var offsetY = 0
        if (stretchedHeight2 >= viewWidth) {
            offsetY = abs(((viewHeight - strechedWidth2) / 2f).toInt())
            viewHeight = strechedWidth2
        } else {
            offsetX = abs(((viewWidth - stretchedHeight2) / 2f).toInt())
            viewWidth = stretchedHeight2
        }
        if (draw) GLES20.glViewport(offsetX, offsetY, viewWidth, viewHeight)
        marginViewPortX = offsetX
        marginViewPortY = offsetY
    }

    private fun drawRectangle() {
        // Reset to identity each frame so scale and translation do not compound across frames.
        Matrix.setIdentityM(mModelMatrix, 0)
        setModelMatrix()
        bindMatrix()
        // Four vertices as a triangle strip form the single image quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        checkGlError("drawRectangle")
    }

    /**
     * translateM after scaleM post-multiplies, so the shift is scaled too: the effective x shift
     * is _dx*(_scale-1)*scaleX, and likewise for y. At _scale 1 panning has no effect; at _scale 2
     * with _dx 0.5 and scaleX 1 the shift is 0.5.
     */
    private fun setModelMatrix() {
        val scaleFactor = 1f
        val dx = _dx / _scale
        val dy = _dy / _scale * (_scale - 1f)
        val z = 14f
        Matrix.scaleM(mModelMatrix, 0, scaleFactor * _scale * scaleX, scaleFactor * _scale * scaleY, z)
        Matrix.translateM(mModelMatrix, 0, 0f + dx * (_scale - 1f), 0f + dy, 0f)
    }
}
