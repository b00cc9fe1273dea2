/*
 * Drives the live camera shader. On construction it looks up the location of each uniform and
 * attribute named in ShaderProgram. setUniform then binds the camera frame and two blend textures
 * to units 0 to 2 and pushes the per-frame values. The lookups run in property initializers, which
 * Kotlin runs after the ShaderProgram constructor has built program, so the handles refer to that
 * program and construction needs a current GL context. Call useProgram before setUniform, because
 * glUniform calls write into whichever program is current.
 */
package com.pelnovia.vintagecam.pcamera.gl.programs

import android.content.Context
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.util.Log

class CameraProgram(
    context: Context,
    resVertex: Int,
    resFilter: Int,
    resGlitch: Int,
    resMain: Int
) : ShaderProgram(context, resVertex, resFilter, resGlitch, resMain) {

    /**
     * A name that the linked shader lacks, or has optimized away, yields -1, and GL silently
     * ignores uniform writes to location -1.
     */
    var uMatrixHandle: Int = GLES20.glGetUniformLocation(program, U_MATRIX)
    var uTextureHandle: Int = GLES20.glGetUniformLocation(program, U_TEXTURE)
    var uTextureLayerHandle: Int = GLES20.glGetUniformLocation(program, U_TEXTURE_LAYER)
    var uTextureLightHandle: Int = GLES20.glGetUniformLocation(program, U_TEXTURE_LIGHT)
    var uProgressHandle: Int = GLES20.glGetUniformLocation(program, U_PROGRESS)
    var uCircleHandle: Int = GLES20.glGetUniformLocation(program, U_CIRCLE)
    var uSmoothHandle: Int = GLES20.glGetUniformLocation(program, U_SMOOTH)
    var uStyleHandle: Int = GLES20.glGetUniformLocation(program, U_STYLE)
    var uRecordHandle: Int = GLES20.glGetUniformLocation(program, U_RECORD)
    var uCaptureHandle: Int = GLES20.glGetUniformLocation(program, U_CAPTURE)
    var uFrontHandle: Int = GLES20.glGetUniformLocation(program, U_FRONT)

    var aPositionHandle: Int = GLES20.glGetAttribLocation(program, A_POSITION)
    var aTexCoordHandle: Int = GLES20.glGetAttribLocation(program, A_TEXCOORD)

    fun setUniform(
        matrix: FloatArray,
        progress: Float,
        isCircleMode: Boolean,
        isSmooth: Boolean,
        isStyle: Boolean,
        isCapture: Boolean,
        textureId: Int,
        blendTextureId: Int,
        blendTextureLightId: Int
    ) {
        GLES20.glUniformMatrix4fv(uMatrixHandle, 1, false, matrix, 0)

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        // Unit 0 holds an external OES texture, unlike the plain 2D blend textures on units 1 and
        // 2.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, blendTextureId)

        GLES20.glActiveTexture(GLES20.GL_TEXTURE2)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, blendTextureLightId)


        // Sampler values are unit indices, not texture ids: 0, 1 and 2 match the units bound
        // above.
        GLES20.glUniform1i(uTextureHandle, 0)
        GLES20.glUniform1i(uTextureLayerHandle, 1)
        GLES20.glUniform1i(uTextureLightHandle, 2)

        GLES20.glUniform1f(uProgressHandle, progress)
        Log.e("UNIFORM_CAMERA", isCircleMode.toString())
        // Flags are sent as 1 or 0. Circle and capture use glUniform1f while smooth and style use
        // glUniform1i, and each call must match the type the shader declares for that uniform.
        GLES20.glUniform1f(uCircleHandle, if (isCircleMode) 1f else 0f)
        GLES20.glUniform1i(uSmoothHandle, if (isSmooth) 1 else 0)
        GLES20.glUniform1i(uStyleHandle, if (isStyle) 1 else 0)
        GLES20.glUniform1f(uCaptureHandle, if (isCapture) 1f else 0f)
        GLES20.glUniform1f(uRecordHandle, 0f)
        GLES20.glUniform1f(uFrontHandle, 0f)
        
    }


}
