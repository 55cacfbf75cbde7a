/*
 * Draws a textured quad with OpenGL ES 2.0, using vertex and fragment shader text read from raw
 * resources when the object is built. When the surface is created it sets a white clear colour,
 * turns on depth testing, compiles and links the program, fills the vertex buffer and binds its
 * attributes. When the surface changes it sets the viewport, builds a fixed frustum and uploads
 * the combined matrix through bindMatrix. Subclasses share programId, texture, mModelMatrix and
 * the public transform fields, and bindMatrix needs createProgram to have run first so the uniform
 * location is set.
 */
package com.qualavan.lifelapse.view.activities.photoeditor.custom

import android.content.Context
import android.opengl.GLES20
import android.opengl.GLES20.*
import android.opengl.GLSurfaceView
import android.opengl.Matrix
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.tools.model_util.FileUtils
import com.qualavan.lifelapse.tools.model_util.ShaderUtils
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * This class implements our custom renderer. Note that the GL10 parameter passed in is unused for OpenGL ES 2.0
 * renderers -- the static class GLES20 is used instead.
 */
abstract class BaseRender(private val context: Context) : GLSurfaceView.Renderer {
    /**
     * Holds the interleaved vertex data and stays null until prepareData runs. bindData
     * dereferences it with !!, so createProgram has to call prepareData before bindData.
     */
    private var vertexData: FloatBuffer? = null

    /**
     * Filled in by subclasses; bindMatrix multiplies it in as it is.
     */
    protected val mModelMatrix = FloatArray(16)
    /**
     * Holds projection × view × model, followed by the aspect-corrected rotation, and is uploaded
     * to u_Matrix.
     */
    private val mMatrix = FloatArray(16)

    // Index to the shader program
    protected var programId = 0

    private var aPositionLocation = 0
    private var aTextureLocation = 0
    private var uMatrixLocation = 0

    // Id of texture
    protected var texture = 0

    private var uTextureUnitLocation = 0

    private var vertexGLSLText: String = ""
    protected var fragmentGLSLText: String = ""

    var imageHeight = 0
    var imageWidth = 0

    protected var uAdjustmetsLocation = 0

    var _angle: Float = 0.0f
    var _dx: Float  = 0.0f
    var _dy: Float  = 0.0f
    var _scale: Float  = 1.0f

    var vertexShaderId = 0
    var fragmentShaderId = 0

    private val mProjectionMatrix = FloatArray(16)
    private val mViewMatrix = FloatArray(16)

    var test = 0.0f
    private fun prepareData() {
        // Each vertex is five floats: x, y, z at depth 1, then u, v with v flipped so the top of
        // the quad samples v = 0.
        val vertices = floatArrayOf(
            // X, Y, P_Z,  U, V
            -1f, 1f, 1f, 0.0f, 0.0f, //   left top
            -1f, -1f, 1f, 0.0f, 1.0f,  //   left bottom
            1f, 1f, 1f, 1f, 0.0f,  //   right top
            1f, -1f, 1f, 1f, 1.0f // right bottom
        )
        // 80 bytes is 4 vertices × 5 floats × 4 bytes. The buffer must be direct and in native
        // order because GL reads it from client memory.
        vertexData = ByteBuffer.allocateDirect(80)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
        vertexData!!.put(vertices)
        checkGlError("prepareData")
    }

    private fun bindData() {
        aPositionLocation = glGetAttribLocation(programId, "a_Position")
        aTextureLocation = glGetAttribLocation(programId, "a_Texture")
        uMatrixLocation = glGetUniformLocation(programId, "u_Matrix")
        uTextureUnitLocation = glGetUniformLocation(programId, "sTexture")
        uAdjustmetsLocation= glGetUniformLocation(programId, "u_Adjustments")

        checkGlError("bindData")

        // Position 0 points the position attribute at the x of the first vertex; with STRIDE 20
        // each following vertex starts 5 floats later.
        vertexData!!.position(0)
        glVertexAttribPointer(
            aPositionLocation,
            POSITION_COUNT,
            GLES20.GL_FLOAT,
            false,
            STRIDE,
            vertexData
        )
        glEnableVertexAttribArray(aPositionLocation)

        checkGlError("bindData aPositionLocation")

        // Moving to float 3 makes the texture attribute start at u, inside the same 20-byte
        // stride.
        vertexData!!.position(POSITION_COUNT)
        glVertexAttribPointer(
            aTextureLocation,
            TEXTURE_COUNT,
            GLES20.GL_FLOAT,
            false,
            STRIDE,
            vertexData
        )
        glEnableVertexAttribArray(aTextureLocation)

        checkGlError("bindData aTextureLocation")
    }

    private fun createViewMatrix() {

        // The camera sits at z = 16 and looks at the origin, so the quad at z = 1 is 15 units
        // away, between the frustum's near plane at 2 and far plane at 32.
        Matrix.setLookAtM(mViewMatrix, 0,
            0F, 0F, 16.0f,//camera position
            0f, 0f, 0f, //center
            0f, 1f, 0f//up
        )
        checkGlError("createViewMatrix")
    }

    fun createProgram() {

        vertexShaderId = ShaderUtils.createShader(GL_VERTEX_SHADER, vertexGLSLText)
        fragmentShaderId = ShaderUtils.createShader(GL_FRAGMENT_SHADER, fragmentGLSLText)

        programId = ShaderUtils.createProgram(vertexShaderId, fragmentShaderId)
        glUseProgram(programId)
        checkGlError("glUseProgram")

        createViewMatrix()
        prepareData()
        bindData()

        checkGlError("createProgram")

    }

    override fun onDrawFrame(gl: GL10?) {

        // Adds 0.001 per frame until the value passes 1, then goes back to 0, so one cycle takes
        // about 1000 frames.
        if(test<=1){
            test=(test+0.001).toFloat()
        }else{
            test=0f
        }

    }

    protected fun bindMatrix() {
        createViewMatrix()
        Matrix.multiplyMM(mMatrix, 0, mViewMatrix, 0, mModelMatrix, 0)
        Matrix.multiplyMM(mMatrix, 0, mProjectionMatrix, 0, mMatrix, 0)

        // r is the width/height ratio, for example 1600×1200 gives about 1.333. When either size
        // is 0 it falls back to 1, which avoids dividing by zero.
        val r = if (imageWidth>0&&imageHeight>0) {
            imageWidth.toFloat()/imageHeight
        } else {
            1.0f
        }
        // The rotation is wrapped between a y-scale by r and a y-scale by 1/r, so it is applied in
        // a space stretched by the image ratio.
        Matrix.scaleM(mMatrix, 0, 1f, r, 1.0f)
        Matrix.rotateM(mMatrix, 0, _angle, 0f, 0f, 1f)
        Matrix.scaleM(mMatrix, 0, 1f, 1/r, 1.0f)

        glUniformMatrix4fv(uMatrixLocation, 1, false, mMatrix, 0)

        checkGlError("bindMatrix")

    }

    /**
     * width and height are not read; the frustum is always symmetric from -1 to 1 with near 2 and
     * far 32.
     */
    private fun createProjectionMatrix(width: Int, height: Int) {

        Matrix.frustumM(mProjectionMatrix, 0,
            -1.0f, 1.0f,
            -1.0f, 1.0f,
            2.0f, 32.0f
        )

        checkGlError("frustumM")
    }

    companion object {
        val POSITION_COUNT = 3
        val TEXTURE_COUNT = 2
        /**
         * 5 floats × 4 bytes = 20 bytes per vertex.
         */
        val STRIDE = (POSITION_COUNT + TEXTURE_COUNT) * 4
        val TIME: Long = 10000
    }

    /**
     * This runs after the empty defaults above are set and only reads text, so it needs no GL
     * context.
     */
    init {
        vertexGLSLText =FileUtils.readTextFromRaw(context,R.raw.vertex)
        fragmentGLSLText=FileUtils.readTextFromRaw(context,R.raw.frag)
    }

    /**
     * glGetError returns one error flag per call, so only the first pending error is reported
     * before the exception is thrown.
     */
    internal fun checkGlError(op: String) {
       var error = GLES20.glGetError()
       if (error!= GLES20.GL_NO_ERROR) {
           throw RuntimeException("$op: glError $error")
       }

    }

    /**
     * Records the error to Crashlytics and lets rendering go on, unlike checkGlError.
     */
    internal fun nonFatalCheckGlError(op: String) {
        val error = GLES20.glGetError()
        if (error != GLES20.GL_NO_ERROR) {
            FirebaseCrashlytics.getInstance()
                .recordException(RuntimeException("$op: glError $error"))
        }
    }


    /**
     * The last size passed to onSurfaceChanged; it is set after bindMatrix has already run.
     */
    var surfaceWidth=0
    var surfaceHeight=0

    /**
     * Called when the surface is created or recreated.
     */
    override fun onSurfaceCreated(gl: GL10, config: EGLConfig) {
        onSurfaceCreated()
    }

    /**
     * Runs again whenever the surface is recreated, which rebuilds the shaders, the program and
     * the vertex bindings.
     */
    private fun onSurfaceCreated(){
       glClearColor(1.0f, 1.0f, 1.0f, 1.0f)

        //常开，加强图像的深度， 启动深度测试
       glEnable(GLES20.GL_DEPTH_TEST)
        createProgram()

    }

    override fun onSurfaceChanged(gl: GL10, width: Int, height: Int) {
        //擦除色彩缓冲区
        glClear(GL_COLOR_BUFFER_BIT)
        //设置窗口坐标和大小
        glViewport(0, 0, width, height)

        //创建透视投影矩阵
        createProjectionMatrix(width, height)
        bindMatrix()

        surfaceWidth=width
        surfaceHeight=height

    }
}
