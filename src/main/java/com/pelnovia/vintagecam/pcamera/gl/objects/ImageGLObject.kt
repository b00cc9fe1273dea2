/*
 * The same bind-then-draw contract as GLObject, typed to ImageShaderProgram instead.
 */
package com.pelnovia.vintagecam.pcamera.gl.objects

import com.pelnovia.vintagecam.pcamera.gl.programs.ImageShaderProgram

abstract class ImageGLObject {
    abstract fun draw()
    abstract fun bindData(program: ImageShaderProgram)
}
