package com.pelnovia.vintagecam.pcamera.gl.objects

import com.pelnovia.vintagecam.pcamera.gl.programs.ShaderProgram3

/**
 * draw reads the attribute arrays that bindData points and enables.
 */
abstract class GLObject3 {
    abstract fun draw()
    abstract fun bindData(program: ShaderProgram3)
}
