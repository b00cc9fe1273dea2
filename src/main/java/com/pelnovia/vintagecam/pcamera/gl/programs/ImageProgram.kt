/*
 * Feeds the still-image shader with the same texture and flag layout as the camera path, except
 * that the source image is a plain 2D texture instead of an external OES one. Uniform and
 * attribute locations are fetched once in property initializers, after the superclass constructor
 * has built program. setUniforms writes the per-draw state into whichever program is current, so
 * useProgram must be called first.
 */
package com.pelnovia.vintagecam.pcamera.gl.programs

import android.content.Context
import android.opengl.GLES20

class ImageProgram(
    context: Context,
    resVertex: Int,
    resFilter: Int,
    resGlitch: Int
) : ImageShaderProgram(context, resVertex, resFilter, resGlitch) {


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


    /**
     * Holds the location of the texture-coordinate attribute named by A_TEXCOORD.
     */
    var aVertexHandle: Int = GLES20.glGetAttribLocation(program, A_TEXCOORD)
    var aPositionHandle: Int = GLES20.glGetAttribLocation(program, A_POSITION)

    fun setUniforms(
        matrix: FloatArray,
        progress: Float,
        isCircleMode: Boolean,
        isSmooth: Boolean,
        isStyle: Boolean,
        isCapture: Boolean,
        textureId: Int,
        blendTextureId: Int,
        blendTextureLightId: Int,
    ) {
        GLES20.glUniformMatrix4fv(uMatrixHandle, 1, false, matrix, 0)

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, blendTextureId)

        GLES20.glActiveTexture(GLES20.GL_TEXTURE2)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, blendTextureLightId)

        // Samplers take unit numbers that match GL_TEXTURE0 to GL_TEXTURE2 above, so the source,
        // blend and light textures reach the three sampler uniforms in that order.
        GLES20.glUniform1i(uTextureHandle, 0)
        GLES20.glUniform1i(uTextureLayerHandle, 1)
        GLES20.glUniform1i(uTextureLightHandle, 2)

        GLES20.glUniform1f(uProgressHandle, progress)
        GLES20.glUniform1f(uCircleHandle, if (isCircleMode) 1f else 0f)
        GLES20.glUniform1i(uSmoothHandle, if (isSmooth) 1 else 0)
        GLES20.glUniform1i(uStyleHandle, if (isStyle) 1 else 0)
        GLES20.glUniform1f(uCaptureHandle, if (isCapture) 1f else 0f)
        // Front and record stay 0 whatever the caller passes, and the active unit is left at
        // GL_TEXTURE2 after this call.
        GLES20.glUniform1f(uFrontHandle, 0f)
        GLES20.glUniform1f(uRecordHandle, 0f)

    }


}
