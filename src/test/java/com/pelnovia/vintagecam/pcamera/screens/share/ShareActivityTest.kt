/*
 * A Robolectric test that opens the share screen for a 40x30 JPEG in PCam, waits for its preview
 * to load and clicks each share button in turn. Every button must start a chooser around an
 * ACTION_SEND of image/jpeg that carries the photo's content URI, a subject and a store link. The
 * four buttons differ only in the target package, where null means that no package is set and the
 * choice is left to the chooser.
 */
package com.pelnovia.vintagecam.pcamera.screens.share

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.pelnovia.vintagecam.pcamera.R
import com.pelnovia.vintagecam.pcamera.TestDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ShareActivityTest {

    @Test
    fun eachButtonSharesThePhotoThroughAChooser() {
        TestDevice.clearFileProviderRoots()
        val photo = File(Environment.getExternalStorageDirectory(), "PCam/p1_1.jpg")
        photo.parentFile!!.mkdirs()
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val intent = Intent().putExtra("STRING_PATH_IMAGE", photo.path)
        val share = Robolectric.buildActivity(ShareActivity::class.java, intent).setup().get()
        val image = share.findViewById<ImageView>(R.id.img_image)
        // Glide decodes on its own threads and hands the picture to the main thread.
        repeat(100) { if (image.drawable == null) Thread.sleep(50).also { shadowOf(Looper.getMainLooper()).idle() } }
        assertNotNull(image.drawable)

        val targets = mapOf(R.id.img_fb to "com.facebook.katana", R.id.img_insta to "com.instagram.android",
            R.id.img_twiter to "com.twitter.android", R.id.img_share_more to null)
        for ((button, target) in targets) {
            share.findViewById<View>(button).performClick()
            val chooser = shadowOf(share).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            // Action, type and package are compared as one list, so a failure reports all three
            // values at once.
            assertEquals(listOf(Intent.ACTION_SEND, "image/jpeg", target), listOf(send.action, send.type, send.`package`))
            // The stream URI is the app's provider authority, then the external root, then the
            // photo's path under external storage.
            assertEquals(Uri.parse("content://${share.packageName}.provider/external/PCam/p1_1.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM))
            assertEquals(share.getString(R.string.great_photo), send.getStringExtra(Intent.EXTRA_SUBJECT))
            assertEquals("https://play.google.com/store/apps/details?id=${share.packageName}", send.getStringExtra(Intent.EXTRA_TEXT))
        }
    }
}
