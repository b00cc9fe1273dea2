package com.pelnovia.vintagecam.pcamera.gl.programs

import android.content.Context
import android.opengl.GLES20
import com.pelnovia.vintagecam.pcamera.R
import com.pelnovia.vintagecam.pcamera.utils.helper.ShaderHelper
import com.pelnovia.vintagecam.pcamera.utils.reader.RawReader

open class EditImageShaderProgram(context: Context, resVertex: Int, resFilter: Int, resGlitch: Int) {

    // Uniform names
    protected val U_TEXTURE = "u_Texture"
    protected val U_TEXTURE_LAYER = "u_TextureBlend"
    protected val U_TEXTURE_LIGHT = "u_TextureLight"
    protected val U_MATRIX = "u_Matrix"
    protected val U_PROGRESS = "u_Progress"
    protected val U_CIRCLE = "u_Circle"
    protected val U_SMOOTH = "u_Smooth"
    protected val U_STYLE = "u_Style"
    /**
     * These five names are lower case, unlike the rest. GLSL lookups are case-sensitive, so they
     * must match the shader exactly or their location is -1.
     */
    protected val U_BRIGHTNESS = "u_brightness"
    protected val U_CONTRAST = "u_contrast"
    protected val U_SATURATION = "u_saturation"
    protected val U_TEMP = "u_temp"
    protected val U_TONE = "u_tone"
    protected val U_RECORD = "u_Record"
    protected val U_FRONT = "u_Front"
    protected val U_CAPTURE = "u_Capture"

    // Attribute names
    protected val A_POSITION = "a_Position"
    protected val A_TEXCOORD = "a_TexCoord"

    // Shader program
    var program: Int = 0

    /**
     * The order is the same as in ImageShaderProgram, but the base and main come from the edit
     * resources, so the filter and glitch pieces must fit those.
     */
    init {
        // Compile the shaders and link the program.
        program = ShaderHelper.createProgram(RawReader.readTextFileFromRes(context, resVertex),
                RawReader.readFragment(context, R.raw.edit_image_fragment_base,
                        resFilter, resGlitch, R.raw.edit_image_fragment_main))
    }

    /**
     * Set the program to use when drawing.
     */
    fun useProgram() {
        GLES20.glUseProgram(program)
    }
}
