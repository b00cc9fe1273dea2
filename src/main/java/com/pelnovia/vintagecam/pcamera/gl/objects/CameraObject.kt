/*
 * Draws a full-screen textured quad through a CameraProgram. Each of the four vertices holds x, y
 * and then u, v in one interleaved VertexArray. bindData points the program's attributes into that
 * array and must run, with a GL context current, before draw.
 */
package com.pelnovia.vintagecam.pcamera.gl.objects

import android.opengl.GLES20
import com.pelnovia.vintagecam.pcamera.gl.data.VertexArray
import com.pelnovia.vintagecam.pcamera.gl.programs.CameraProgram
import com.pelnovia.vintagecam.pcamera.gl.programs.ShaderProgram
import com.pelnovia.vintagecam.pcamera.utils.Constants
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

class CameraObject : GLObject() {
    companion object {
        private const val POSITION_COMPONENT_COUNT = 2
        private const val TEX_COORD_COMPONENT_COUNT = 2
        private const val TOTAL_COMPONENT_COUNT = POSITION_COMPONENT_COUNT + TEX_COORD_COMPONENT_COUNT
        /**
         * Bytes between the starts of consecutive vertices: four floats, because the two position
         * floats are followed by two texture floats.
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
     * Renders 16 / 4 = 4 vertices from the attributes bindData enabled, then flushes the GL
     * command queue.
     */
    override fun draw() {
        // Full-screen quad as a triangle strip
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, verticesData.size / TOTAL_COMPONENT_COUNT)
        GLES20.glFlush()
    }

    override fun bindData(program: ShaderProgram) {
        // Any other ShaderProgram subtype throws ClassCastException here, so only a CameraProgram
        // may be passed.
        program as CameraProgram

        vertexArray.setVertexAttributePointer(
            0,
            program.aPositionHandle,
            POSITION_COMPONENT_COUNT,
            STRIDE)

        vertexArray.setVertexAttributePointer(
            POSITION_COMPONENT_COUNT,
            program.aTexCoordHandle,
            TEX_COORD_COMPONENT_COUNT,
            STRIDE)
    }
}
