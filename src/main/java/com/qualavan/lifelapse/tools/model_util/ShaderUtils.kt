/*
 * Compiles GLSL shaders and links a vertex and a fragment shader into an OpenGL ES 2.0 program.
 * Each method returns the GL object id, or 0 on any failure. Shaders come from a raw resource read
 * through FileUtils or from a string. Their ids then go to createProgram, so both must compile
 * first.
 */
package com.qualavan.lifelapse.tools.model_util

import android.content.Context
import android.opengl.GLES20

object ShaderUtils {
    fun createProgram(vertexShaderId: Int, fragmentShaderId: Int, offset: Int = 0 ): Int{
        val programId = GLES20.glCreateProgram()
        if(programId != 0){
            GLES20.glAttachShader(programId, vertexShaderId)
            GLES20.glAttachShader(programId, fragmentShaderId)
            GLES20.glLinkProgram(programId)
            val linkStatus = IntArray(1)
            GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, linkStatus, offset)
            // A zero link status means linking failed; the program is deleted and 0 is returned,
            // the same value glCreateProgram gives when creation fails.
            if(linkStatus[0] == 0){
                GLES20.glDeleteProgram(programId)
                return 0
            }
        }
        return programId
    }

    fun createShader(context: Context,  type: Int, shaderRawId: Int ) =
        createShader(type, FileUtils.readTextFromRaw(context, shaderRawId))


    fun createShader(type: Int, shaderText: String, offset: Int = 0): Int{
        val shaderId = GLES20.glCreateShader(type)
        if(shaderId != 0){
            GLES20.glShaderSource(shaderId, shaderText)
            GLES20.glCompileShader(shaderId)
            val compileStatus = IntArray(1)
            GLES20.glGetShaderiv(shaderId, GLES20.GL_COMPILE_STATUS, compileStatus, offset)
            // A failed shader is deleted here, so callers only ever hold ids of compiled shaders.
            if(compileStatus[0] == 0){
                GLES20.glDeleteShader(shaderId)
                return 0
            }
        }
        return shaderId
    }
}
