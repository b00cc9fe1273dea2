/*
 * Holds vertex floats in a direct, native-order FloatBuffer that OpenGL ES 2.0 reads as
 * client-side attribute data. setVertexAttributePointer points one attribute at a slice of it.
 * updateBuffer overwrites a range in place, and newBuffer replaces the storage. Each of these
 * resets the position to 0 afterwards.
 */
package com.pelnovia.vintagecam.pcamera.gl.data

import android.opengl.GLES20
import com.pelnovia.vintagecam.pcamera.utils.Constants
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

open class VertexArray {
    /**
     * Uninitialized after the no-argument constructor until newBuffer runs; any other call before
     * then throws.
     */
    lateinit var vertexBuffer: FloatBuffer

    constructor()
    constructor(vertexData: FloatArray) {
        vertexBuffer = ByteBuffer.allocateDirect(vertexData.size * Constants.BYTES_PER_FLOAT)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(vertexData)
    }

    fun setVertexAttributePointer(dataOffset: Int, attributeLocation: Int, componentCount: Int, stride: Int) {
        // dataOffset counts floats, not bytes, because GL starts reading at the buffer's current
        // position, while stride is in bytes.
        vertexBuffer.position(dataOffset)
        GLES20.glVertexAttribPointer(attributeLocation, componentCount, GLES20.GL_FLOAT, false, stride, vertexBuffer)
        GLES20.glEnableVertexAttribArray(attributeLocation)

        vertexBuffer.position(0)
    }

    fun updateBuffer(vertexData: FloatArray, start: Int, count: Int) {
        vertexBuffer.position(start)
        vertexBuffer.put(vertexData, start, count)
        vertexBuffer.position(0)
    }

    fun newBuffer(vertexData: FloatArray) {
        vertexBuffer = ByteBuffer.allocateDirect(vertexData.size * Constants.BYTES_PER_FLOAT)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(vertexData)

        vertexBuffer.position(0)
    }
}
