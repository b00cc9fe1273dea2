package com.pelnovia.vintagecam.pcamera.gl.capture.video.gles

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * Vertex and texture coordinates of a 2D shape, drawn as a triangle strip with two coordinates
 * per vertex.
 */
class Drawable2d(shape: Prefab) {

    enum class Prefab {
        /**
         * A quad from -1 to 1 on both axes, which fills the viewport under an identity matrix.
         */
        FULL_RECTANGLE
    }

    val vertexArray: FloatBuffer?
    val texCoordArray: FloatBuffer?
    val vertexCount: Int
    val coordsPerVertex: Int = COORDS_PER_VERTEX

    /**
     * Strides are in bytes, as glVertexAttribPointer takes them.
     */
    val vertexStride: Int = COORDS_PER_VERTEX * SIZE_OF_FLOAT
    val texCoordStride: Int = COORDS_PER_VERTEX * SIZE_OF_FLOAT

    init {
        val (coords, texCoords) = when (shape) {
            Prefab.FULL_RECTANGLE -> FULL_RECTANGLE_COORDS to FULL_RECTANGLE_TEX_COORDS
        }
        vertexArray = createFloatBuffer(coords)
        texCoordArray = createFloatBuffer(texCoords)
        vertexCount = coords.size / COORDS_PER_VERTEX
    }

    private fun createFloatBuffer(values: FloatArray): FloatBuffer {
        val buffer = ByteBuffer.allocateDirect(values.size * SIZE_OF_FLOAT)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
        buffer.put(values)
        buffer.position(0)
        return buffer
    }

    companion object {
        private const val SIZE_OF_FLOAT = 4
        private const val COORDS_PER_VERTEX = 2

        /**
         * Bottom-left, bottom-right, top-left, top-right: two triangles in strip order.
         */
        private val FULL_RECTANGLE_COORDS = floatArrayOf(
            -1f, -1f,
            1f, -1f,
            -1f, 1f,
            1f, 1f
        )
        private val FULL_RECTANGLE_TEX_COORDS = floatArrayOf(
            0f, 0f,
            1f, 0f,
            0f, 1f,
            1f, 1f
        )
    }
}
