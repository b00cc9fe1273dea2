/*
 * Loads images packaged as app assets. A single decode returns null when the asset cannot be
 * opened. The folder helpers list a folder's entries, join each name onto the folder path, and
 * throw NullPointerException if the listing or any decode comes back null.
 */
package com.pelnovia.vintagecam.pcamera.utils.reader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.IOException

object AssetReader {

    fun getBitmapFromAsset(context: Context, nameFile: String): Bitmap? {
        return try {
            context.assets.open(nameFile).use { istr -> BitmapFactory.decodeStream(istr) }
        } catch (e: IOException) {
            null
        }
    }

    fun getListBitmapFromAsset(context: Context, folder: String): ArrayList<Bitmap> {
        val listBitmap = ArrayList<Bitmap>()

        val listFile = context.assets.list(folder) ?: throw NullPointerException()
        for (file in listFile) {
            // One entry that fails to open or decode aborts the whole call, so no partial list is
            // returned.
            listBitmap.add(
                getBitmapFromAsset(
                    context,
                    folder + "/" + file
                ) ?: throw NullPointerException()
            )
        }

        return listBitmap
    }

    fun getListAssets(context: Context, folder: String): List<String> {
        val listFile = context.assets.list(folder) ?: throw NullPointerException()
        val listAssets = ArrayList<String>()

        for (file in listFile) {
            // Paths come back as "folder/name", the form getBitmapFromAsset expects.
            listAssets.add("$folder/$file")
        }

        return listAssets
    }
}
