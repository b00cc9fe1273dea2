/*
 * Abstract drawable base: subclasses implement draw, and bindData, which receives an
 * EditImageShaderProgram.
 */
package com.pelnovia.vintagecam.pcamera.gl.objects

import com.pelnovia.vintagecam.pcamera.gl.programs.EditImageShaderProgram

abstract class EditImageGLObject {
    abstract fun draw()
    abstract fun bindData(program: EditImageShaderProgram)
}
