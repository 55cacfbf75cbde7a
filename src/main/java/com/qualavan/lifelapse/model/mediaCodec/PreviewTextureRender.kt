package com.qualavan.lifelapse.model.mediaCodec

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.Matrix

/**
 * What a PreviewTextureView draws: the project's frame with a filter shader, cut to an aspect
 * ratio and fitted into the view. Parameters may be set from any thread; drawing happens on the
 * view's render thread.
 */
class PreviewTextureRender {
    private var isHorizontal = false
    private var maxWidth = 0
    private var maxHeight = 0
    private var bitmap: Bitmap? = null
    private var aspectX = 0
    private var aspectY = 0
    private var shader: String? = null
    private var version = 0

    /**
     * width x height (portrait; turned for a horizontal project) bounds the size the frame is
     * drawn from.
     */
    @Synchronized
    fun setProjectParams(isHorizontal: Boolean, width: Int, height: Int, bitmap: Bitmap?) {
        this.isHorizontal = isHorizontal
        maxWidth = width
        maxHeight = height
        this.bitmap = bitmap
        version++
    }

    /**
     * 0, 0 keeps the frame's own aspect ratio; shader is a Filter shader.
     */
    @Synchronized
    fun setParams(aspectX: Int, aspectY: Int, shader: String?) {
        this.aspectX = aspectX
        this.aspectY = aspectY
        this.shader = shader
        version++
    }

    @Synchronized
    fun clearData() {
        bitmap = null
        shader = null
        version++
    }

    /**
     * The GL objects one render thread made for a renderer.
     */
    internal class Target {
        var render: PreviewTextureRender? = null
        var version = -1
        var program = 0
        var texture = 0

        fun release() {
            if (program != 0) GLES20.glDeleteProgram(program)
            if (texture != 0) GLES20.glDeleteTextures(1, intArrayOf(texture), 0)
            program = 0
            texture = 0
            render = null
        }
    }

    /**
     * Draws into the current surface of width x height; false when there is no frame to draw.
     */
    @Synchronized
    internal fun draw(target: Target, width: Int, height: Int): Boolean {
        GLES20.glViewport(0, 0, width, height)
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        val frame = bitmap
        if (frame == null || frame.isRecycled || width <= 0 || height <= 0) return false
        if (target.render !== this || target.version != version) {
            target.release()
            val fragment = (shader ?: GlQuad.OES_FRAGMENT)
                .replace("#extension GL_OES_EGL_image_external : require\n", "")
                .replace("samplerExternalOES", "sampler2D")
            target.program = GlQuad.program(fragment)
            target.texture = GlQuad.bitmapTexture(bounded(frame))
            target.render = this
            target.version = version
        }
        val frameAspect = frame.width.toFloat() / frame.height
        val aspect = if (aspectX == 0 || aspectY == 0) frameAspect else aspectX.toFloat() / aspectY
        val st = FloatArray(16)
        Matrix.setIdentityM(st, 0)
        Matrix.translateM(st, 0, 0.5f, 0.5f, 0f)
        if (frameAspect > aspect) Matrix.scaleM(st, 0, aspect / frameAspect, 1f, 1f)
        else Matrix.scaleM(st, 0, 1f, frameAspect / aspect, 1f)
        Matrix.translateM(st, 0, -0.5f, -0.5f, 0f)
        val mvp = FloatArray(16)
        Matrix.setIdentityM(mvp, 0)
        val viewAspect = width.toFloat() / height
        if (aspect > viewAspect) Matrix.scaleM(mvp, 0, 1f, viewAspect / aspect, 1f)
        else Matrix.scaleM(mvp, 0, aspect / viewAspect, 1f, 1f)
        GlQuad.draw(target.program, GLES20.GL_TEXTURE_2D, target.texture, mvp, st)
        return true
    }

    private fun bounded(frame: Bitmap): Bitmap {
        val boxWidth = if (isHorizontal) maxOf(maxWidth, maxHeight) else minOf(maxWidth, maxHeight)
        val boxHeight = if (isHorizontal) minOf(maxWidth, maxHeight) else maxOf(maxWidth, maxHeight)
        if (boxWidth <= 0 || boxHeight <= 0 || (frame.width <= boxWidth && frame.height <= boxHeight)) return frame
        val scale = minOf(boxWidth.toFloat() / frame.width, boxHeight.toFloat() / frame.height)
        return Bitmap.createScaledBitmap(
            frame, maxOf(1, (frame.width * scale).toInt()), maxOf(1, (frame.height * scale).toInt()), true
        )
    }
}
