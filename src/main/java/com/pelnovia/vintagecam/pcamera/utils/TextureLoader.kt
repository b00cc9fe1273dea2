/*
 * Uploads bitmaps into OpenGL ES 2.0 textures on the calling thread, which must hold a current GL
 * context. loadCubeMap builds two cube-map textures from two sets of six drawable resources,
 * loadTexture makes one mipmapped 2D texture from an asset image, and loadTextures does the same
 * for each file in an asset folder. Each method generates the names first, then binds one texture
 * at a time, sets linear filtering, uploads pixels and unbinds.
 */
package com.pelnovia.vintagecam.pcamera.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.opengl.GLES20.*
import android.opengl.GLUtils

import com.pelnovia.vintagecam.pcamera.utils.reader.AssetReader

object TextureLoader {

    /**
     * Returns two texture names: index 0 holds the faces from cubeResources, index 1 those from
     * cubeResourcesBlend. Each array needs at least six ids, read in face order -X, +X, -Y, +Y,
     * -Z, +Z, so cubeResources[3] becomes the +Y face of the first cube.
     */
    fun loadCubeMap(
        context: Context, cubeResources: IntArray, cubeResourcesBlend: IntArray
    ): IntArray {

        val textureIds = IntArray(2)
        glGenTextures(2, textureIds, 0)

        // GL never hands out 0 as a texture name, so a 0 here means generation failed and the
        // zeroed array goes back to the caller.
        if (textureIds[0] == 0) return textureIds

        val options = BitmapFactory.Options()
        // Keeps each bitmap at the pixel size stored in the resource instead of scaling it for
        // screen density.
        options.inScaled = false

        val cubeBitmaps = arrayOfNulls<Bitmap>(6)
        for (i in 0..5) {
            cubeBitmaps[i] = BitmapFactory.decodeResource(context.resources, cubeResources[i], options)
            if (cubeBitmaps[i] == null) {
                glDeleteTextures(1, textureIds, 0)
                return textureIds
            }
        }

        glBindTexture(GL_TEXTURE_CUBE_MAP, textureIds[0])
        glTexParameteri(GL_TEXTURE_CUBE_MAP, GL_TEXTURE_MIN_FILTER, GL_LINEAR)
        glTexParameteri(GL_TEXTURE_CUBE_MAP, GL_TEXTURE_MAG_FILTER, GL_LINEAR)
        GLUtils.texImage2D(GL_TEXTURE_CUBE_MAP_NEGATIVE_X, 0, cubeBitmaps[0], 0)
        GLUtils.texImage2D(GL_TEXTURE_CUBE_MAP_POSITIVE_X, 0, cubeBitmaps[1], 0)
        GLUtils.texImage2D(GL_TEXTURE_CUBE_MAP_NEGATIVE_Y, 0, cubeBitmaps[2], 0)
        GLUtils.texImage2D(GL_TEXTURE_CUBE_MAP_POSITIVE_Y, 0, cubeBitmaps[3], 0)
        GLUtils.texImage2D(GL_TEXTURE_CUBE_MAP_NEGATIVE_Z, 0, cubeBitmaps[4], 0)
        GLUtils.texImage2D(GL_TEXTURE_CUBE_MAP_POSITIVE_Z, 0, cubeBitmaps[5], 0)
        glBindTexture(GL_TEXTURE_CUBE_MAP, 0)

        val cubeBitmapsBlend = arrayOfNulls<Bitmap>(6)
        for (i in 0..5) {
            cubeBitmapsBlend[i] = BitmapFactory.decodeResource(context.resources, cubeResourcesBlend[i], options)
            if (cubeBitmapsBlend[i] == null) {
                glDeleteTextures(1, textureIds, 0)
                return textureIds
            }
        }

        glBindTexture(GL_TEXTURE_CUBE_MAP, textureIds[1])
        glTexParameteri(GL_TEXTURE_CUBE_MAP, GL_TEXTURE_MIN_FILTER, GL_LINEAR)
        glTexParameteri(GL_TEXTURE_CUBE_MAP, GL_TEXTURE_MAG_FILTER, GL_LINEAR)
        GLUtils.texImage2D(GL_TEXTURE_CUBE_MAP_NEGATIVE_X, 0, cubeBitmapsBlend[0], 0)
        GLUtils.texImage2D(GL_TEXTURE_CUBE_MAP_POSITIVE_X, 0, cubeBitmapsBlend[1], 0)
        GLUtils.texImage2D(GL_TEXTURE_CUBE_MAP_NEGATIVE_Y, 0, cubeBitmapsBlend[2], 0)
        GLUtils.texImage2D(GL_TEXTURE_CUBE_MAP_POSITIVE_Y, 0, cubeBitmapsBlend[3], 0)
        GLUtils.texImage2D(GL_TEXTURE_CUBE_MAP_NEGATIVE_Z, 0, cubeBitmapsBlend[4], 0)
        GLUtils.texImage2D(GL_TEXTURE_CUBE_MAP_POSITIVE_Z, 0, cubeBitmapsBlend[5], 0)
        glBindTexture(GL_TEXTURE_CUBE_MAP, 0)

        // GLUtils.texImage2D has already copied the pixels into GL, so all twelve bitmaps can be
        // freed once both cubes are uploaded.
        for (cubeBitmap in cubeBitmaps) cubeBitmap?.recycle()
        for (cubeBitmapBlend in cubeBitmapsBlend) cubeBitmapBlend?.recycle()
        return textureIds
    }


    fun loadTexture(context: Context, assetsUrl: String): Int {

        val textureHandle = IntArray(1)
        glGenTextures(1, textureHandle, 0)

        if (textureHandle[0] == 0) return 0

        val bitmapTexture = AssetReader.getBitmapFromAsset(context, assetsUrl)

        glBindTexture(GL_TEXTURE_2D, textureHandle[0])
        // A mipmap min filter leaves the texture incomplete until the mip levels exist, which is
        // why glGenerateMipmap runs after the upload.
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR_MIPMAP_LINEAR)
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR)
        GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmapTexture, 0)

        // Mipmaps are built from GL's own copy of level 0, so the bitmap can be recycled before
        // glGenerateMipmap.
        bitmapTexture!!.recycle()

        glGenerateMipmap(GL_TEXTURE_2D)
        glBindTexture(GL_TEXTURE_2D, 0)

        return textureHandle[0]
    }

    /**
     * Gives one texture per file in assetsFolder; textureHandle[i] holds the file at
     * assetsList[i], so the result follows the order AssetManager.list returns.
     */
    fun loadTextures(context: Context, assetsFolder: String): IntArray {

        val assetsList = context.assets.list(assetsFolder)

        val textureHandle = IntArray(assetsList!!.size)
        glGenTextures(assetsList.size, textureHandle, 0)

        if (textureHandle[0] == 0) return textureHandle

        for (i in assetsList.indices) {
            val bitmapTexture = AssetReader.getBitmapFromAsset(context, "$assetsFolder/${assetsList[i]}")
            glBindTexture(GL_TEXTURE_2D, textureHandle[i])
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR_MIPMAP_LINEAR)
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR)
            GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmapTexture, 0)
            glGenerateMipmap(GL_TEXTURE_2D)
            glBindTexture(GL_TEXTURE_2D, 0)
        }

        return textureHandle
    }
}
