package com.pelnovia.vintagecam.pcamera.gl.programs

import android.content.Context
import android.opengl.GLES20

class StickerSpriteProgram(context: Context, resVertex: Int, resFragment: Int) : SpriteShaderProgram(context, resVertex, resFragment) {
    /**
     * These initializers run after the superclass init, so the program is already linked. The GL
     * context must be current.
     */
    private val uMatrixHandle: Int = GLES20.glGetUniformLocation(program, U_MATRIX)
    private val uTextureHandle: Int = GLES20.glGetUniformLocation(program, U_TEXTURE_UNIT)
    private val uExportHandle: Int = GLES20.glGetUniformLocation(program, U_EXPORT)
    private val uSizeHandle: Int = GLES20.glGetUniformLocation(program, U_SIZE)
    val aPositionHandle: Int = GLES20.glGetAttribLocation(program, A_POSITION)
    val aSizeHandle: Int = GLES20.glGetAttribLocation(program, A_SIZE)

    /**
     * Call useProgram first, because glUniform calls apply to the current program.
     */
    fun setUniforms(matrix: FloatArray, textureId: Int, isExport: Boolean = false) {
        // Pass in the combined matrix.
        GLES20.glUniformMatrix4fv(uMatrixHandle, 1, false, matrix, 0)

        // Set the active texture unit to texture unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)

        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)

        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
        GLES20.glUniform1i(uTextureHandle, 0)

        // The flag is sent as 1 or 0 through an int uniform.
        GLES20.glUniform1i(uExportHandle, if (isExport) 1 else 0)
    }

}
