/*
 * Collects the images and videos the MediaStore lists on external storage and groups them by
 * album. Both queries read bucket id, bucket name, date taken and file path sorted newest first,
 * images are added before videos, and each row becomes a GalleryModel with its date formatted as
 * day/month/year. The final groupBy keeps first-seen album order and, inside each album, images
 * newest first followed by videos newest first.
 */
package com.pelnovia.vintagecam.pcamera.utils.generate

import android.content.Context
import android.provider.MediaStore
import android.util.Log

import com.pelnovia.vintagecam.pcamera.models.GalleryModel

import java.text.SimpleDateFormat
import java.util.Date

object ImageGenerate {

    fun loadImage(context: Context): Map<String, List<GalleryModel>> {

        val dataList = ArrayList<GalleryModel>()
        val uriExternalImage = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val uriExternalVideo = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATA)
        val projectionVid = arrayOf(MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DATA)
        // Uses the default locale and time zone; two photos taken hours apart on the same day get
        // the same string.
        val formatter = SimpleDateFormat("dd/MM/yyyy")

        val cursor = context.contentResolver.query(uriExternalImage, projection, null, null, "${MediaStore.Images.Media.DATE_TAKEN} DESC")
        if (cursor != null) {
            while (cursor.moveToNext()) {

                val albumId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID))
                val albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME))
                val path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
                val time = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN))

                // The check is case-sensitive: a path ending in .gif is skipped, one ending in
                // .GIF is kept.
                if (!path.endsWith(".gif")) {
                    val date = formatter.format(Date(time))
                    dataList.add(GalleryModel(path, albumId, albumName, GalleryModel.GalleryType.TYPE_IMAGE, date))
                }
            }
            cursor.close()
        }

        val cursorVid = context.contentResolver.query(uriExternalVideo, projectionVid, null, null, "${MediaStore.Video.Media.DATE_TAKEN} DESC")
        Log.e("LOAD_DATA", cursorVid!!.count.toString())
        // The count check guards the do-while, which reads the row under moveToFirst before
        // testing moveToNext.
        if (cursorVid.count > 0) {
            cursorVid.moveToFirst()
            do {

                val albumId = cursorVid.getString(cursorVid.getColumnIndex(MediaStore.Video.Media.BUCKET_ID))
                val albumName = cursorVid.getString(cursorVid.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME))
                val path = cursorVid.getString(cursorVid.getColumnIndex(MediaStore.Video.Media.DATA))
                val time = cursorVid.getLong(cursorVid.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN))

                Log.e("LOAD_DATA", path)
                val date = formatter.format(Date(time))
                dataList.add(GalleryModel(path, albumId, albumName, GalleryModel.GalleryType.TYPE_VIDEO, date))
            } while (cursorVid.moveToNext())
        }
        cursorVid.close()

        // groupBy returns a LinkedHashMap keyed by bucket id, so two albums with the same display
        // name but different ids stay apart.
        return dataList.groupBy { it.albumId }
    }

}
