/*
 * Turns captured camera bytes into a filtered image file in the background and then shows it. The
 * bitmap is decoded using the current camera id and orientation. On tablet or low-screen devices
 * it is scaled to 1080 wide. It is then drawn through a new CameraRenderer set up from the live
 * view's circle mode, filter, style and first sticker, and face rectangles from the preview are
 * mapped into bitmap coordinates. The saved path goes to the media scanner, becomes lastPath,
 * clears isCaptureImage and loads into the thumbnail.
 */
package com.pelnovia.vintagecam.pcamera.screens.main

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.AsyncTask
import android.util.Log

import com.pelnovia.vintagecam.pcamera.R
import com.pelnovia.vintagecam.pcamera.gl.capture.ImageCapture
import com.pelnovia.vintagecam.pcamera.gl.renderer.CameraRenderer
import com.pelnovia.vintagecam.pcamera.utils.AppPreferences
import com.pelnovia.vintagecam.pcamera.utils.generate.StickerGenerate
import com.pelnovia.vintagecam.pcamera.utils.helper.ImageHelper
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView

import java.io.File

internal class PictureSaveTask(private val owner: PictureCallbackImpl, private val data: ByteArray) : AsyncTask<Void, Void, String>() {
    override fun doInBackground(vararg params: Void): String? {
        val bitmap = ImageHelper.getBitmapFromCamera(data, owner.activity.cameraId, owner.activity.angleOrientation)
        var bitmapScale: Bitmap
        if (owner.activity.resources.getBoolean(R.bool.is_tablet) || owner.activity.resources.getBoolean(R.bool.is_low_screen)) {
            if (bitmap.width > 1080) {
                // Keeps the aspect ratio at width 1080. For a 2160x3840 bitmap, 1080/2160*3840
                // gives 1920. toInt truncates, so a product slightly under 1920 lands on 1919.
                var bitmapSize = (1080F / bitmap.width * bitmap.height).toInt()
                // Round a 1919 px height up to 1920
                if (bitmapSize == 1919) bitmapSize++
                bitmapScale = Bitmap.createScaledBitmap(bitmap, 1080, bitmapSize, false)
            } else {
                bitmapScale = bitmap
            }
        } else {
            bitmapScale = bitmap
        }
        Log.e("IMAGE_OUT_SIZE", bitmapScale.width.toString() + " " + bitmapScale.height)
        val capture = ImageCapture(bitmapScale.width, bitmapScale.height)
        Log.e("FACE_CAPTURE", bitmapScale.width.toString() + " " + bitmapScale.height)
        // A separate renderer, not the live one, draws the capture. It copies circle mode and the
        // low-screen flag from the live view, so the saved image uses the preview's settings.
        val renderer = CameraRenderer(owner.activity.cameraView!!)
        renderer.isCircleMode = owner.activity.cameraView!!.isCircleMode
        renderer.bitmapCapture = bitmapScale
        renderer.isCapture = true
        renderer.isLowScreen = owner.activity.cameraView!!.cameraRenderer.isLowScreen
        renderer.resFilter = owner.activity.filterAdapter!!.filterRes
        // A styleIndex of -1 in the main style adapter means the style comes from the favorite
        // style adapter instead.
        val styleModel = if (owner.activity.styleAdapter!!.styleIndex == -1) owner.activity.favoriteStyleAdapter!!.styleModel else owner.activity.styleAdapter!!.styleModel
        renderer.styleModel = styleModel
        // Only the first sticker resource of the style is used, and a style with none leaves
        // sticker unset.
        if (0 != styleModel.listStickerRes.size) {
            renderer.sticker = StickerGenerate.getStickerModel(styleModel.listStickerRes[0], owner.activity.resources.getBoolean(R.bool.is_tablet), owner.activity.resources.getBoolean(R.bool.is_low_screen))
        }
        val listRectFace = ArrayList<Rect>()
        // Copies of the view's rectangles are scaled, so the live overlay keeps its own. Left/right
        // use the height ratio and top/bottom the width ratio, because screen and bitmap axes are
        // swapped. For example, screen height 1920 and bitmap height 3840 double left and right.
        if (!owner.activity.cameraView!!.listRectFace.isEmpty()) {
            owner.activity.cameraView!!.listRectFace
                    .asSequence()
                    .map { Rect(it) }
                    .map {
                        it.right = (it.right * (bitmapScale.height.toFloat() / owner.activity.screenHeight)).toInt()
                        it.left = (it.left * (bitmapScale.height.toFloat() / owner.activity.screenHeight)).toInt()
                        it.top = (it.top * (bitmapScale.width.toFloat() / owner.activity.screenWidth)).toInt()
                        it.bottom = (it.bottom * (bitmapScale.width.toFloat() / owner.activity.screenWidth)).toInt()
                        return@map it
                    }
                    .forEach {
                        listRectFace.add(it)
                    }
        }
        // An empty list is still passed when the preview has no face rectangles.
        capture.setListRectFace(listRectFace)
        capture.setRendererOnGL(renderer)
        // Returns the saved file path. isHighQuality is read here, when the save runs, not when
        // the shutter fired.
        return ImageHelper.renderImageFromCamera(capture, AppPreferences.isHighQuality)
    }

    /**
     * Runs on the UI thread after the render. The broadcast asks the media scanner to index the
     * new file so it appears in galleries.
     */
    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        owner.activity.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(result))))
        owner.activity.lastPath = result!!
        // isCaptureImage is cleared here rather than at shutter time, so it stays set for the
        // whole background save.
        owner.activity.isCaptureImage = false
        Glide.with(owner.activity).load(owner.activity.lastPath).into(owner.activity.findViewById<RoundedImageView>(R.id.img_thumb))
    }
}
