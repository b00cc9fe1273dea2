package com.pelnovia.vintagecam.pcamera.gl.objects

import com.pelnovia.vintagecam.pcamera.gl.programs.ShaderProgram2

/**
 * draw reads the attribute arrays that bindData points and enables.
 */
abstract class GLObject2 {
    abstract fun draw()
    abstract fun bindData(program: ShaderProgram2)
}
