/*
 * Renders the live camera preview through a filter-and-style shader, draws animated sticker
 * sprites at detected face positions, and feeds each frame to a video encoder while recording. In
 * capture mode it draws a still bitmap with the sticker and a watermark sprite instead.
 * onSurfaceCreated builds the textures, SurfaceTexture and programs, and onSurfaceChanged sets the
 * projection and reconfigures the camera preview. onFrameAvailable counts new camera frames and
 * requests a render, and each onDrawFrame consumes one of them. The styleModel, sticker and
 * bitmapCapture setters make GL calls, so they need the renderer's GL context to be current on the
 * calling thread.
 */
package com.pelnovia.vintagecam.pcamera.gl.renderer

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.net.Uri
import android.opengl.EGL14
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.GLUtils
import android.opengl.Matrix
import android.util.Log

import com.pelnovia.vintagecam.pcamera.R
import com.pelnovia.vintagecam.pcamera.gl.capture.video.TextureMovieEncoder
import com.pelnovia.vintagecam.pcamera.gl.entities.Point
import com.pelnovia.vintagecam.pcamera.gl.entities.StickerPosition
import com.pelnovia.vintagecam.pcamera.gl.objects.CameraObject
import com.pelnovia.vintagecam.pcamera.gl.objects.ImageObject
import com.pelnovia.vintagecam.pcamera.gl.objects.StickerSpriteObject
import com.pelnovia.vintagecam.pcamera.gl.programs.CameraProgram
import com.pelnovia.vintagecam.pcamera.gl.programs.ImageProgram
import com.pelnovia.vintagecam.pcamera.gl.programs.StickerSpriteProgram
import com.pelnovia.vintagecam.pcamera.gl.surface.CameraView
import com.pelnovia.vintagecam.pcamera.models.StickerModel
import com.pelnovia.vintagecam.pcamera.models.StyleModel
import com.pelnovia.vintagecam.pcamera.utils.AppPreferences
import com.pelnovia.vintagecam.pcamera.utils.TextureLoader
import com.pelnovia.vintagecam.pcamera.utils.generate.StyleGenerate
import com.pelnovia.vintagecam.pcamera.utils.reader.AssetReader

import java.io.File

import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

import kotlin.random.Random

/**
 * The same object is both the GL renderer and the SurfaceTexture listener, so a new camera frame
 * can request its own render directly.
 */
class CameraRenderer(private val cameraView: CameraView) : GLSurfaceView.Renderer,
    SurfaceTexture.OnFrameAvailableListener {

    companion object {
        const val MAX_COORD_Y = 1f
        var fovY = -90f
        /**
         * Half-width of the drawable area in the same units as MAX_COORD_Y. onSurfaceChanged
         * recomputes it from the aspect ratio: a 1080x1920 surface gives 0.5625. Because it lives
         * in the companion, every renderer instance shares it.
         */
        var MAX_COORD_X = 1f
        /**
         * Eye z used in setLookAtM on every frame: the eye sits at (0,0,-1) and looks at the
         * origin with +Y as up.
         */
        private var eyeZ = -1f
    }

    private var bitmapCaptureTextureLoaded = false
    private var cameraObject: CameraObject? = null
    private var cameraProgram: CameraProgram? = null
    /**
     * The filter, style and fragment resources that built cameraProgram; loadCameraData compares
     * this key to decide whether to rebuild.
     */
    private var cameraProgramKey: List<Int>? = null
    private var imageObject: ImageObject? = null
    private var imageProgram: ImageProgram? = null
    /**
     * Frame index into stickerTextures. drawSticker advances it once per draw and wraps it to 0.
     */
    private var indexStickerSprite = 0
    /**
     * Frame index into textureLayerIds. Each preview draw advances it, and a style change resets
     * it so it stays within the new array.
     */
    private var indexTextureLayer = 0
    /**
     * detectFaces sets this, and the end of every renderCameraData clears it.
     */
    var isCalculateFace = false
    var isCapture = false
    var isCircleMode = false
    var isDetectFace = false
    var isLockCamera = false
    var isLowScreen: Boolean = false
    /**
     * The requested recording state. recordingStatus tracks what the encoder has actually been
     * told.
     */
    private var isRecordingEnabled = false
    private var isRenderFrame = false
    private var isStyle = false
    /**
     * Camera frames signalled but not yet latched with updateTexImage. Both the frame callback and
     * the GL thread change it under this object's lock.
     */
    private var frameAvailableCount = 0
    private var screenHeight = 0
    private var screenWidth = 0
    private lateinit var stickerObject: StickerSpriteObject
    private lateinit var stickerProgram: StickerSpriteProgram
    private lateinit var stickerTextures: IntArray
    private var surfaceTexture: SurfaceTexture? = null
    private var textureIds: IntArray? = null
    private var textureImageIds: IntArray? = null
    private var textureLayerIds: IntArray? = null
    private var textureLightIds: IntArray? = null
    private var textureWaterMarkId: IntArray? = null
    private var waterMarkObject: StickerSpriteObject? = null
    private var waterMarkProgram: StickerSpriteProgram? = null

    var ratioIndexLayer: Int = 0

    /**
     * Maps the saved ratio to an index into the style's per-ratio resource lists; any unknown
     * value falls back to 1, the same as RATIO_3_4.
     */
    init {
        ratioIndexLayer = when (AppPreferences.ratioImage) {
            "RATIO_1_1" -> 0
            "RATIO_3_4" -> 1
            "RATIO_9_16" -> 2
            else -> 1
        }
    }

    /**
     * Setting a filter clears isStyle until styleModel is assigned again. While recording, the
     * encoder receives the same filter.
     */
    var resFilter: Int = R.raw.camera_fragment_filter
        set(value) {
            isStyle = false
            field = value
            if (isRecordingEnabled) {
                videoEncoder.updateFilter(value)
            }
        }

    var styleModel: StyleModel = cameraView.styleModel
        set(value) {
            // The style flag is on for every style except the glitch shader.
            isStyle = value.styleRes != R.raw.camera_fragment_glitch
            field = value
            // The previous style's textures are deleted before the new ones are loaded.
            textureLayerIds?.let { GLES20.glDeleteTextures(it.size, it, 0) }
            textureLightIds?.let { GLES20.glDeleteTextures(it.size, it, 0) }
            textureLayerIds = TextureLoader.loadTextures(cameraView.context, field.listStyleLayerRes[ratioIndexLayer])
            indexTextureLayer = 0
            textureLightIds = TextureLoader.loadTextures(cameraView.context, field.listStyleLightRes[ratioIndexLayer])
            if (isRecordingEnabled) {
                // The encoder gets the style's position in StyleGenerate's list; indexOfFirst
                // yields -1 when no entry has the same styleRes.
                videoEncoder.updateStyle(
                    StyleGenerate.getListStyle(cameraView.context).indexOfFirst { it.styleRes == value.styleRes }
                )
            }
            Log.e("CHANGE_RATIO", ratioIndexLayer.toString())
        }

    private val projectionMatrix = FloatArray(16)
    private val viewMatrix = FloatArray(16)
    /**
     * Values: -1 before the first onSurfaceCreated, 0 encoder idle, 1 encoder running, 2 encoder
     * was already recording when a new context was created and must be handed that context.
     */
    private var recordingStatus = -1
    private var videoEncoder = TextureMovieEncoder(cameraView.context)
    private var fileName: String = ""
    /**
     * Start time for the animation clock: each draw passes the elapsed seconds since construction
     * to the shader and the encoder.
     */
    private var progressGlitch = System.currentTimeMillis()

    /**
     * A null sticker keeps the old textures and index but stores null, which stops sticker
     * drawing. A non-null one restarts its animation at frame 0.
     */
    var sticker: StickerModel? = null
        set(value) {
            if (value != null) {
                Log.e("CHANGE_STICKER", value.resSticker)
                indexStickerSprite = 0
                stickerTextures = TextureLoader.loadTextures(cameraView.context, value.resSticker)
                if (isRecordingEnabled) {
                    videoEncoder.updateSticker(value.resSticker)
                }
            }
            field = value
        }

    var bitmapCapture: Bitmap? = null
        set(value) {
            field = value
            // The bitmap is uploaded as soon as it is assigned, so only non-null values may be
            // assigned.
            loadTextureFromBitmap(value!!)
        }

    override fun onDrawFrame(gl: GL10?) {
        // The view matrix is rebuilt every frame before drawing so that eyeZ always applies.
        Matrix.setLookAtM(viewMatrix, 0, 0f, 0f, eyeZ, 0f, 0f, 0f, 0f, 1f, 0f)
        renderCameraData(gl)
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        this.screenWidth = width
        this.screenHeight = height
        GLES20.glViewport(0, 0, screenWidth, screenHeight)
        // The aspect is width over height, with near and far planes at 1 and 100.
        Matrix.perspectiveM(projectionMatrix, 0, fovY, screenWidth.toFloat() / screenHeight, 1f, 100f)
        // Example: a 1080x1920 surface gives 1080/1920 * 1 = 0.5625.
        MAX_COORD_X = screenWidth.toFloat() / screenHeight * MAX_COORD_Y
        // The watermark position depends on screenWidth and MAX_COORD_X, so it is rebuilt after
        // every size change.
        loadWaterMark()
        Log.e("RENDERER_CREATE", "Surface $screenWidth $screenHeight")
        // Only the preview mode reconfigures the camera. isLockCamera stays true while the preview
        // is stopped and restarted.
        if (!isCapture) {
            isLockCamera = true
            cameraView.camera.stopPreview()
            val params = cameraView.camera.parameters
            val supportedPreviewSizes = params.supportedPreviewSizes
            if (supportedPreviewSizes.size > 0) {
                // Find the preview size whose aspect ratio matches the surface
                var i = 0
                while (i < supportedPreviewSizes.size) {
                    val ratio = supportedPreviewSizes[i].width.toFloat() / supportedPreviewSizes[i].height
                    // Ratios are compared after truncating to two decimals, with preview
                    // width/height on one side and surface height/width on the other. Example: a
                    // 1080x1920 surface gives 177, and a 1920x1080 preview gives 1.777 -> 177,
                    // which matches.
                    if ((ratio * 100).toInt() == (screenHeight.toFloat() / screenWidth * 100).toInt()) {
                        break
                    }
                    i++
                }
                Log.e("PREVIEW_SIZE", "Surface 2 $screenWidth $screenHeight")
                val previewWidth: Int
                val previewHeight: Int
                // When no size matches, the surface's own dimensions are used.
                if (i == supportedPreviewSizes.size) {
                    previewWidth = screenWidth
                    previewHeight = screenHeight
                } else {
                    // The matched size is stored with its width and height swapped, then swapped
                    // back in setPreviewSize. The camera therefore gets the listed size unchanged.
                    previewWidth = supportedPreviewSizes[i].height
                    previewHeight = supportedPreviewSizes[i].width
                }
                Log.e("PREVIEW_SIZE", "Surface 3 $screenWidth $screenHeight")
                Log.e("PREVIEW_SIZE", "$i $previewHeight $previewWidth")
                // Without a match this passes (screenHeight, screenWidth), for example (1920,
                // 1080).
                params.setPreviewSize(previewHeight, previewWidth)
            }
            // Applying parameters can throw; the error is only printed, and the preview restarts
            // with whatever settings the camera kept.
            try {
                cameraView.camera.parameters = params
            } catch (e: Exception) {
                e.printStackTrace()
            }
            cameraView.camera.startPreview()
            // Face detection starts only when the camera reports that it can detect at least one
            // face.
            val maxNumDetectedFaces = cameraView.camera.parameters.maxNumDetectedFaces
            if (maxNumDetectedFaces > 0) {
                Log.e("CAMERA_PARAM", "face supported $maxNumDetectedFaces")
                cameraView.camera.startFaceDetection()
            }
            isLockCamera = false
        }
    }

    /**
     * Runs for every new EGL context. GL objects from an earlier context are gone, so every
     * texture and program is created again here.
     */
    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        Log.e("RENDERER_CREATE", "START")
        isRecordingEnabled = videoEncoder.isRecording
        // If the encoder kept recording across a context loss, status 2 makes the next draw hand
        // it the new shared context.
        recordingStatus = if (isRecordingEnabled) 2 else 0
        // Display metrics stand in for the surface size until onSurfaceChanged reports the real
        // size.
        val displayMetrics = cameraView.context.resources.displayMetrics
        screenWidth = displayMetrics.widthPixels
        screenHeight = displayMetrics.heightPixels
        // The external texture has to exist first, because the SurfaceTexture below is bound to
        // its id.
        initTextureIds()
        // Programs of an earlier context are gone with it.
        cameraProgram = null
        // The old layer and light ids belonged to the lost context, so they are replaced without
        // being deleted.
        textureLayerIds = TextureLoader.loadTextures(cameraView.context, styleModel.listStyleLayerRes[ratioIndexLayer])
        indexTextureLayer = 0
        textureLightIds = TextureLoader.loadTextures(cameraView.context, styleModel.listStyleLightRes[ratioIndexLayer])
        cameraObject = CameraObject()
        surfaceTexture = SurfaceTexture(textureIds!![0])
        surfaceTexture!!.setOnFrameAvailableListener(this)
        imageProgram = ImageProgram(cameraView.context, R.raw.image_vertex_shader, resFilter, styleModel.styleRes)
        imageObject = ImageObject()
        loadSticker()
        // Only the preview mode attaches the camera to the SurfaceTexture; any failure here is
        // silently ignored.
        if (!isCapture) {
            try {
                cameraView.camera.setDisplayOrientation(0)
                cameraView.camera.setPreviewTexture(surfaceTexture)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * SurfaceTexture may call this on a thread other than the GL thread, which is why the counter
     * is locked. In capture mode frames are ignored and no render is requested.
     */
    override fun onFrameAvailable(surfaceTexture: SurfaceTexture?) {
        Log.e("RENDERER_CREATE", "onFrameAvailable $frameAvailableCount capture: $isCapture")
        if (!isCapture) {
            // The GL thread takes frames off this counter under the same lock.
            synchronized(this) {
                frameAvailableCount++
            }
            cameraView.requestRender()
        }
    }

    /**
     * Rebuilds the camera program only when the filter, style or camera-facing fragment shader
     * changed. Example: switching cameraId from 0 to 1 changes fragmentRes, so the key differs and
     * the old program is deleted.
     */
    private fun loadCameraData() {
        val fragmentRes = if (cameraView.cameraId == 0) R.raw.camera_fragment_main else R.raw.camera_fragment_main_front
        val programKey = listOf(resFilter, styleModel.styleRes, fragmentRes)
        if (cameraProgram != null && programKey == cameraProgramKey) return
        cameraProgram?.let { GLES20.glDeleteProgram(it.program) }
        cameraProgramKey = programKey
        cameraProgram = CameraProgram(cameraView.context, R.raw.camera_vertex_shader, resFilter, styleModel.styleRes, fragmentRes)
    }

    private fun renderCameraData(gl: GL10?) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        if (!isCapture) {
            synchronized(this) {
                // One frame is latched per draw. If several arrived, later draws keep latching
                // until the count reaches zero.
                if (frameAvailableCount != 0) {
                    surfaceTexture!!.updateTexImage()
                    frameAvailableCount--
                }
            }
            // Recording state machine: status 0 with recording requested starts the encoder, and
            // status 2 passes it the current context. Both then move to 1. A stop request while at
            // 1 or 2 stops the encoder and returns to 0.
            if (isRecordingEnabled) {
                if (recordingStatus == 0) {
                    // This value is only logged; the encoder is sized to the screen, not to a
                    // supported video size. A camera without separate video sizes has no list.
                    val videoHeight = cameraView.camera.parameters.supportedVideoSizes?.get(0)?.height
                    Log.e("VIDEO_SIZE", "$videoHeight ${cameraView.camera.parameters.supportedVideoSizes?.get(0)?.width}")
                    // The encoder is sized to the surface and shares the current EGL context, so
                    // it can read the camera texture.
                    val encoderConfig = TextureMovieEncoder.EncoderConfig(
                        File(fileName), screenWidth, screenHeight, 8000000, EGL14.eglGetCurrentContext()
                    )
                    videoEncoder.startRecording(
                        encoderConfig,
                        resFilter,
                        StyleGenerate.getListStyle(cameraView.context).indexOfFirst { it.styleRes == styleModel.styleRes }
                    )
                    if (sticker != null) {
                        // A sticker chosen before recording started is passed on, so the video
                        // shows it from the first frame.
                        videoEncoder.updateSticker(sticker!!.resSticker)
                    }
                    recordingStatus = 1
                } else if (recordingStatus == 2) {
                    videoEncoder.updateSharedContext(
                        EGL14.eglGetCurrentContext(),
                        resFilter,
                        StyleGenerate.getListStyle(cameraView.context).indexOfFirst { it.styleRes == styleModel.styleRes }
                    )
                    recordingStatus = 1
                }
            } else {
                if (recordingStatus == 1 || recordingStatus == 2) {
                    // After stopping, a media-scan broadcast makes the finished file visible to
                    // other apps.
                    videoEncoder.stopRecording()
                    val uri = Uri.fromFile(File(fileName))
                    cameraView.context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
                    recordingStatus = 0
                }
            }

            val modelMatrix = FloatArray(16)
            Matrix.setIdentityM(modelMatrix, 0)
            Log.e("SURFACE_GL", "$screenWidth $screenHeight")
            // Front camera is mirrored horizontally
            if (cameraView.cameraId == 0) {
                // The z scale of 0 flattens the quad; x and y stretch it to the aspect ratio.
                Matrix.scaleM(modelMatrix, 0, MAX_COORD_X, MAX_COORD_Y, 0f)
            } else {
                Matrix.scaleM(modelMatrix, 0, -MAX_COORD_X, MAX_COORD_Y, 0f)
            }
            val mvpMatrix = FloatArray(16)
            Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0)
            // The result is projection * (view * model). The clone is needed because multiplyMM's
            // result must not overlap its inputs.
            Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvpMatrix.clone(), 0)
            // The program is rebuilt when the filter, style or camera id changed, so a change
            // applies on the next draw.
            loadCameraData()
            val currentTimeMillis = System.currentTimeMillis()
            Log.e("ONDRAW", "$resFilter ${(currentTimeMillis - progressGlitch) / 1000f} CIRCLE: $isCircleMode")
            cameraProgram!!.useProgram()
            // The layer texture cycles each frame, while the light texture always uses index 0.
            cameraProgram!!.setUniform(
                mvpMatrix,
                (currentTimeMillis - progressGlitch) / 1000f,
                isCircleMode,
                AppPreferences.isSmoothSkin,
                isStyle,
                isCapture,
                textureIds!![0],
                textureLayerIds!![indexTextureLayer],
                textureLightIds!![0]
            )
            cameraObject!!.bindData(cameraProgram!!)
            cameraObject!!.draw()
            // Stickers appear only after at least one detectFaces call and while a sticker is set.
            if (isDetectFace && sticker != null) {
                drawSticker()
            }
            // The time and texture id are set before frameAvailable, so the encoder's frame uses
            // the values of this draw.
            videoEncoder.setProgressTimeVideo((currentTimeMillis - progressGlitch) / 1000f)
            videoEncoder.setTextureId(textureIds!![0])
            videoEncoder.frameAvailable(surfaceTexture!!)
            // Example with 3 layer textures: successive draws use 0, 1, 2, 0, ...
            indexTextureLayer++
            if (indexTextureLayer >= textureLayerIds!!.size) {
                indexTextureLayer = 0
            }
        } else {
            // Capture mode draws the still bitmap: it latches no frame and does no recording work.
            drawImageCapture()
            if (!AppPreferences.isRemoveWaterMark) {
                drawWaterMark()
            }
        }
        isCalculateFace = false
    }

    /**
     * Draws the captured bitmap texture. The negative Y scale flips it vertically compared with
     * the preview quad.
     */
    private fun drawImageCapture() {
        Log.e("CAPTURE_IMAGE", "DRAW ${textureIds!![0]} ${textureImageIds!![0]} $MAX_COORD_X $MAX_COORD_Y")
        val modelMatrix = FloatArray(16)
        Matrix.setIdentityM(modelMatrix, 0)
        Matrix.scaleM(modelMatrix, 0, MAX_COORD_X, -MAX_COORD_Y, 0f)
        val mvpMatrix = FloatArray(16)
        Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0)
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvpMatrix.clone(), 0)
        imageProgram!!.useProgram()
        imageProgram!!.setUniforms(
            mvpMatrix,
            Random.nextInt(3000, 10000) / 1000f,
            isCircleMode,
            AppPreferences.isSmoothSkin,
            isStyle,
            isCapture,
            textureImageIds!![0],
            textureLayerIds!![0],
            textureLightIds!![0]
        )
        imageObject!!.bindData(imageProgram!!)
        imageObject!!.draw()
        if (sticker != null) {
            drawSticker()
        }
    }

    /**
     * Creates the external OES texture that receives camera frames, with nearest filtering and
     * clamped edges.
     */
    private fun initTextureIds() {
        textureIds = IntArray(1)
        GLES20.glGenTextures(1, textureIds, 0)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIds!![0])
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
    }

    /**
     * Deletes only the camera texture, and needs the GL context that created it.
     */
    private fun deleteTextureIds() {
        GLES20.glDeleteTextures(1, textureIds, 0)
    }

    /**
     * Each call generates a new texture id. An id of 0 means generation failed, and the method
     * returns with textureImageIds holding 0.
     */
    private fun loadTextureFromBitmap(bitmap: Bitmap) {
        textureImageIds = IntArray(1)
        GLES20.glGenTextures(1, textureImageIds, 0)
        if (textureImageIds!![0] == 0) {
            return
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureImageIds!![0])
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        // Mipmaps are generated because the minification filter samples them.
        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        Log.e("CAPTURE_IMAGE", textureImageIds!![0].toString())
    }

    /**
     * The fragment shader is picked from isCapture at creation time, so changing isCapture takes
     * effect only at the next onSurfaceCreated.
     */
    private fun loadSticker() {
        val fragmentRes = if (!isCapture) R.raw.sticker_sprite_fragment_shader else R.raw.sticker_sprite_capture_fragment_shader
        stickerProgram = StickerSpriteProgram(cameraView.context, R.raw.sticker_sprite_vertex_shader, fragmentRes)
        // The sprite buffer is sized to the camera's face-detection limit, with at least one slot
        // so that it can be bound on a camera without face detection.
        stickerObject = StickerSpriteObject(maxOf(1, cameraView.camera.parameters.maxNumDetectedFaces))
    }

    /**
     * Sprite positions are already in world coordinates, so the model matrix stays identity.
     * Blending is turned on only around this draw.
     */
    private fun drawSticker() {
        val modelMatrix = FloatArray(16)
        Matrix.setIdentityM(modelMatrix, 0)
        val mvpMatrix = FloatArray(16)
        Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0)
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvpMatrix.clone(), 0)
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        stickerProgram.useProgram()
        stickerProgram.setUniforms(mvpMatrix, stickerTextures[indexStickerSprite])
        stickerObject.bindData(stickerProgram)
        stickerObject.draw()
        GLES20.glDisable(GLES20.GL_BLEND)
        // Advance to the next animation frame of the sticker
        indexStickerSprite++
        if (indexStickerSprite > stickerTextures.size - 1) {
            indexStickerSprite = 0
        }
    }

    /**
     * Uploads a fixed asset bitmap as the watermark texture, with mipmaps for the trilinear
     * minification filter.
     */
    private fun loadTextureWaterMark() {
        textureWaterMarkId = IntArray(1)
        GLES20.glGenTextures(1, textureWaterMarkId, 0)
        if (textureWaterMarkId!![0] == 0) {
            return
        }
        val bitmapFromAsset = AssetReader.getBitmapFromAsset(cameraView.context, "sticker/cat/00/no_sticker.png")
        Log.e("BITMAP_TEXTURE", bitmapFromAsset.toString())
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureWaterMarkId!![0])
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmapFromAsset, 0)
        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureWaterMarkId!![0])
        Log.e("CAPTURE_IMAGE", textureWaterMarkId!![0].toString())
    }

    /**
     * Example on 1080x1920: x = 0.5625 * (540 - 150) / 540 = 0.406, placing the mark toward the
     * right at y = -0.8 with size 256.
     */
    private fun loadWaterMark() {
        waterMarkProgram = StickerSpriteProgram(
            cameraView.context,
            R.raw.sticker_sprite_vertex_shader,
            R.raw.sticker_sprite_capture_fragment_shader
        )
        loadTextureWaterMark()
        waterMarkObject = StickerSpriteObject(1)
        waterMarkObject!!.addSprite(
            Point(MAX_COORD_X * (screenWidth / 2f - 150f) / (screenWidth / 2f), -0.8f, 0f),
            256f
        )
    }

    /**
     * Drawn only in capture mode, on top of the image, with alpha blending turned on just for this
     * draw.
     */
    private fun drawWaterMark() {
        val modelMatrix = FloatArray(16)
        Matrix.setIdentityM(modelMatrix, 0)
        val mvpMatrix = FloatArray(16)
        Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0)
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvpMatrix.clone(), 0)
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        waterMarkProgram!!.useProgram()
        waterMarkProgram!!.setUniforms(mvpMatrix, textureWaterMarkId!![0])
        waterMarkObject!!.bindData(waterMarkProgram!!)
        waterMarkObject!!.draw()
        GLES20.glDisable(GLES20.GL_BLEND)
    }

    /**
     * Releases the SurfaceTexture and the camera texture. It must run with the GL context current,
     * and only after onSurfaceCreated.
     */
    fun close() {
        frameAvailableCount = 0
        surfaceTexture!!.release()
        deleteTextureIds()
    }

    /**
     * The actual start or stop happens on the next draw. When stopping, the previous file name is
     * kept, so the scan broadcast targets the recorded file.
     */
    fun changeRecordingState(isRecording: Boolean, fileName: String) {
        if (isRecording) {
            this.fileName = fileName
        }
        isRecordingEnabled = isRecording
    }

    /**
     * Converts face rectangles into sticker sprites. An empty list keeps the previous sprites, but
     * still marks faces as detected, which enables sticker drawing.
     */
    fun detectFaces(listRectFace: ArrayList<Rect>) {
        Log.e("DETECT_DRAW", listRectFace.size.toString())
        if (listRectFace.size != 0) {
            stickerObject.clearSticker(listRectFace.size)
            if (isRecordingEnabled) {
                videoEncoder.clearSticker(listRectFace.size)
            }
        }
        isCalculateFace = true
        // If sticker is null, the !! throws and the catch ends the loop after printing the error.
        try {
            for (rect in listRectFace) {
                val point: Point
                if (isCapture) {
                    // The rect's centerY becomes x and its centerX becomes y. Example: centerY 200
                    // on a 1080-wide screen gives x = -200 / 1350 = -0.148.
                    val pointX = -1 * (rect.centerY() / (screenWidth / 0.8f))
                    val pointY = rect.centerX() / (screenHeight / 2f) * MAX_COORD_Y
                    val direction = if (cameraView.cameraId == 0) 1 else -1
                    val offsetY = pointY - direction * sticker!!.deltaY
                    // Capture mode keeps the sign for cameraId != 0, while preview keeps it for
                    // cameraId == 0, so the two modes mirror y oppositely.
                    point = Point(pointX, offsetY * (if (cameraView.cameraId != 0) 1 else -1), 0f)
                } else {
                    Log.e(
                        "POINT_POSITION",
                        "${rect.centerY()} W: ${screenWidth / 2} ${rect.centerX()} H: ${screenHeight / 2} MAX_X: $MAX_COORD_X MAX_Y: $MAX_COORD_Y"
                    )
                    val pointX = -1 * (rect.centerY() / (screenWidth / 0.8f))
                    // Example: centerX 300 on a 1920-high screen gives 300 / 960 = 0.3125, before
                    // subtracting deltaY.
                    val pointY = rect.centerX() / (screenHeight / 2f) * MAX_COORD_Y
                    val direction = if (cameraView.cameraId == 0) 1 else -1
                    val offsetY = pointY - direction * sticker!!.deltaY
                    point = Point(pointX, offsetY * (if (cameraView.cameraId == 0) 1 else -1), 0f)
                }
                // Sticker size follows the face height, scaled per screen class
                val size: Float
                if (cameraView.context.resources.getBoolean(R.bool.is_low_screen)
                    && (screenWidth <= 1000 || AppPreferences.isLowScreen)
                ) {
                    AppPreferences.isLowScreen = true
                    Log.e("POINT_POSITION", "${point.x} ${point.y} $isCapture")
                    val faceHeight: Int
                    if (isCapture) {
                        Log.e("POINT_POSITION", "${point.x} ${point.y}")
                        faceHeight = Math.abs(rect.top - rect.bottom)
                    } else {
                        faceHeight = Math.abs(rect.top - rect.bottom)
                    }
                    size = faceHeight * 0.4f
                } else if (cameraView.context.resources.getBoolean(R.bool.is_low_screen) && screenWidth <= 1080) {
                    size = Math.abs(rect.top - rect.bottom) * 0.7f
                } else {
                    AppPreferences.isLowScreen = false
                    size = Math.abs(rect.top - rect.bottom) * sticker!!.scaleSize
                }
                Log.e("POINT_POSITION", "${point.x} ${point.y} $size")
                // The encoder gets the same position and size, so recorded video matches the
                // preview.
                if (isRecordingEnabled) {
                    videoEncoder.updateStickerPosition(StickerPosition(point, size))
                }
                stickerObject.addSprite(point, size)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        isDetectFace = true
    }
}
