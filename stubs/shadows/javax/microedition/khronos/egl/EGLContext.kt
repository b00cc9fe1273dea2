// Stand-in for the device's EGL10 entry point (javax.microedition.khronos.egl.EGLContext). The
// JVM has no EGL library and Robolectric can't shadow javax classes, so this copy comes before
// android-all's on the test class path. Its EGL10 gives ImageCapture a display, a config, a
// context and a pbuffer; its GL10 draws nothing, so read-back pixels stay blank.
package javax.microedition.khronos.egl

import java.lang.reflect.Proxy
import javax.microedition.khronos.opengles.GL
import javax.microedition.khronos.opengles.GL10

abstract class EGLContext {
    abstract fun getGL(): GL

    companion object {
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
                    override fun getGL(): GL = gl10
                }
                "eglCreatePbufferSurface" -> object : EGLSurface() {}
                "eglChooseConfig" -> {
                    // The first call counts the configs, the second fills the array.
                    @Suppress("UNCHECKED_CAST")
                    val configs = args[2] as Array<EGLConfig?>?
                    if (configs != null) configs[0] = object : EGLConfig() {}
                    (args[4] as IntArray)[0] = 1
                    true
                }
                else -> if (method.returnType == Boolean::class.javaPrimitiveType) true else null
            }
        } as EGL10

        @JvmStatic
        fun getEGL(): EGL = egl10
    }
}
