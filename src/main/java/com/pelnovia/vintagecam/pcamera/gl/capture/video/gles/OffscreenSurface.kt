package com.pelnovia.vintagecam.pcamera.gl.capture.video.gles

/**
 * Off-screen EGL surface (pbuffer).
 *
 *
 * It's good practice to explicitly release() the surface, preferably from a "finally" block.
 */
class OffscreenSurface(eglCore: EglCore, width: Int, height: Int) :
    EglSurfaceBase(eglCore) {
    /**
     * Creates an off-screen surface with the specified width and height.
     */
    init {
        // The pbuffer is created during construction with a fixed size, so eglCore must already be
        // set up.
        createOffscreenSurface(width, height)
    }

    /**
     * Releases any resources associated with the surface.
     */
    fun release() {
        releaseEglSurface()
    }
}
