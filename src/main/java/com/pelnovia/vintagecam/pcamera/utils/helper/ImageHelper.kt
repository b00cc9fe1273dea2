package com.pelnovia.vintagecam.pcamera.utils.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.Camera
import android.os.Environment
import android.util.DisplayMetrics
import androidx.exifinterface.media.ExifInterface
import com.pelnovia.vintagecam.pcamera.gl.capture.ImageCapture
import com.pelnovia.vintagecam.pcamera.utils.Constants
import java.io.File
import java.io.FileOutputStream

object ImageHelper {

    /**
     * Decodes the camera's JPEG and turns it upright by the display angle; the front camera's
     * picture is mirrored, as its preview is.
     */
    fun getBitmapFromCamera(data: ByteArray, cameraId: Int, angleOrientation: Int): Bitmap {
        val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
        val matrix = Matrix()
        matrix.postRotate(angleOrientation.toFloat())
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            matrix.postScale(-1f, 1f)
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * Draws one frame of the capture, releases the capture and saves the frame as a new JPEG in
     * the PCam folder. An edited picture keeps its original's name before the time stamp. Returns
     * the new file's path.
     */
    fun renderImageFromCamera(capture: ImageCapture, isHighQuality: Boolean, path: String? = null): String {
        val bitmap = capture.getBitmap()!!
        capture.release()
        val folder = File(Environment.getExternalStorageDirectory(), Constants.Path.FOLDER_APP)
        folder.mkdirs()
        val prefix = if (path == null) "IMG" else File(path).nameWithoutExtension
        val file = File(folder, prefix + "_" + System.currentTimeMillis() + ".jpg")
        FileOutputStream(file).use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, if (isHighQuality) 100 else 90, it)
        }
        return file.absolutePath
    }

    /**
     * The clockwise rotation in degrees that the picture's EXIF orientation asks for.
     */
    fun getCameraPhotoOrientation(imagePath: String): Int {
        return when (ExifInterface(imagePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    }

    fun getDensityName(context: Context): String {
        val dpi = context.resources.displayMetrics.densityDpi
        return when {
            dpi >= DisplayMetrics.DENSITY_XXXHIGH -> "xxxhdpi"
            dpi >= DisplayMetrics.DENSITY_XXHIGH -> "xxhdpi"
            dpi >= DisplayMetrics.DENSITY_XHIGH -> "xhdpi"
            dpi >= DisplayMetrics.DENSITY_HIGH -> "hdpi"
            dpi >= DisplayMetrics.DENSITY_MEDIUM -> "mdpi"
            else -> "ldpi"
        }
    }
}
