/*
 * Draws the bitmap held by an ImageSurfaceView as a flat, aspect-correct quad through an
 * EditImageProgram that mixes the image texture with a style's layer and light textures plus
 * brightness, contrast, saturation, temp and tone uniforms. onSurfaceCreated uploads every texture
 * and builds the programs, onSurfaceChanged sets the viewport, the perspective projection and the
 * quad's horizontal extent, and onDrawFrame builds the view matrix and draws. Assigning
 * styleModel, resFilter or isOriginImage deletes and rebuilds GL objects, so those setters must
 * run on the GL thread after the surface exists. isOriginImage switches drawing to blank textures,
 * the origin* adjustment values and a fixed shader pair.
 */
package com.pelnovia.vintagecam.pcamera.gl.renderer

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.GLUtils
import android.opengl.Matrix
import android.util.Log
import com.pelnovia.vintagecam.pcamera.R
import com.pelnovia.vintagecam.pcamera.gl.objects.EditImageObject
import com.pelnovia.vintagecam.pcamera.gl.objects.StickerSpriteObject
import com.pelnovia.vintagecam.pcamera.gl.programs.EditImageProgram
import com.pelnovia.vintagecam.pcamera.gl.programs.StickerSpriteProgram
import com.pelnovia.vintagecam.pcamera.gl.surface.ImageSurfaceView
import com.pelnovia.vintagecam.pcamera.models.StickerModel
import com.pelnovia.vintagecam.pcamera.models.StyleModel
import com.pelnovia.vintagecam.pcamera.utils.AppPreferences
import com.pelnovia.vintagecam.pcamera.utils.TextureLoader
import com.pelnovia.vintagecam.pcamera.utils.generate.StickerGenerate
import com.pelnovia.vintagecam.pcamera.utils.generate.StyleGenerate
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlin.random.Random

class ImageRenderer(private val imageSurface: ImageSurfaceView) : GLSurfaceView.Renderer {

    private lateinit var imageObject: EditImageObject
    /**
     * Single-element array filled by loadTextureFromBitmap; element 0 stays 0 if glGenTextures
     * fails, and that 0 is still passed to setUniforms.
     */
    private lateinit var textureImageIds: IntArray
    /**
     * Only element 0 is sampled by renderImage, though loadTextures may return more.
     */
    private lateinit var textureLayerIds: IntArray
    private lateinit var textureLightIds: IntArray
    private lateinit var imageProgram: EditImageProgram
    //sticker
    private lateinit var stickerProgram: StickerSpriteProgram
    /**
     * Found by matching the style's first sticker resource in STICKER_CAT_EDIT; first throws
     * NoSuchElementException when nothing matches.
     */
    var stickerModel: StickerModel? = null
    private lateinit var stickerObject: StickerSpriteObject
    /**
     * 0 means no sticker texture is loaded.
     */
    private var stickerTexture = 0

    private var screenWidth: Int = 0
    private var screenHeight: Int = 0

    private val projectionMatrix = FloatArray(16)
    private val viewMatrix = FloatArray(16)

    var styleModel: StyleModel = StyleGenerate.getStyleDefault(imageSurface.context)
        set(value) {
            field = value
            // Index 1 is read, so the style must list at least two layer and two light resources.
            // The textures and program are rebuilt, and the old ones deleted, so a current GL
            // context is needed when this is assigned.
            if (::textureLayerIds.isInitialized) GLES20.glDeleteTextures(textureLayerIds.size, textureLayerIds, 0)
            if (::textureLightIds.isInitialized) GLES20.glDeleteTextures(textureLightIds.size, textureLightIds, 0)
            if (::imageProgram.isInitialized) GLES20.glDeleteProgram(imageProgram.program)
            // When stickerTexture is 0 this deletes name 0, which GL ignores.
            GLES20.glDeleteTextures(1, intArrayOf(stickerTexture), 0)
            // Reads styleModel after the field was already replaced above, so these are the new
            // style's resources.
            textureLayerIds = TextureLoader.loadTextures(imageSurface.context, styleModel.listStyleLayerRes[1])
            textureLightIds = TextureLoader.loadTextures(imageSurface.context, styleModel.listStyleLightRes[1])
            imageProgram = EditImageProgram(
                imageSurface.context,
                R.raw.edit_image_vertex_shader,  resFilter, styleModel.styleRes
            )
            if (value.listStickerRes.isNotEmpty()) {
                // Assigned before the texture load, so a throw from first leaves stickerTexture
                // pointing at an already-deleted texture.
                stickerModel = StickerGenerate.STICKER_CAT_EDIT.first { sticker -> sticker.resSticker == value.listStickerRes[0]}
                stickerTexture = TextureLoader.loadTextures(imageSurface.context, value.listStickerRes[0])[0]
            } else {
                stickerTexture = 0
                stickerModel = null
            }
        }

    /**
     * The setter keeps the current style's second shader resource but does not check
     * isOriginImage, so it replaces the origin program too.
     */
    var resFilter: Int = R.raw.camera_fragment_filter
        set(value) {
            field = value
            if (::imageProgram.isInitialized) GLES20.glDeleteProgram(imageProgram.program)
            imageProgram = EditImageProgram(
                imageSurface.context,
                R.raw.edit_image_vertex_shader, value,
                styleModel.styleRes
            )
        }
    var isRendererImage = false

    /**
     * Ratio of the new surface width to the previous one, updated only while isRendererImage is
     * true; e.g. 1080 to 540 gives 0.5.
     */
    private var scaleSize: Float = 1.0f
    /**
     * These five values feed the shader when isOriginImage is false; the origin* set below is used
     * when it is true.
     */
    var brightness: Float = 0f
    var contrast: Float = 1f
    var saturation: Float = 1f
    var temp: Float = 1f
    var tone: Float = 1f

    var originBrightness: Float = 0f
    var originContrast: Float = 1f
    var originSaturation: Float = 1f
    var originTemp: Float = 1f
    var originTone: Float = 1f

    // Loaded in onSurfaceCreated, where a GL context is current.
    var originLayerTextureId: Int = 0
    var originLightTextureId: Int = 0

    /**
     * Both branches delete the previous program first so switching back and forth does not leak GL
     * programs.
     */
    var isOriginImage: Boolean = false
        set(value) {
            field = value
            if (::imageProgram.isInitialized) GLES20.glDeleteProgram(imageProgram.program)
            imageProgram = if (value) {
                EditImageProgram(
                    imageSurface.context,
                    R.raw.edit_image_vertex_shader,
                    R.raw.camera_fragment_filter,
                    R.raw.camera_fragment_glitch
                )
            } else {
                EditImageProgram(
                    imageSurface.context,
                    R.raw.edit_image_vertex_shader, resFilter,
                    styleModel.styleRes
                )
            }
        }

    /**
     * Matrix.setLookAtM(float[] rm, int rmOffset,
     *      float eyeX, float eyeY, float eyeZ,
     *      float lookX, float lookY, float lookZ,
     *      float upX, float upY, float upZ)
     * rm: mảng chứa kết quả
     * rmOffset: vị trí để bắt đầu lưu kết quả của ma trận
     * eyeX, eyeY, eyeZ: Điểm trong không gian sẽ đặt máy ảo( z trục hướnh ra khỏi màn hình)
     * lookX, lookY, lookZ: Điểm trong không gian mà máy ảo nhìn vào
     * upX, upY, upZ: Véc tơ có hướng lên trên
     */
    override fun onDrawFrame(gl: GL10) {
        // Places the eye on the negative z axis at distance 1, looking at the origin with +y up.
        Matrix.setLookAtM(viewMatrix, 0, 0f, 0f, eyeZ, 0f, 0f, 0f, 0f, 1f, 0f)
        renderImage(gl)
    }

    private fun renderImage(gl: GL10?) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

        val matrix = FloatArray(16)
        Matrix.setIdentityM(matrix, 0)

        // Scales the unit quad to the surface aspect and flattens z; when isRendererImage is true
        // y is negated, flipping the image vertically.
        if (!isRendererImage) {
            Matrix.scaleM(matrix, 0, MAX_COORD_X, MAX_COORD_Y, 0f)
        } else {
            Matrix.scaleM(matrix, 0, MAX_COORD_X, -MAX_COORD_Y, 0f)
        }
        val tempMatrix = FloatArray(16)

        Matrix.multiplyMM(tempMatrix, 0, viewMatrix, 0, matrix, 0)
        // The clone is needed because multiplyMM gives undefined results when the output array
        // overlaps an input.
        Matrix.multiplyMM(tempMatrix, 0, projectionMatrix, 0, tempMatrix.clone(), 0)
        imageProgram.useProgram()
        // Origin mode draws the same image with blank layer and light textures and the origin
        // adjustment values.
        if (isOriginImage) {
            imageProgram.setUniforms(
                tempMatrix,
                Random.nextInt(3000, 10000)/1000f,
                AppPreferences.isSmoothSkin,
                true,
                originBrightness,
                originContrast,
                originSaturation,
                originTemp,
                originTone,
                textureImageIds[0],
                originLayerTextureId,
                originLightTextureId
            )
        } else {
            imageProgram.setUniforms(
                tempMatrix,
                Random.nextInt(3000, 10000)/1000f,
                AppPreferences.isSmoothSkin,
                true,
                brightness,
                contrast,
                saturation,
                temp,
                tone,
                textureImageIds[0],
                textureLayerIds[0],
                textureLightIds[0]
            )
        }
        imageObject.bindData(imageProgram)
        imageObject.draw()
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        if (isRendererImage) {
            // screenWidth still holds the previous width here, so it must be read before being
            // overwritten below.
            scaleSize = width.toFloat() / screenWidth
        }
        screenWidth = width
        screenHeight = height
        Log.e("POINT_EDIT_SIZE", "W: $screenWidth $screenHeight")
        GLES20.glViewport(0, 0, screenWidth, screenHeight)
        // Near plane is MAX_COORD_Y (1) and far is 100; the aspect ratio matches the viewport just
        // set.
        Matrix.perspectiveM(
            projectionMatrix,
            0,
            fovY,
            (screenWidth.toFloat() / screenHeight),
            MAX_COORD_Y,
            100f
        )
        // Makes the quad span the full width for the current aspect, e.g. 1080x1920 gives 0.5625.
        // It is a companion field, so every instance shares the last value written.
        MAX_COORD_X = (screenWidth.toFloat() / screenHeight) * MAX_COORD_Y
    }

    /**
     * Each lateinit field read by renderImage is set here, so no frame may be drawn before this
     * runs.
     */
    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        loadTextureFromBitmap(imageSurface.bitmap)
        // Both origin textures load the same blank image.
        originLayerTextureId = TextureLoader.loadTexture(imageSurface.context, "style/blank/img_blank_layer.png")
        originLightTextureId = TextureLoader.loadTexture(imageSurface.context, "style/blank/img_blank_layer.png")
        textureLayerIds = TextureLoader.loadTextures(imageSurface.context, styleModel.listStyleLayerRes[1])
        textureLightIds = TextureLoader.loadTextures(imageSurface.context, styleModel.listStyleLightRes[1])

        imageProgram = EditImageProgram(
            imageSurface.context,
            R.raw.edit_image_vertex_shader,  resFilter, styleModel.styleRes
        )
        imageObject = EditImageObject()

        loadSticker()
    }
    
    private fun loadSticker() {
        // Builds the sticker program and object separately from the image program, with their own
        // shaders.
        stickerProgram = StickerSpriteProgram(
            imageSurface.context,
            R.raw.sticker_sprite_vertex_shader,  R.raw.sticker_sprite_fragment_shader
        )
        stickerObject = StickerSpriteObject(3)
        stickerTexture = if (styleModel.listStickerRes.isNotEmpty()) {
            // Logs the previous stickerTexture value, since the assignment happens after this
            // expression.
            Log.e("DRAW_CAPTURE", "$stickerTexture ${styleModel.listStickerRes[0]}")
            TextureLoader.loadTextures(imageSurface.context, styleModel.listStickerRes[0])[0]
        } else 0
    }

    private fun drawSticker() {
        val matrix = FloatArray(16)
        Matrix.setIdentityM(matrix, 0)
        // The y flip is the opposite of renderImage's, so the sticker is flipped relative to the
        // image in both modes.
        if (!isRendererImage) {
            Matrix.scaleM(matrix, 0, MAX_COORD_X, -MAX_COORD_Y, 0f)
        } else {
            Matrix.scaleM(matrix, 0, MAX_COORD_X, MAX_COORD_Y, 0f)
        }

        val tempMatrix = FloatArray(16)

        Matrix.multiplyMM(tempMatrix, 0, viewMatrix, 0, matrix, 0)
        Matrix.multiplyMM(tempMatrix, 0, projectionMatrix, 0, tempMatrix.clone(), 0)

        // Alpha blending lets transparent sticker pixels show the image underneath; it is disabled
        // again after drawing so the image pass is not blended.
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)

        stickerProgram.useProgram()
        stickerProgram.setUniforms(
            tempMatrix,
            stickerTexture,
            isRendererImage
        )

        Log.e("DRAW_CAPTURE", "point size: $stickerObject")
        stickerObject.bindData(stickerProgram)
        stickerObject.draw()
        GLES20.glDisable(GLES20.GL_BLEND)
    }

    /**
     * Uploads the bitmap as a mipmapped 2D texture into a freshly generated texture name.
     */
    private fun loadTextureFromBitmap(bitmap: Bitmap) {
        textureImageIds = IntArray(1)
        GLES20.glGenTextures(1, textureImageIds, 0)

        if (textureImageIds[0] == 0) return

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureImageIds[0])

        //Set the filtering mode
        GLES20.glTexParameteri(
            GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_MIN_FILTER,
            GLES20.GL_LINEAR_MIPMAP_LINEAR
        )
        GLES20.glTexParameteri(
            GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_MAG_FILTER,
            GLES20.GL_LINEAR
        )

        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D)
        // Unbinds so later texture calls cannot modify this texture by accident.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        Log.e("CAPTURE_IMAGE", "${textureImageIds[0]}")
    }

    /**
     * Shared by all renderer instances; fovY is negative and is passed to perspectiveM as is.
     */
    companion object {
        private var eyeZ: Float = -1f
        const val MAX_COORD_Y: Float = 1f
        var MAX_COORD_X: Float = 1f
        var fovY: Float = -90f
    }
}
