package com.pelnovia.vintagecam.pcamera.gl.capture.video.gles

import android.opengl.GLES20
import android.opengl.Matrix

object GlUtil {

    /**
     * The 4x4 identity matrix. Callers pass it to GL and must not change it.
     */
    val IDENTITY_MATRIX: FloatArray = FloatArray(16).also { Matrix.setIdentityM(it, 0) }

    /**
     * Throws when GL has recorded an error since the last check.
     */
    fun checkGlError(operation: String) {
        val error = GLES20.glGetError()
        if (error != GLES20.GL_NO_ERROR) {
            throw RuntimeException("$operation: glError 0x${Integer.toHexString(error)}")
        }
    }
}
