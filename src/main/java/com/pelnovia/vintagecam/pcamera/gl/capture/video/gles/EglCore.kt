package com.pelnovia.vintagecam.pcamera.gl.capture.video.gles

import android.graphics.SurfaceTexture
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.util.Log
import android.view.Surface

/**
 * EGL display, config and OpenGL ES 2 context, shared with sharedContext when one is given.
 *
 * flags is a bit set: FLAG_RECORDABLE (1) asks for a config that can render into a MediaCodec
 * input surface. The EGL handles are nullable because the EGL14 "no object" constants are only
 * filled in by native code.
 */
class EglCore(sharedContext: EGLContext?, flags: Int) {

    private var eglDisplay: EGLDisplay? = EGL14.EGL_NO_DISPLAY
    private var eglContext: EGLContext? = EGL14.EGL_NO_CONTEXT
    private var eglConfig: EGLConfig? = null

    init {
        val display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        if (display == null || display == EGL14.EGL_NO_DISPLAY) {
            throw RuntimeException("unable to get EGL14 display")
        }
        val version = IntArray(2)
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw RuntimeException("unable to initialize EGL14")
        }
        eglDisplay = display

        val config = chooseConfig(display, flags)
        val contextAttributes = intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE)
        val context = EGL14.eglCreateContext(
            display, config, sharedContext ?: EGL14.EGL_NO_CONTEXT, contextAttributes, 0
        )
        checkEglError("eglCreateContext")
        if (context == null || context == EGL14.EGL_NO_CONTEXT) {
            throw RuntimeException("eglCreateContext returned no context")
        }
        eglConfig = config
        eglContext = context
    }

    private fun chooseConfig(display: EGLDisplay, flags: Int): EGLConfig {
        val attributes = mutableListOf(
            EGL14.EGL_RED_SIZE, 8,
            EGL14.EGL_GREEN_SIZE, 8,
            EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT
        )
        if (flags and FLAG_RECORDABLE != 0) {
            attributes.add(EGL_RECORDABLE_ANDROID)
            attributes.add(1)
        }
        attributes.add(EGL14.EGL_NONE)

        val configs = arrayOfNulls<EGLConfig>(1)
        val numConfigs = IntArray(1)
        if (!EGL14.eglChooseConfig(display, attributes.toIntArray(), 0, configs, 0, configs.size, numConfigs, 0)
            || numConfigs[0] <= 0
        ) {
            throw RuntimeException("unable to find an RGB8888 ES2 EGL config (flags $flags)")
        }
        return configs[0] ?: throw RuntimeException("eglChooseConfig returned no config")
    }

    /**
     * Creates an EGL surface for a Surface or a SurfaceTexture.
     */
    fun createWindowSurface(surface: Any): EGLSurface {
        if (surface !is Surface && surface !is SurfaceTexture) {
            throw IllegalArgumentException("invalid surface: $surface")
        }
        val attributes = intArrayOf(EGL14.EGL_NONE)
        val eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, eglConfig, surface, attributes, 0)
        checkEglError("eglCreateWindowSurface")
        return eglSurface ?: throw RuntimeException("eglCreateWindowSurface returned null")
    }

    /**
     * Creates an off-screen pbuffer surface of the given size.
     */
    fun createOffscreenSurface(width: Int, height: Int): EGLSurface {
        val attributes = intArrayOf(EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE)
        val eglSurface = EGL14.eglCreatePbufferSurface(eglDisplay, eglConfig, attributes, 0)
        checkEglError("eglCreatePbufferSurface")
        return eglSurface ?: throw RuntimeException("eglCreatePbufferSurface returned null")
    }

    /**
     * Makes this context current on the calling thread, drawing to and reading from eglSurface.
     */
    fun makeCurrent(eglSurface: EGLSurface?) {
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw RuntimeException("eglMakeCurrent failed: 0x${Integer.toHexString(EGL14.eglGetError())}")
        }
    }

    /**
     * Posts the frame. Returns false, with a warning, when the surface can no longer take frames.
     */
    fun swapBuffers(eglSurface: EGLSurface?): Boolean {
        val swapped = EGL14.eglSwapBuffers(eglDisplay, eglSurface)
        if (!swapped) {
            Log.w(TAG, "eglSwapBuffers failed: 0x${Integer.toHexString(EGL14.eglGetError())}")
        }
        return swapped
    }

    /**
     * Sets the time, in nanoseconds, that the next swapped frame carries to its consumer.
     */
    fun setPresentationTime(eglSurface: EGLSurface?, nsecs: Long) {
        EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, nsecs)
        checkEglError("eglPresentationTimeANDROID")
    }

    fun releaseSurface(eglSurface: EGLSurface?) {
        if (!EGL14.eglDestroySurface(eglDisplay, eglSurface)) {
            Log.w(TAG, "eglDestroySurface failed: 0x${Integer.toHexString(EGL14.eglGetError())}")
        }
    }

    /**
     * Destroys the context and releases the display. Surfaces must be released first.
     */
    fun release() {
        val display = eglDisplay
        if (display != null && display != EGL14.EGL_NO_DISPLAY) {
            // The context cannot be destroyed while it is current.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
            if (!EGL14.eglDestroyContext(display, eglContext)) {
                Log.w(TAG, "eglDestroyContext failed: 0x${Integer.toHexString(EGL14.eglGetError())}")
            }
            EGL14.eglReleaseThread()
            EGL14.eglTerminate(display)
        }
        eglDisplay = EGL14.EGL_NO_DISPLAY
        eglContext = EGL14.EGL_NO_CONTEXT
        eglConfig = null
    }

    private fun checkEglError(operation: String) {
        val error = EGL14.eglGetError()
        if (error != EGL14.EGL_SUCCESS) {
            throw RuntimeException("$operation: EGL error 0x${Integer.toHexString(error)}")
        }
    }

    companion object {
        private const val TAG = "EglCore"

        /**
         * Flag for a config that can render into a video encoder's input surface.
         */
        const val FLAG_RECORDABLE = 0x01

        /**
         * EGL_RECORDABLE_ANDROID from EGL_ANDROID_recordable.
         */
        private const val EGL_RECORDABLE_ANDROID = 0x3142
    }
}
