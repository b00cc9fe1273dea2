package com.pelnovia.vintagecam.pcamera.gl.capture.video.gles

import android.graphics.SurfaceTexture
import android.view.Surface

/**
 * Recordable EGL window surface.
 *
 *
 * It's good practice to explicitly release() the surface, preferably from a "finally" block.
 */
class WindowSurface : EglSurfaceBase {
    /**
     * A null value means the surface was built from a SurfaceTexture. recreate() relies on this.
     */
    private var mSurface: Surface? = null
    private var mReleaseSurface = false

    /**
     * Associates an EGL surface with the native window surface.
     *
     *
     * Set releaseSurface to true if you want the Surface to be released when release() is
     * called.  This is convenient, but can interfere with framework classes that expect to
     * manage the Surface themselves (e.g. if you release a SurfaceView's Surface, the
     * surfaceDestroyed() callback won't fire).
     */
    constructor(eglCore: EglCore, surface: Surface, releaseSurface: Boolean) : super(eglCore) {
        // The EGL surface is created before the Surface is stored. If creation throws, nothing is
        // kept.
        createWindowSurface(surface)
        mSurface = surface
        mReleaseSurface = releaseSurface
    }

    /**
     * Associates an EGL surface with the SurfaceTexture.
     */
    constructor(eglCore: EglCore, surfaceTexture: SurfaceTexture) : super(eglCore) {
        createWindowSurface(surfaceTexture)
    }

    /**
     * Releases any resources associated with the EGL surface (and, if configured to do so,
     * with the Surface as well).
     *
     *
     * Does not require that the surface's EGL context be current.
     */
    fun release() {
        // The EGL surface is released first, so the Surface is never released while EGL still uses
        // it.
        releaseEglSurface()
        if (mSurface != null) {
            if (mReleaseSurface) {
                // The Surface is released only when this object was told it owns it. Otherwise its
                // owner keeps managing it.
                mSurface!!.release()
            }
            // After this, recreate() throws because no Surface is left.
            mSurface = null
        }
    }

    /**
     * Recreate the EGLSurface, using the new EglBase.  The caller should have already
     * freed the old EGLSurface with releaseEglSurface().
     *
     *
     * This is useful when we want to update the EGLSurface associated with a Surface.
     * For example, if we want to share with a different EGLContext, which can only
     * be done by tearing down and recreating the context.  (That's handled by the caller;
     * this just creates a new EGLSurface for the Surface we were handed earlier.)
     *
     *
     * If the previous EGLSurface isn't fully destroyed, e.g. it's still current on a
     * context somewhere, the create call will fail with complaints from the Surface
     * about already being connected.
     */
    fun recreate(newEglCore: EglCore) {
        if (mSurface == null) {
            // Instances built from a SurfaceTexture cannot be recreated.
            throw RuntimeException("not yet implemented for SurfaceTexture")
        }
        // The core is switched first so the new EGL surface is created on newEglCore. The old
        // surface must already be released.
        eglCore = newEglCore
        createWindowSurface(mSurface!!)
    }
}
