/*
 * Draws a full-screen textured quad through an EditImageProgram. The four vertices interleave
 * clip-space x, y with texture u, v in one VertexArray. bindData must point the program's
 * attributes at it, under a current GL context, before draw renders them.
 */
package com.pelnovia.vintagecam.pcamera.gl.objects

import android.opengl.GLES20
import com.pelnovia.vintagecam.pcamera.gl.data.VertexArray
import com.pelnovia.vintagecam.pcamera.gl.programs.EditImageProgram
import com.pelnovia.vintagecam.pcamera.gl.programs.EditImageShaderProgram
import com.pelnovia.vintagecam.pcamera.utils.Constants
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

class EditImageObject : EditImageGLObject() {
    companion object {
        const val POSITION_COMPONENT_COUNT = 2
        const val TEXCOORD_COMPONENT_COUNT = 2
        private const val TOTAL_COMPONENT_COUNT = POSITION_COMPONENT_COUNT + TEXCOORD_COMPONENT_COUNT
        /**
         * Four floats per vertex, in bytes, so each attribute steps past the other attribute's two
         * floats.
         */
        const val STRIDE = TOTAL_COMPONENT_COUNT * Constants.BYTES_PER_FLOAT
    }

    private var verticesData = floatArrayOf(
        -1f, -1f, 0f, 0f,
        1f, -1f, 1f, 0f,
        -1f, 1f, 0f, 1f,
        1f, 1f, 1f, 1f)

    private var vertexArray: VertexArray = VertexArray(verticesData)

    private lateinit var indexArray: FloatBuffer

    init {
        indexArray = ByteBuffer.allocateDirect(verticesData.size * Constants.BYTES_PER_FLOAT).order(ByteOrder.nativeOrder()).asFloatBuffer()
        indexArray.put(verticesData).position(0)
    }

    /**
     * Draws 16 / 4 = 4 vertices, (-1,-1), (1,-1), (-1,1), (1,1), textured from (0,0) to (1,1),
     * then flushes.
     */
    override fun draw() {
        // Full-screen quad as a triangle strip
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, verticesData.size / TOTAL_COMPONENT_COUNT)
        GLES20.glFlush()
    }

    override fun bindData(program: EditImageShaderProgram) {
        // Any EditImageShaderProgram that is not an EditImageProgram throws ClassCastException at
        // this cast.
        program as EditImageProgram

        vertexArray.setVertexAttributePointer(
            0,
            program.aPositionHandle,
            POSITION_COMPONENT_COUNT,
            STRIDE)

        // The texture coordinates go to aVertexHandle, starting two floats into each vertex.
        vertexArray.setVertexAttributePointer(
            POSITION_COMPONENT_COUNT,
            program.aVertexHandle,
            TEXCOORD_COMPONENT_COUNT,
            STRIDE)
    }
}
