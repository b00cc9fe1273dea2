/*
 * Feeds the photo-edit shader. It resolves uniform and attribute locations once at construction.
 * setUniforms binds the source image and two blend images as 2D textures on units 0 to 2, then
 * writes the matrix, the effect flags and five adjustment values. The brightness, contrast,
 * saturation, temp and tone names are not declared in ShaderProgram, so they come from the parent
 * class. Property initializers run after the superclass constructor, so program already exists
 * when the handles are looked up. setUniforms must follow useProgram, since uniform writes go to
 * the current program.
 */
package com.pelnovia.vintagecam.pcamera.gl.programs

import android.content.Context
import android.opengl.GLES20

class EditImageProgram(
    context: Context,
    resVertex: Int,
    resFilter: Int,
    resGlitch: Int
) : EditImageShaderProgram(context, resVertex, resFilter, resGlitch) {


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
    var uBrightnessHandle: Int = GLES20.glGetUniformLocation(program, U_BRIGHTNESS)
    var uContrastHandle: Int = GLES20.glGetUniformLocation(program, U_CONTRAST)
    var uSaturationHandle: Int = GLES20.glGetUniformLocation(program, U_SATURATION)
    var uTempHandle: Int = GLES20.glGetUniformLocation(program, U_TEMP)
    var uToneHandle: Int = GLES20.glGetUniformLocation(program, U_TONE)


    /**
     * Holds the location of the attribute named by A_TEXCOORD.
     */
    var aVertexHandle: Int = GLES20.glGetAttribLocation(program, A_TEXCOORD)
    var aPositionHandle: Int = GLES20.glGetAttribLocation(program, A_POSITION)

    fun setUniforms(
        matrix: FloatArray,
        progress: Float,
        isSmooth: Boolean,
        isStyle: Boolean,
        brightness: Float,
        contrast: Float,
        saturation: Float,
        temp: Float,
        tone: Float,
        textureId: Int,
        blendTextureId: Int,
        blendTextureLightId: Int
    ) {
        // Uploads one 4x4 matrix starting at offset 0, so matrix needs at least 16 floats. GLES
        // 2.0 requires the transpose argument to be false.
        GLES20.glUniformMatrix4fv(uMatrixHandle, 1, false, matrix, 0)

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, blendTextureId)

        GLES20.glActiveTexture(GLES20.GL_TEXTURE2)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, blendTextureLightId)


        GLES20.glUniform1i(uTextureHandle, 0)
        GLES20.glUniform1i(uTextureLayerHandle, 1)
        GLES20.glUniform1i(uTextureLightHandle, 2)

        GLES20.glUniform1f(uProgressHandle, progress)
        // Circle, record, front and capture are fixed at 0 in this program. Only smooth and style
        // follow the caller.
        GLES20.glUniform1f(uCircleHandle, 0f)
        GLES20.glUniform1i(uSmoothHandle, if (isSmooth) 1 else 0)
        GLES20.glUniform1i(uStyleHandle, if (isStyle) 1 else 0)
        GLES20.glUniform1f(uRecordHandle, 0f)
        GLES20.glUniform1f(uFrontHandle, 0f)
        GLES20.glUniform1f(uCaptureHandle, 0f)
        // The adjustment values are passed through with no clamping or scaling here.
        GLES20.glUniform1f(uBrightnessHandle, brightness)
        GLES20.glUniform1f(uContrastHandle, contrast)
        GLES20.glUniform1f(uSaturationHandle, saturation)
        GLES20.glUniform1f(uTempHandle, temp)
        GLES20.glUniform1f(uToneHandle, tone)
    }


}
