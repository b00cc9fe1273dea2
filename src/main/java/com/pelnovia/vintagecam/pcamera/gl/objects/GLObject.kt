/*
 * Contract for drawables that first bind vertex data to a ShaderProgram and then draw.
 */
package com.pelnovia.vintagecam.pcamera.gl.objects

import com.pelnovia.vintagecam.pcamera.gl.programs.ShaderProgram

abstract class GLObject {
    abstract fun draw()
    abstract fun bindData(program: ShaderProgram)
}
