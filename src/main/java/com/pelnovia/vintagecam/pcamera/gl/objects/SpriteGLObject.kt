/*
 * Abstract drawable base: subclasses implement draw, and bindData, which receives a
 * SpriteShaderProgram.
 */
package com.pelnovia.vintagecam.pcamera.gl.objects

import com.pelnovia.vintagecam.pcamera.gl.programs.SpriteShaderProgram

abstract class SpriteGLObject {
    abstract fun draw()
    abstract fun bindData(program: SpriteShaderProgram)
}
