package com.pelnovia.vintagecam.pcamera.gl.capture.video.gles

import android.opengl.EGL14
import android.opengl.EGLSurface

/**
 * One EGL surface (window or pbuffer) of an EglCore. A subclass creates it and releases it.
 */
open class EglSurfaceBase(protected var eglCore: EglCore) {

    private var eglSurface: EGLSurface? = EGL14.EGL_NO_SURFACE

    /**
     * Creates the window surface for a Surface or a SurfaceTexture.
     */
    fun createWindowSurface(surface: Any) {
        checkNoSurface()
        eglSurface = eglCore.createWindowSurface(surface)
    }

    fun createOffscreenSurface(width: Int, height: Int) {
        checkNoSurface()
        eglSurface = eglCore.createOffscreenSurface(width, height)
    }

    fun makeCurrent() {
        eglCore.makeCurrent(eglSurface)
    }

    /**
     * Posts the frame drawn since the last swap. Returns false when it could not be posted.
     */
    fun swapBuffers(): Boolean {
        return eglCore.swapBuffers(eglSurface)
    }

    /**
     * Sets the timestamp, in nanoseconds, of the frame the next swapBuffers posts.
     */
    fun setPresentationTime(nsecs: Long) {
        eglCore.setPresentationTime(eglSurface, nsecs)
    }

    /**
     * Destroys the EGL surface. The Surface or SurfaceTexture behind it is left alone.
     */
    fun releaseEglSurface() {
        if (hasSurface()) {
            eglCore.releaseSurface(eglSurface)
        }
        eglSurface = EGL14.EGL_NO_SURFACE
    }

    private fun hasSurface(): Boolean {
        val surface = eglSurface
        return surface != null && surface != EGL14.EGL_NO_SURFACE
    }

    private fun checkNoSurface() {
        if (hasSurface()) {
            throw IllegalStateException("surface already created")
        }
    }
}
