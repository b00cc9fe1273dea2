/*
 * Renders a full-screen quad for an ImageProgram, with texture coordinates spanning the whole
 * image. Vertices interleave x, y and u, v in one VertexArray, which bindData exposes to the
 * program's aPositionHandle and aVertexHandle. Call bindData with a current GL context before
 * draw.
 */
package com.pelnovia.vintagecam.pcamera.gl.objects

import android.opengl.GLES20
import com.pelnovia.vintagecam.pcamera.gl.data.VertexArray
import com.pelnovia.vintagecam.pcamera.gl.programs.ImageProgram
import com.pelnovia.vintagecam.pcamera.gl.programs.ImageShaderProgram
import com.pelnovia.vintagecam.pcamera.utils.Constants
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

class ImageObject : ImageGLObject() {
    companion object {
        const val POSITION_COMPONENT_COUNT = 2
        const val TEXCOORD_COMPONENT_COUNT = 2
        private const val TOTAL_COMPONENT_COUNT = POSITION_COMPONENT_COUNT + TEXCOORD_COMPONENT_COUNT
        /**
         * One vertex spans four floats, given in bytes because GL expects the stride in bytes.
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
     * Four vertices (16 floats / 4 per vertex) drawn as a strip make two triangles; glFlush pushes
     * the queued commands to the GPU.
     */
    override fun draw() {
        // Full-screen quad as a triangle strip
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, verticesData.size / TOTAL_COMPONENT_COUNT)
        GLES20.glFlush()
    }

    override fun bindData(program: ImageShaderProgram) {
        // Only ImageProgram is accepted; any other subtype fails this cast.
        program as ImageProgram

        vertexArray.setVertexAttributePointer(
            0,
            program.aPositionHandle,
            POSITION_COMPONENT_COUNT,
            STRIDE)

        vertexArray.setVertexAttributePointer(
            POSITION_COMPONENT_COUNT,
            program.aVertexHandle,
            TEXCOORD_COMPONENT_COUNT,
            STRIDE)
    }
}
