package com.qualavan.lifelapse.model.mediaCodec

import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLUtils
import android.opengl.Matrix
import android.view.Surface
import com.qualavan.lifelapse.model.entities.Adjustments
import com.qualavan.lifelapse.model.entities.TiltParams
import com.qualavan.lifelapse.tools.model_util.ShaderUtils
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * The decoder's output: frames arrive in an external OES texture of the current EGL context and are
 * drawn with the filter shader, the aspect crop scale, the tilt and the watermark. It must be made
 * while that context is current, and used on the same thread.
 */
class MyOutputSurface @JvmOverloads constructor(
    fragmentShader: String?,
    watermark: Bitmap?,
    private val scaleX: Float,
    private val scaleY: Float,
    private val originalWidth: Int,
    private val originalHeight: Int,
    private val tilt: TiltParams?,
    private val adjustments: Adjustments?,
    private val watermarkScaleX: Float = -1f,
    private val watermarkScaleY: Float = -1f,
    private val watermarkTransitionX: Float = -1f,
    private val watermarkTransitionY: Float = -1f
) : SurfaceTexture.OnFrameAvailableListener {

    private val frameLock = Object()
    private var frameAvailable = false
    private val textureId = GlQuad.texture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES)
    private val surfaceTexture = SurfaceTexture(textureId)
    val surface: Surface
    private val program = GlQuad.program(fragmentShader ?: GlQuad.OES_FRAGMENT)
    private var watermarkProgram = 0
    private var watermarkTexture = 0
    private val stMatrix = FloatArray(16)
    private val mvpMatrix = FloatArray(16)

    init {
        surfaceTexture.setOnFrameAvailableListener(this)
        surface = Surface(surfaceTexture)
        if (watermark != null && !watermark.isRecycled && watermarkScaleX > 0 && watermarkScaleY > 0) {
            watermarkProgram = GlQuad.program(GlQuad.BITMAP_FRAGMENT)
            watermarkTexture = GlQuad.bitmapTexture(watermark)
        }
    }

    override fun onFrameAvailable(st: SurfaceTexture) {
        synchronized(frameLock) {
            frameAvailable = true
            frameLock.notifyAll()
        }
    }

    /**
     * Waits up to 2.5 s for the frame the decoder has just released and latches it into the
     * texture.
     */
    fun awaitNewImage() {
        synchronized(frameLock) {
            val end = System.currentTimeMillis() + FRAME_TIMEOUT_MS
            while (!frameAvailable) {
                val left = end - System.currentTimeMillis()
                if (left <= 0) throw RuntimeException("frame wait timed out")
                frameLock.wait(left)
            }
            frameAvailable = false
        }
        GlQuad.check("before updateTexImage")
        surfaceTexture.updateTexImage()
    }

    /**
     * Draws the latched frame into the current surface; invert turns it upside down (for
     * glReadPixels, which reads bottom rows first).
     */
    fun drawImage(invert: Boolean) {
        val viewport = IntArray(4)
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0)
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

        surfaceTexture.getTransformMatrix(stMatrix)
        Matrix.multiplyMM(stMatrix, 0, stMatrix.copyOf(), 0, GlQuad.FLIP_V, 0)

        Matrix.setIdentityM(mvpMatrix, 0)
        if (invert) Matrix.scaleM(mvpMatrix, 0, 1f, -1f, 1f)
        if (tilt != null) {
            Matrix.translateM(mvpMatrix, 0, tilt.dx, tilt.dy, 0f)
            Matrix.rotateM(mvpMatrix, 0, tilt.angle, 0f, 0f, 1f)
            Matrix.scaleM(mvpMatrix, 0, tilt.scale, tilt.scale, 1f)
        }
        // A frame stored sideways (rotation metadata) goes into an output of the other orientation.
        if ((viewport[2] > viewport[3]) != (originalWidth > originalHeight) && originalWidth != originalHeight)
            Matrix.rotateM(mvpMatrix, 0, -90f, 0f, 0f, 1f)
        Matrix.scaleM(mvpMatrix, 0, scaleX, scaleY, 1f)

        GLES20.glUseProgram(program)
        val adjustmentsLocation = GLES20.glGetUniformLocation(program, "u_Adjustments")
        if (adjustments != null && adjustmentsLocation >= 0) GLES20.glUniform4f(
            adjustmentsLocation, adjustments.brightness, adjustments.contrast,
            adjustments.saturation, adjustments.warmth
        )
        GlQuad.draw(program, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId, mvpMatrix, stMatrix)

        if (watermarkProgram != 0) {
            Matrix.setIdentityM(mvpMatrix, 0)
            if (invert) Matrix.scaleM(mvpMatrix, 0, 1f, -1f, 1f)
            Matrix.translateM(mvpMatrix, 0, watermarkTransitionX, -watermarkTransitionY, 0f)
            Matrix.scaleM(mvpMatrix, 0, watermarkScaleX, watermarkScaleY, 1f)
            Matrix.setIdentityM(stMatrix, 0)
            GLES20.glEnable(GLES20.GL_BLEND)
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
            GlQuad.draw(watermarkProgram, GLES20.GL_TEXTURE_2D, watermarkTexture, mvpMatrix, stMatrix)
            GLES20.glDisable(GLES20.GL_BLEND)
        }
        GlQuad.check("drawImage")
    }

    fun release() {
        GLES20.glDeleteProgram(program)
        GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
        if (watermarkProgram != 0) {
            GLES20.glDeleteProgram(watermarkProgram)
            GLES20.glDeleteTextures(1, intArrayOf(watermarkTexture), 0)
        }
        surface.release()
        surfaceTexture.release()
    }

    companion object {
        private const val FRAME_TIMEOUT_MS = 2500L
    }
}

/**
 * GLES 2 pieces shared by the media classes: one textured quad over the whole viewport, drawn with
 * a position matrix (uMVPMatrix) and a texture matrix (uSTMatrix).
 */
internal object GlQuad {
    const val VERTEX = "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uSTMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "  gl_Position = uMVPMatrix * aPosition;\n" +
            "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
            "}\n"
    const val OES_FRAGMENT = "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "  vec4 color = texture2D(sTexture, vTextureCoord);\n" +
            "  gl_FragColor = color;\n" +
            "}\n"
    const val BITMAP_FRAGMENT = "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n"

    /** Turns texture coordinates upside down: v becomes 1 - v. */
    val FLIP_V = FloatArray(16).also {
        Matrix.setIdentityM(it, 0)
        Matrix.translateM(it, 0, 0f, 1f, 0f)
        Matrix.scaleM(it, 0, 1f, -1f, 1f)
    }

    // x, y, u, v of a triangle strip; v = 0 is the top row, as a Bitmap is uploaded.
    private val quad: FloatBuffer = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder())
        .asFloatBuffer().put(floatArrayOf(-1f, -1f, 0f, 1f, 1f, -1f, 1f, 1f, -1f, 1f, 0f, 0f, 1f, 1f, 1f, 0f))

    fun program(fragment: String): Int {
        val program = ShaderUtils.createProgram(
            ShaderUtils.createShader(GLES20.GL_VERTEX_SHADER, VERTEX),
            ShaderUtils.createShader(GLES20.GL_FRAGMENT_SHADER, fragment)
        )
        if (program == 0) throw RuntimeException("shader program not linked")
        return program
    }

    fun texture(target: Int): Int {
        val ids = IntArray(1)
        GLES20.glGenTextures(1, ids, 0)
        GLES20.glBindTexture(target, ids[0])
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        check("texture")
        return ids[0]
    }

    fun bitmapTexture(bitmap: Bitmap): Int {
        val id = texture(GLES20.GL_TEXTURE_2D)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        check("texImage2D")
        return id
    }

    fun draw(program: Int, target: Int, texture: Int, mvp: FloatArray, st: FloatArray) {
        GLES20.glUseProgram(program)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(target, texture)
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0)
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, mvp, 0)
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uSTMatrix"), 1, false, st, 0)
        val position = GLES20.glGetAttribLocation(program, "aPosition")
        val coordinate = GLES20.glGetAttribLocation(program, "aTextureCoord")
        quad.position(0)
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad)
        GLES20.glEnableVertexAttribArray(position)
        quad.position(2)
        GLES20.glVertexAttribPointer(coordinate, 2, GLES20.GL_FLOAT, false, 16, quad)
        GLES20.glEnableVertexAttribArray(coordinate)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        check("draw")
    }

    /**
     * Reads the current surface (drawn upside down) into a Bitmap of width x height.
     */
    fun readBitmap(width: Int, height: Int): Bitmap {
        val pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN)
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels)
        check("glReadPixels")
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        pixels.rewind()
        bitmap.copyPixelsFromBuffer(pixels)
        return bitmap
    }

    fun check(operation: String) {
        val error = GLES20.glGetError()
        if (error != GLES20.GL_NO_ERROR) throw RuntimeException("$operation: GL error 0x${Integer.toHexString(error)}")
    }
}
