/*
 * Draws a bitmap through an ImageRenderer and redraws only when asked. Slider-style integers
 * become brightness, contrast, saturation, temperature and tone, with 50 as the neutral value.
 * These five are set directly on the renderer. Filter, style, origin view and reset go through
 * queueEvent, and each change ends with requestRender.
 */
package com.pelnovia.vintagecam.pcamera.gl.surface

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLSurfaceView
import android.view.SurfaceHolder
import com.pelnovia.vintagecam.pcamera.R
import com.pelnovia.vintagecam.pcamera.gl.renderer.ImageRenderer
import com.pelnovia.vintagecam.pcamera.models.StyleModel

class ImageSurfaceView(context: Context?, bitmap: Bitmap) : GLSurfaceView(context) {
    var bitmap: Bitmap
    lateinit var imageRenderer: ImageRenderer

    init {
        this.bitmap = bitmap
        imageRenderer = ImageRenderer(this)
        setEGLContextClientVersion(2)
        setRenderer(imageRenderer)
        renderMode = RENDERMODE_WHEN_DIRTY
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        super.surfaceCreated(holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, w: Int, h: Int) {
        super.surfaceChanged(holder, format, w, h)
        // In dirty-only mode a resized surface stays blank until a render is requested.
        requestRender()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        super.surfaceDestroyed(holder)
    }

    /**
     * 50 gives 0, 100 gives 0.5 and 0 gives -0.5.
     */
    fun changeBrightness(value: Int) {
        imageRenderer.brightness = ((value) - 50) / 100f
        requestRender()
    }

    /**
     * 50 gives 1.0, 100 gives 1.5 and 0 gives 0.5; saturation uses the same mapping.
     */
    fun changeContrast(value: Int) {
        imageRenderer.contrast = (((value) - 50) / 100f) + 1.0f
        requestRender()
    }

    fun changeSaturation(value: Int) {
        imageRenderer.saturation = (((value) - 50) / 100f) + 1.0f
        requestRender()
    }

    /**
     * The divisor of 500 narrows the range: 100 gives 1.1 and 0 gives 0.9; tone uses the same
     * mapping.
     */
    fun changeTemp(value: Int) {
        imageRenderer.temp = (((value) - 50) / 500f) + 1.0f
        requestRender()
    }

    fun changeTone(value: Int) {
        imageRenderer.tone = (((value) - 50) / 500f) + 1.0f
        requestRender()
    }

    fun changeFilter(resFilter: Int) {
        queueEvent { imageRenderer.resFilter = resFilter }
        requestRender()
    }

    fun changeStyle(styleModel: StyleModel) {
        queueEvent { imageRenderer.styleModel = styleModel }
        requestRender()
    }

    /**
     * This restores the neutral values that input 50 gives, plus the default filter; styleModel
     * and isOriginImage stay as they are.
     */
    fun resetEffect() {
        queueEvent {
            run {
                imageRenderer.brightness = 0f
                imageRenderer.contrast = 1f
                imageRenderer.saturation = 1f
                imageRenderer.temp = 1f
                imageRenderer.tone = 1f
                imageRenderer.resFilter = R.raw.camera_fragment_filter
            }
        }
        requestRender()
    }

    fun originImage(isOrigin: Boolean) {
        queueEvent { imageRenderer.isOriginImage = isOrigin }
        requestRender()
    }
}
