// Stand-in for the framework's EGL10 context (com.google.android.gles_jni.EGLContextImpl), which
// EGL10 builds for EGL_NO_CONTEXT: the framework's one opens the native GL library, which the
// JVM lacks. This copy comes before android-all's on the test class path and holds no GL.
package com.google.android.gles_jni

import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.opengles.GL

class EGLContextImpl(private val handle: Long) : EGLContext() {
    override fun getGL(): GL = throw UnsupportedOperationException("EGL_NO_CONTEXT has no GL")
}
