/*
 * Draws an animated sticker over the current frame, cycling through the textures loaded from
 * stickerPath. The calls run in order: clearSticker arms a one-shot flag, addSticker adds sprites
 * at scaled positions, and the next draw renders them only if armed. After drawing, draw advances
 * the animation index and disarms the flag, so each clearSticker call allows one drawn sticker
 * frame.
 */
package com.pelnovia.vintagecam.pcamera.gl.capture.video.gles

import android.content.Context
import android.opengl.GLES20
import android.util.Log

import com.pelnovia.vintagecam.pcamera.R
import com.pelnovia.vintagecam.pcamera.gl.entities.Point
import com.pelnovia.vintagecam.pcamera.gl.entities.StickerPosition
import com.pelnovia.vintagecam.pcamera.gl.objects.StickerSpriteObject
import com.pelnovia.vintagecam.pcamera.gl.programs.StickerSpriteProgram
import com.pelnovia.vintagecam.pcamera.utils.AppPreferences
import com.pelnovia.vintagecam.pcamera.utils.TextureLoader
import com.pelnovia.vintagecam.pcamera.utils.helper.ImageHelper

import kotlin.math.roundToInt

/**
 * GL program and supporting functions for textured 2D shapes.
 */
class Point2dProgram(var context: Context, stickerPath:String) {

    private var stickerProgram: StickerSpriteProgram = StickerSpriteProgram(context, R.raw.sticker_sprite_vertex_shader, R.raw.sticker_sprite_fragment_shader)
    private var stickerObject: StickerSpriteObject = StickerSpriteObject(3)
    private var stickerTextures: IntArray = TextureLoader.loadTextures(context,stickerPath)
    private var indexStickerSprite: Float = 0f

    private var isDetectFace: Boolean = false



    fun draw(mvpMatrix: FloatArray) {
        if (isDetectFace) {

            GLES20.glEnable(GLES20.GL_BLEND)
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)

            stickerProgram.useProgram()
            // The float index is rounded to pick a texture. For example, 1.4 selects texture 1 and
            // 1.5 selects texture 2.
            stickerProgram.setUniforms(mvpMatrix, stickerTextures.get(indexStickerSprite.roundToInt()))
            stickerObject.bindData(stickerProgram)
            stickerObject.draw()
            GLES20.glDisable(GLES20.GL_BLEND);

            // Advance the sprite animation slowly, wrapping at the last frame
            indexStickerSprite += 0.1f

            Log.e("TEXTURE_SIZE",stickerTextures.size.toString()+" "+indexStickerSprite)

            // With 3 textures, the index returns to 0 once it passes 2, which keeps the rounded
            // index inside the array.
            if (indexStickerSprite > (stickerTextures.size - 1)) {
                indexStickerSprite = 0f
            }

            // Disarms drawing until clearSticker is called again.
            isDetectFace = false
        }
        // Runs on every call, whether or not a sticker was drawn.
        GLES20.glFlush()
    }


    fun addSticker(stickerPosition: StickerPosition) {

        Log.e("POSITION_STICKER",stickerPosition.point.x.toString()+" "+stickerPosition.point.y+" "+stickerPosition.size)

        Log.e("SCREEN_BOOL",context.getResources().getBoolean(R.bool.is_low_screen).toString()+" "+ImageHelper.getDensityName(context))

        // Tablets, or AppPreferences.isLowScreen, keep the given size. Otherwise a low-screen
        // resource scales it, for example 100 becomes 55. Either way the caller's StickerPosition
        // is changed in place.
        if (context.getResources().getBoolean(R.bool.is_tablet) || AppPreferences.isLowScreen) {
            stickerPosition.size = stickerPosition.size
        }else if(context.getResources().getBoolean(R.bool.is_low_screen)){
            stickerPosition.size = stickerPosition.size*0.55f
        }


        // x is stretched by 1.8 and y is negated, so (0.5, 0.2) becomes (0.9, -0.2). z passes
        // through unchanged.
        stickerObject.addSprite(
            Point(stickerPosition.point.x*1.8f,
                stickerPosition.point.y * -1,
                stickerPosition.point.z
            ), (stickerPosition.size)
        )
    }
    fun clearSticker(stickerCount: Int) {
        stickerObject.clearSticker(stickerCount);
        isDetectFace = true;
    }

    fun isDetectFace(): Boolean {
        return isDetectFace
    }

    fun setDetectFace(isDetectFace: Boolean) {
        this.isDetectFace = isDetectFace
    }
}
