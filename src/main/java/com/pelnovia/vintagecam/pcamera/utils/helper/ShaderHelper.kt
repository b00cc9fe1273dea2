package com.pelnovia.vintagecam.pcamera.utils.helper

import android.opengl.GLES20
import android.util.Log

/**
 * Compiles GLSL sources and links them into a program on the thread's current GL context.
 */
object ShaderHelper {
    private const val TAG = "ShaderHelper"

    /**
     * Returns the program id; compile and link errors are logged with the GL info log.
     */
    fun createProgram(vertexShaderCode: String, fragmentShaderCode: String): Int {
        val program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode))
        GLES20.glAttachShader(program, compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode))
        GLES20.glLinkProgram(program)
        val status = IntArray(1)
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
        if (status[0] == 0) {
            Log.e(TAG, "Link failed: " + GLES20.glGetProgramInfoLog(program))
        }
        return program
    }

    private fun compileShader(type: Int, shaderCode: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, shaderCode)
        GLES20.glCompileShader(shader)
        val status = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
        if (status[0] == 0) {
            Log.e(TAG, "Compile failed: " + GLES20.glGetShaderInfoLog(shader))
        }
        return shader
    }
}
