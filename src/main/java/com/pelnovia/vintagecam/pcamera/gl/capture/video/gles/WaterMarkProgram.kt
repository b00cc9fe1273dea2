/*
 * Draws one fixed sprite from a single texture over the frame. Property initializers run in
 * declaration order, so the init block adds the sprite only after the program, object and texture
 * exist.
 */
package com.pelnovia.vintagecam.pcamera.gl.capture.video.gles

import android.content.Context
import android.opengl.GLES20

import com.pelnovia.vintagecam.pcamera.R
import com.pelnovia.vintagecam.pcamera.gl.entities.Point
import com.pelnovia.vintagecam.pcamera.gl.objects.StickerSpriteObject
import com.pelnovia.vintagecam.pcamera.gl.programs.StickerSpriteProgram
import com.pelnovia.vintagecam.pcamera.utils.TextureLoader

/**
 * GL program and supporting functions for textured 2D shapes.
 */
class WaterMarkProgram(var context: Context) {

    private var waterMarkProgram: StickerSpriteProgram = StickerSpriteProgram(context, R.raw.sticker_sprite_vertex_shader, R.raw.sticker_sprite_fragment_shader)
    private var waterMarkObject: StickerSpriteObject = StickerSpriteObject(1)
    private var waterMarkTextureIds: Int = TextureLoader.loadTexture(context,"sticker/cat/00/no_sticker.png")

    init {
        waterMarkObject.addSprite(Point(0.7f, -0.8f, 0f), 170f)
    }

    fun draw(mvpMatrix: FloatArray) {
            // Alpha blending lets transparent texture pixels show the frame beneath. Blending is
            // switched off after the draw so later passes are unaffected.
            GLES20.glEnable(GLES20.GL_BLEND)
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)

            waterMarkProgram.useProgram()
            waterMarkProgram.setUniforms(mvpMatrix, waterMarkTextureIds)
            waterMarkObject.bindData(waterMarkProgram)
            waterMarkObject.draw()
            GLES20.glDisable(GLES20.GL_BLEND);
            GLES20.glFlush()
    }
}
