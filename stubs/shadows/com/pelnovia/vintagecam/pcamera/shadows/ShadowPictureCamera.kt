// Stand-in for the camera device's still picture, a Robolectric shadow: Robolectric's own camera
// hands the JPEG callback no bytes, so this one hands it a plain grey JPEG of the camera's picture
// size, as a device hands over what its sensor saw.
package com.pelnovia.vintagecam.pcamera.shadows

import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Camera
import java.io.ByteArrayOutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCamera

@Implements(Camera::class)
class ShadowPictureCamera : ShadowCamera() {
    @RealObject
    private lateinit var camera: Camera

    @Implementation
    override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
        shutter?.onShutter()
        val size = camera.parameters.pictureSize
        val bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.GRAY)
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
        jpeg?.onPictureTaken(out.toByteArray(), camera)
    }
}
