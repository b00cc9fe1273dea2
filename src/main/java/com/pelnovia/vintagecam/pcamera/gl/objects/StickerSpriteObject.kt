/*
 * Keeps up to maxSprite point sprites in a ring buffer and draws them as GL_POINTS. addSprite
 * writes x, y, z and a size into the next slot of vertexData and copies that slot into the
 * VertexArray. Once every slot is full, it wraps around and overwrites the oldest. bindData
 * exposes position and size to a StickerSpriteProgram.
 */
package com.pelnovia.vintagecam.pcamera.gl.objects

import android.opengl.GLES11
import android.opengl.GLES20
import android.util.Log
import com.pelnovia.vintagecam.pcamera.gl.data.VertexArray
import com.pelnovia.vintagecam.pcamera.gl.entities.Point
import com.pelnovia.vintagecam.pcamera.gl.programs.SpriteShaderProgram
import com.pelnovia.vintagecam.pcamera.gl.programs.StickerSpriteProgram
import com.pelnovia.vintagecam.pcamera.utils.Constants

open class StickerSpriteObject(maxSprite: Int) : SpriteGLObject() {
    companion object {
        /**
         * Bytes per sprite: three position floats plus one size float.
         */
        private var STRIDE = (3 + 1) * Constants.BYTES_PER_FLOAT
        private const val POSITION_COMPONENT_COUNT = 3
        private const val SIZE_COMPONENT_COUNT = 1
        private const val TOTAL_COMPONENT_COUNT = POSITION_COMPONENT_COUNT + SIZE_COMPONENT_COUNT
    }

    private var maxSprite: Int = maxSprite
    private var nextSprite = 0
    /**
     * Counts the filled slots, capped at maxSprite. Slots fill from 0 upward, so draw renders
     * indices 0 to totalPointDraw - 1.
     */
    private var totalPointDraw = 0
    private var vertexData = FloatArray(maxSprite * TOTAL_COMPONENT_COUNT)
    private var vertexArray: VertexArray = VertexArray(vertexData)

    override fun draw() {
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, totalPointDraw)
    }

    override fun bindData(program: SpriteShaderProgram) {
        program as StickerSpriteProgram

        //Bind position
        vertexArray.setVertexAttributePointer(
            0,
            program.aPositionHandle,
            POSITION_COMPONENT_COUNT,
            STRIDE)

        //bind size
        vertexArray.setVertexAttributePointer(
            POSITION_COMPONENT_COUNT,
            program.aSizeHandle,
            SIZE_COMPONENT_COUNT,
            STRIDE)
    }

    /**
     * Allocates size slots and makes size the new maxSprite, so addSprite wraps within them.
     * bindData must run again, because the earlier pointers refer to the replaced buffer.
     */
    fun clearSticker(size: Int) {
        maxSprite = size
        nextSprite = 0
        totalPointDraw = 0
        vertexData = FloatArray(size * TOTAL_COMPONENT_COUNT)
        vertexArray = VertexArray(vertexData)
    }

    /**
     * Example with maxSprite 3: the first three calls fill slots 0, 1 and 2 and raise
     * totalPointDraw to 3. The fourth call overwrites slot 0, and the count stays at 3. maxSprite
     * must be at least 1 for the write index to fall inside vertexData.
     */
    fun addSprite(point: Point, size: Float) {
        val offset = nextSprite * TOTAL_COMPONENT_COUNT
        nextSprite++
        if (totalPointDraw < maxSprite) {
            totalPointDraw++
        }

        // Ring buffer: wrap around and overwrite the oldest sprite
        if (nextSprite == maxSprite) {
            nextSprite = 0
        }

        vertexData[offset] = point.x
        vertexData[offset + 1] = point.y
        vertexData[offset + 2] = point.z
        // The size goes in index 3 of the slot, right after the three position floats, which
        // matches the size attribute's offset in bindData.
        vertexData[offset + POSITION_COMPONENT_COUNT] = size

        vertexArray.updateBuffer(vertexData, offset, TOTAL_COMPONENT_COUNT)
    }

    fun getPositionPoint() {
        val fs = FloatArray(4 * 4)
        GLES20.glGetFloatv(GLES11.GL_PROJECTION_MATRIX, fs, 0)
        Log.e("StickerSpriteObject", "" + fs[0])
    }

}
