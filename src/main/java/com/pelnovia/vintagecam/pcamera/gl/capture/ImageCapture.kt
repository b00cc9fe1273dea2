/*
 * Renders a GLSurfaceView.Renderer into an off-screen EGL pbuffer of fixed size and reads each
 * frame back as a Bitmap. The init block sets up the default display, picks an 8-bit RGBA OpenGL
 * ES 2 config, creates a context and pbuffer, and makes them current on the constructing thread,
 * so later GL calls must run on that thread. Set the style model or face rectangles first, then
 * call setRendererOnGL, which runs the renderer's surface callbacks and passes it that data.
 * getBitmap draws and copies pixels, and release destroys the EGL objects.
 */
package com.pelnovia.vintagecam.pcamera.gl.capture

import android.graphics.Bitmap
import android.graphics.Rect
import android.opengl.EGL14
import android.opengl.GLSurfaceView

import com.pelnovia.vintagecam.pcamera.gl.renderer.CameraRenderer
import com.pelnovia.vintagecam.pcamera.gl.renderer.ImageRenderer
import com.pelnovia.vintagecam.pcamera.models.StyleModel

import java.nio.IntBuffer
import java.util.ArrayList

import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.egl.EGLSurface
import javax.microedition.khronos.opengles.GL10

/**
 * width and height size the pbuffer, the size passed to onSurfaceChanged and the area read back,
 * so all three always agree.
 */
class ImageCapture(private var width: Int, private var height: Int) {
    var renderer: GLSurfaceView.Renderer? = null

    private lateinit var egl: EGL10

    private lateinit var eglDisplay: EGLDisplay

    private lateinit var eglSurface: EGLSurface

    private lateinit var eglConfig: EGLConfig

    private var eglConfigs: Array<EGLConfig?>? = null

    private lateinit var eglContext: EGLContext

    private lateinit var gl10: GL10

    private var imageStyleModel: StyleModel? = null

    private var bitmap: Bitmap? = null

    private var listRectFace: ArrayList<Rect>? = null

    init {
        val version = IntArray(2)
        val attributes = intArrayOf(
            EGL10.EGL_WIDTH, width,
            EGL10.EGL_HEIGHT, height,
            EGL10.EGL_NONE
        )

        egl = EGLContext.getEGL() as EGL10
        eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)
        egl.eglInitialize(eglDisplay, version)
        eglConfig = chooseConfig()

        // Client version 2 matches the EGL_OPENGL_ES2_BIT that chooseConfig asks for, so the
        // context fits the chosen config.
        eglContext = egl.eglCreateContext(
            eglDisplay,
            eglConfig, EGL10.EGL_NO_CONTEXT,
            intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE)
        )

        eglSurface = egl.eglCreatePbufferSurface(eglDisplay, eglConfig, attributes)
        // The context is bound only to the current thread, so the renderer callbacks and
        // glReadPixels work only when called on this same thread.
        egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)
        gl10 = eglContext.gl as GL10
    }

    fun getImageStyleModel(): StyleModel? {
        return imageStyleModel
    }

    fun setImageStyleModel(imageStyleModel: StyleModel?) {
        this.imageStyleModel = imageStyleModel
    }

    fun getListRectFace(): ArrayList<Rect>? {
        return listRectFace
    }

    fun setListRectFace(listRectFace: ArrayList<Rect>?) {
        this.listRectFace = listRectFace
    }

    fun setRendererOnGL(renderer: GLSurfaceView.Renderer) {
        this.renderer = renderer

        this.renderer?.onSurfaceCreated(gl10, eglConfig)
        this.renderer?.onSurfaceChanged(gl10, width, height)
        // setImageStyleModel must be called before this with a non-null model, because the !!
        // throws NullPointerException when it is null.
        if (this.renderer is ImageRenderer) {
            (this.renderer as ImageRenderer).styleModel = imageStyleModel!!
        }

        // For a CameraRenderer, setListRectFace must likewise be called first, or the !! throws.
        if (this.renderer is CameraRenderer) {
            (this.renderer as CameraRenderer).detectFaces(listRectFace!!)
        }
    }

    // Draws one frame off-screen and reads it back; null when no renderer is set.
    fun getBitmap(): Bitmap? {
        // onDrawFrame returns Unit, so the elvis branch returns null only when renderer is null.
        renderer?.onDrawFrame(gl10) ?: return null
        convertToBitmap()
        return bitmap
    }

    // Frees the pbuffer and context and ends this use of the display; the capture can't draw again.
    fun release() {
        egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT)
        egl.eglDestroySurface(eglDisplay, eglSurface)
        egl.eglDestroyContext(eglDisplay, eglContext)
        egl.eglTerminate(eglDisplay)
    }

    private fun convertToBitmap() {
        // One Int holds one RGBA pixel, so 1080x1920 allocates 2,073,600 ints.
        val buffer = IntBuffer.allocate(this.width * this.height)
        gl10.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer)
        bitmap = Bitmap
            .createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888)
        // The RGBA bytes are copied in buffer order with no channel conversion.
        bitmap?.copyPixelsFromBuffer(buffer)
    }


    private fun chooseConfig(): EGLConfig {
        val configAttributes = intArrayOf(
            EGL10.EGL_DEPTH_SIZE,
            0,
            EGL10.EGL_STENCIL_SIZE,
            0,
            EGL10.EGL_RED_SIZE,
            8,
            EGL10.EGL_GREEN_SIZE,
            8,
            EGL10.EGL_BLUE_SIZE,
            8,
            EGL10.EGL_ALPHA_SIZE,
            8,
            EGL14.EGL_RENDERABLE_TYPE,
            EGL14.EGL_OPENGL_ES2_BIT,
            EGL10.EGL_NONE
        )
        val configAttrsNum = IntArray(1)
        // This first call passes a null array and only counts the matching configs into
        // configAttrsNum.
        egl.eglChooseConfig(
            eglDisplay,
            configAttributes,
            null,
            0,
            configAttrsNum
        )
        val configNumber = configAttrsNum[0]

        eglConfigs = arrayOfNulls(configNumber)
        // The second call fills an array of exactly the counted size.
        egl.eglChooseConfig(
            eglDisplay,
            configAttributes,
            eglConfigs,
            configNumber,
            configAttrsNum
        )

        // Takes the first match; when no config matched, the array is empty and indexing it
        // throws.
        return eglConfigs!![0]!!
    }

}
