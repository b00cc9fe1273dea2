package com.pelnovia.vintagecam.pcamera.gl.objects

import com.pelnovia.vintagecam.pcamera.gl.programs.ShaderProgram4

/**
 * draw reads the attribute arrays that bindData points and enables.
 */
abstract class GLObject4 {
    abstract fun draw()
    abstract fun bindData(program: ShaderProgram4)
}
