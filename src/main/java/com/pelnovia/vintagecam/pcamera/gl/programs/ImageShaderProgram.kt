/*
 * Links a GL program from a vertex shader resource and a fragment shader read from the image base
 * resource, the caller's filter and glitch resources, and the image main resource. Subclasses use
 * the protected names to look up uniform and attribute locations in the stored program id.
 */
package com.pelnovia.vintagecam.pcamera.gl.programs

import android.content.Context
import android.opengl.GLES20
import com.pelnovia.vintagecam.pcamera.R
import com.pelnovia.vintagecam.pcamera.utils.helper.ShaderHelper
import com.pelnovia.vintagecam.pcamera.utils.reader.RawReader

open class ImageShaderProgram(context: Context, resVertex: Int, resFilter: Int, resGlitch: Int) {

    // Uniform names
    protected val U_TEXTURE = "u_Texture"
    protected val U_TEXTURE_LAYER = "u_TextureBlend"
    protected val U_TEXTURE_LIGHT = "u_TextureLight"
    protected val U_MATRIX = "u_Matrix"
    protected val U_PROGRESS = "u_Progress"
    protected val U_CIRCLE = "u_Circle"
    protected val U_SMOOTH = "u_Smooth"
    protected val U_STYLE = "u_Style"
    protected val U_RECORD = "u_Record"
    protected val U_CAPTURE = "u_Capture"
    protected val U_FRONT = "u_Front"

    // Attribute names
    protected val A_POSITION = "a_Position"
    protected val A_TEXCOORD = "a_TexCoord"

    // Shader program
    protected var program: Int = 0

    /**
     * The filter and glitch resources are read together with the image base and main resources, so
     * they must fit those pieces.
     */
    init {
        // Compile the shaders and link the program.
        program = ShaderHelper.createProgram(RawReader.readTextFileFromRes(context, resVertex),
                RawReader.readFragment(context, R.raw.image_fragment_base,
                        resFilter, resGlitch, R.raw.image_fragment_main))
    }

    /**
     * Set the program to use when drawing.
     */
    fun useProgram() {
        // Uniform calls go to the program in use, so call this before setting this program's
        // uniforms or drawing.
        GLES20.glUseProgram(program)
    }
}
