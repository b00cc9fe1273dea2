package com.pelnovia.vintagecam.pcamera.gl.capture.video.gles

import android.content.Context
import android.opengl.GLES11Ext
import android.opengl.GLES20

import com.pelnovia.vintagecam.pcamera.R
import com.pelnovia.vintagecam.pcamera.models.StyleModel
import com.pelnovia.vintagecam.pcamera.utils.AppPreferences
import com.pelnovia.vintagecam.pcamera.utils.TextureLoader
import com.pelnovia.vintagecam.pcamera.utils.generate.StyleGenerate
import com.pelnovia.vintagecam.pcamera.utils.helper.ShaderHelper
import com.pelnovia.vintagecam.pcamera.utils.reader.RawReader

import java.nio.FloatBuffer

/**
 * Draws the camera's external OES texture into the video with the filter resFilter and the style
 * at styleIndex of StyleGenerate.getListStyle, as the preview draws them. Build it, draw with it
 * and release it with the encoder's EGL context current.
 */
class Texture2dProgram(context: Context, resFilter: Int, styleIndex: Int) {

    private val style: StyleModel = StyleGenerate.getListStyle(context)[styleIndex]

    /**
     * Any style except the normal one (camera_fragment_glitch) turns on the style pass, as in the
     * preview.
     */
    private val isStyle: Boolean = style.styleRes != R.raw.camera_fragment_glitch

    /**
     * Picks the per-ratio entry of the style's layer and light lists. Unknown values fall back to
     * 3:4, like CameraRenderer.
     */
    private val ratioIndex: Int = when (AppPreferences.ratioImage) {
        "RATIO_1_1" -> 0
        "RATIO_3_4" -> 1
        "RATIO_9_16" -> 2
        else -> 1
    }

    private var program: Int = ShaderHelper.createProgram(
        RawReader.readTextFileFromRes(context, R.raw.video_vertex_shader),
        RawReader.readFragment(context, R.raw.camera_fragment_base, resFilter, style.styleRes, R.raw.camera_fragment_main)
    )

    private val uMatrixHandle: Int = GLES20.glGetUniformLocation(program, U_MATRIX)
    private val uTexMatrixHandle: Int = GLES20.glGetUniformLocation(program, U_TEX_MATRIX)
    private val uTextureHandle: Int = GLES20.glGetUniformLocation(program, U_TEXTURE)
    private val uTextureLayerHandle: Int = GLES20.glGetUniformLocation(program, U_TEXTURE_LAYER)
    private val uTextureLightHandle: Int = GLES20.glGetUniformLocation(program, U_TEXTURE_LIGHT)
    private val uProgressHandle: Int = GLES20.glGetUniformLocation(program, U_PROGRESS)
    private val uCircleHandle: Int = GLES20.glGetUniformLocation(program, U_CIRCLE)
    private val uSmoothHandle: Int = GLES20.glGetUniformLocation(program, U_SMOOTH)
    private val uStyleHandle: Int = GLES20.glGetUniformLocation(program, U_STYLE)
    private val uRecordHandle: Int = GLES20.glGetUniformLocation(program, U_RECORD)
    private val uCaptureHandle: Int = GLES20.glGetUniformLocation(program, U_CAPTURE)
    private val uFrontHandle: Int = GLES20.glGetUniformLocation(program, U_FRONT)

    private val aPositionHandle: Int = GLES20.glGetAttribLocation(program, A_POSITION)
    private val aTexCoordHandle: Int = GLES20.glGetAttribLocation(program, A_TEXCOORD)

    private val textureLayerIds: IntArray = TextureLoader.loadTextures(context, style.listStyleLayerRes[ratioIndex])
    private val textureLightIds: IntArray = TextureLoader.loadTextures(context, style.listStyleLightRes[ratioIndex])

    /**
     * Layer textures advance by one per drawn frame and wrap, animating the style overlay.
     */
    private var indexTextureLayer = 0

    /**
     * Creates an external OES texture with the parameters the preview uses for the camera.
     */
    fun createTextureObject(): Int {
        val textures = IntArray(1)
        GLES20.glGenTextures(1, textures, 0)
        GlUtil.checkGlError("glGenTextures")
        val textureId = textures[0]
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        GlUtil.checkGlError("glTexParameteri")
        return textureId
    }

    /**
     * Draws vertexCount vertices from firstVertex as a triangle strip, sampling textureId through
     * texMatrix. Strides are in bytes; texture coordinates have two components.
     */
    fun draw(
        mvpMatrix: FloatArray,
        vertexBuffer: FloatBuffer,
        firstVertex: Int,
        vertexCount: Int,
        coordsPerVertex: Int,
        vertexStride: Int,
        texMatrix: FloatArray,
        texBuffer: FloatBuffer,
        textureId: Int,
        texStride: Int,
        progress: Float
    ) {
        GLES20.glUseProgram(program)

        GLES20.glUniformMatrix4fv(uMatrixHandle, 1, false, mvpMatrix, 0)
        GLES20.glUniformMatrix4fv(uTexMatrixHandle, 1, false, texMatrix, 0)

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureLayerIds[indexTextureLayer])

        GLES20.glActiveTexture(GLES20.GL_TEXTURE2)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureLightIds[0])

        // Sampler values are unit indices and must match the glActiveTexture units above: 0, 1, 2.
        GLES20.glUniform1i(uTextureHandle, 0)
        GLES20.glUniform1i(uTextureLayerHandle, 1)
        GLES20.glUniform1i(uTextureLightHandle, 2)

        GLES20.glUniform1f(uProgressHandle, progress)
        // The encoder has no circle, capture or front flag, so those stay 0; record is always on.
        GLES20.glUniform1f(uCircleHandle, 0f)
        GLES20.glUniform1i(uSmoothHandle, if (AppPreferences.isSmoothSkin) 1 else 0)
        GLES20.glUniform1i(uStyleHandle, if (isStyle) 1 else 0)
        GLES20.glUniform1f(uCaptureHandle, 0f)
        GLES20.glUniform1f(uRecordHandle, 1f)
        GLES20.glUniform1f(uFrontHandle, 0f)

        GLES20.glEnableVertexAttribArray(aPositionHandle)
        GLES20.glVertexAttribPointer(aPositionHandle, coordsPerVertex, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer)
        GLES20.glEnableVertexAttribArray(aTexCoordHandle)
        GLES20.glVertexAttribPointer(aTexCoordHandle, 2, GLES20.GL_FLOAT, false, texStride, texBuffer)

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, firstVertex, vertexCount)

        GLES20.glDisableVertexAttribArray(aPositionHandle)
        GLES20.glDisableVertexAttribArray(aTexCoordHandle)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0)
        GLES20.glUseProgram(0)

        indexTextureLayer++
        if (indexTextureLayer >= textureLayerIds.size) {
            indexTextureLayer = 0
        }
    }

    /**
     * Deletes the program and the style textures. The texture from createTextureObject belongs to
     * the caller.
     */
    fun release() {
        GLES20.glDeleteProgram(program)
        program = -1
        GLES20.glDeleteTextures(textureLayerIds.size, textureLayerIds, 0)
        GLES20.glDeleteTextures(textureLightIds.size, textureLightIds, 0)
    }

    companion object {
        /**
         * These must equal the names in the shader sources; a missing name gives -1 and the
         * uniform is silently dropped.
         */
        private const val U_MATRIX = "u_Matrix"
        private const val U_TEX_MATRIX = "u_TexMatrix"
        private const val U_TEXTURE = "u_Texture"
        private const val U_TEXTURE_LAYER = "u_TextureBlend"
        private const val U_TEXTURE_LIGHT = "u_TextureLight"
        private const val U_PROGRESS = "u_Progress"
        private const val U_CIRCLE = "u_Circle"
        private const val U_SMOOTH = "u_Smooth"
        private const val U_STYLE = "u_Style"
        private const val U_RECORD = "u_Record"
        private const val U_CAPTURE = "u_Capture"
        private const val U_FRONT = "u_Front"
        private const val A_POSITION = "a_Position"
        private const val A_TEXCOORD = "a_TexCoord"
    }
}
