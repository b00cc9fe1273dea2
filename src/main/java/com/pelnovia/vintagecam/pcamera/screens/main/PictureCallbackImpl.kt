/*
 * After a shot, starts saving the JPEG bytes in the background, restarts the preview, and turns
 * face detection back on when the camera reports support for it.
 */
package com.pelnovia.vintagecam.pcamera.screens.main

import android.hardware.Camera
import android.util.Log

internal class PictureCallbackImpl(val activity: MainActivity) : Camera.PictureCallback {
    override fun onPictureTaken(data: ByteArray, camera: Camera?) {
        PictureSaveTask(this, data).execute()
        camera!!.startPreview()
        val parameters = camera.parameters
        val maxNumDetectedFaces = parameters.maxNumDetectedFaces
        if (maxNumDetectedFaces > 0) {
            Log.e("CAMERA_PARAM", "face supported $maxNumDetectedFaces")
            camera.startFaceDetection()
        }
    }
}
