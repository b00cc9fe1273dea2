// Stand-in for the device's EGL10 and GL10 (com.google.android.gles_jni.EGLImpl, which
// javax.microedition.khronos.egl.EGLContext.getEGL() hands out, and GLImpl, which EGL10's
// EGL_NO_CONTEXT holds): the JVM has no EGL library, and Robolectric never loads javax.* classes
// itself, so no shadow reaches them; these classes come before android-all's on the test class
// path. They give ImageCapture a display, a config, a context and a pbuffer. Nothing is drawn:
// read-back pixels stay blank.
package com.google.android.gles_jni

import java.lang.reflect.Proxy
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.egl.EGLSurface
import javax.microedition.khronos.opengles.GL
import javax.microedition.khronos.opengles.GL10

class EGLImpl : EGL10 by egl10

class GLImpl : GL10 by gl10

/**
 * GL10 calls do nothing; ones that return a value return zero or false.
 */
private val gl10 = Proxy.newProxyInstance(GL10::class.java.classLoader, arrayOf(GL10::class.java)) { _, method, _ ->
    when (method.returnType) {
        Int::class.javaPrimitiveType -> 0
        Boolean::class.javaPrimitiveType -> false
        else -> null
    }
} as GL10

private val egl10 = Proxy.newProxyInstance(EGL10::class.java.classLoader, arrayOf(EGL10::class.java)) { _, method, args ->
    when (method.name) {
        "eglGetDisplay" -> object : EGLDisplay() {}
        "eglCreateContext" -> object : EGLContext() {
            override fun getGL(): GL = GLImpl()
        }
        "eglCreatePbufferSurface" -> object : EGLSurface() {}
        "eglChooseConfig" -> {
            // The first call counts the configs, the second fills the array.
            val configs = args[2] as Array<EGLConfig?>?
            if (configs != null) configs[0] = object : EGLConfig() {}
            (args[4] as IntArray)[0] = 1
            true
        }
        else -> if (method.returnType == Boolean::class.javaPrimitiveType) true else null
    }
} as EGL10
