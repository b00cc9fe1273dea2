/*
 * Builds one GL program from a vertex shader resource and a fragment shader. The fragment shader
 * is assembled from a shared base plus the filter, glitch and main resources. The class also holds
 * the uniform and attribute names that subclasses resolve into handles.
 */
package com.pelnovia.vintagecam.pcamera.gl.programs

import android.content.Context
import android.opengl.GLES20
import com.pelnovia.vintagecam.pcamera.R
import com.pelnovia.vintagecam.pcamera.utils.helper.ShaderHelper
import com.pelnovia.vintagecam.pcamera.utils.reader.RawReader

open class ShaderProgram(context: Context, resVertex: Int, resFilter: Int, resGlitch: Int, resMain: Int) {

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
    protected val A_POSITION = "a_Position"
    protected val A_TEXCOORD = "a_TexCoord"

    /**
     * Created in the constructor, before any subclass property initializer runs, so subclasses can
     * query locations from it. Building it needs a current GL context.
     */
    var program = ShaderHelper.createProgram(
        RawReader.readTextFileFromRes(context, resVertex),
        RawReader.readFragment(context, R.raw.camera_fragment_base, resFilter, resGlitch, resMain)
    )

    fun useProgram() {
        GLES20.glUseProgram(program)
    }
}
