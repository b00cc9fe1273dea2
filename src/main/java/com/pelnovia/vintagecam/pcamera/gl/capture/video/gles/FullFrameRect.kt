package com.pelnovia.vintagecam.pcamera.gl.capture.video.gles

import com.pelnovia.vintagecam.pcamera.gl.entities.StickerPosition
import com.pelnovia.vintagecam.pcamera.utils.AppPreferences

/**
 * This class essentially represents a viewport-sized sprite that will be rendered with
 * a texture, usually from an external source like the camera or video decoder.
 */
class FullFrameRect(program: Texture2dProgram, pointProgram: Point2dProgram, waterMarkProgram: WaterMarkProgram) {
    /**
     * The same full-screen quad geometry is reused for every frame. Only the texture id, texture
     * matrix and progress value change per draw.
     */
    private val mRectDrawable: Drawable2d = Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE)
    var program: Texture2dProgram? = program
    var pointProgram: Point2dProgram? = pointProgram
    var waterMarkProgram: WaterMarkProgram? = waterMarkProgram

    /**
     * Releases resources.
     *
     *
     * This must be called with the appropriate EGL context current (i.e. the one that was
     * current when the constructor was called).  If we're about to destroy the EGL context,
     * there's no value in having the caller make it current just to do this cleanup, so you
     * can pass a flag that will tell this function to skip any EGL-context-specific cleanup.
     */
    fun release(doEglCleanup: Boolean) {
        if (program != null) {
            if (doEglCleanup) {
                program!!.release()
            }
            program = null
        }

        // Only the references are cleared for the sticker and watermark programs. No release call
        // is made on them here.
        if (pointProgram != null) {
            pointProgram = null
        }

        if (waterMarkProgram != null) {
            waterMarkProgram = null
        }
    }

    /**
     * Changes the program.  The previous program will be released.
     *
     *
     * The appropriate EGL context must be current.
     */
    fun changeProgram(program: Texture2dProgram) {
        // The old program is released before the swap, so the EGL context must be current. This
        // throws if release() already nulled the program.
        this.program!!.release()
        this.program = program
    }

    fun changeSticker(pointProgram: Point2dProgram) {
        this.pointProgram = pointProgram
    }

    fun changeStickerPosition(stickerPosition: StickerPosition) {
        // This throws once release() has cleared pointProgram.
        pointProgram!!.addSticker(stickerPosition)
    }

    fun clearSticker(stickerCount: Int) {
        pointProgram!!.clearSticker(stickerCount)
    }


    /**
     * Creates a texture object suitable for use with drawFrame().
     */
    fun createTextureObject(): Int {
        return program!!.createTextureObject()
    }

    /**
     * Draws a viewport-filling rect, texturing it with the specified texture object.
     */
    fun drawFrame(textureId: Int, progressTimeVideo: Float, texMatrix: FloatArray) {
        // Use the identity matrix for MVP so our 2x2 FULL_RECTANGLE covers the viewport.
        program!!.draw(
            GlUtil.IDENTITY_MATRIX,
            mRectDrawable.vertexArray!!,
            0,
            mRectDrawable.vertexCount,
            mRectDrawable.coordsPerVertex,
            mRectDrawable.vertexStride,
            texMatrix,
            mRectDrawable.texCoordArray!!,
            textureId,
            mRectDrawable.texCoordStride,
            progressTimeVideo
        )

        // The sticker and watermark passes run after the camera frame so they blend on top of it.
        pointProgram!!.draw(GlUtil.IDENTITY_MATRIX)

        // The watermark pass runs unless AppPreferences.isRemoveWaterMark is true.
        if(!AppPreferences.isRemoveWaterMark){
            waterMarkProgram!!.draw(GlUtil.IDENTITY_MATRIX)
        }


    }

    fun updatePositionSticker(stickerPosition: StickerPosition) {
    }
}
