package com.pelnovia.vintagecam.pcamera.gl.programs

import android.content.Context
import android.opengl.GLES20
import com.pelnovia.vintagecam.pcamera.utils.helper.ShaderHelper
import com.pelnovia.vintagecam.pcamera.utils.reader.RawReader

open class SpriteShaderProgram(context: Context, resVertex: Int,
                          resFragment: Int) {

    // Uniform names
    protected val U_MATRIX = "u_Matrix"
    /**
     * Uniform u_Size and attribute a_Size are separate inputs; each name must match the shader.
     */
    protected val U_SIZE = "u_Size"
    protected val U_EXPORT = "u_Export"
    protected val U_TEXTURE_UNIT = "u_TextureUnit"

    // Attribute names
    protected val A_POSITION = "a_Position"
    protected val A_SIZE = "a_Size"

    // Shader program
    protected var program: Int = 0

    /**
     * Both stages are read whole from their resources; unlike the filter programs, no fragment
     * pieces are joined.
     */
    init {
        // Compile the shaders and link the program.
        program = ShaderHelper.createProgram(RawReader.readTextFileFromRes(context, resVertex),
                RawReader.readTextFileFromRes(context, resFragment))
    }

    /**
     * Set the program to use when drawing.
     */
    fun useProgram() {
        GLES20.glUseProgram(program)
    }

}
