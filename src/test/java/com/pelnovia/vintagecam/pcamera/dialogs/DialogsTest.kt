/*
 * Shows the rate, delete and share dialogs over a settings screen and checks what each click does.
 * The helper shows a dialog, checks that it is the latest dialog and that the given views are
 * visible, and returns it typed so the test can set its listener. The tests then read the
 * application's queue of started activities. Each read of that queue takes one intent off it, so
 * every click is matched to exactly one read, and a null read means nothing was started.
 */
package com.pelnovia.vintagecam.pcamera.dialogs

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.TextView
import com.pelnovia.vintagecam.pcamera.R
import com.pelnovia.vintagecam.pcamera.screens.settings.SettingsActivity
import com.pelnovia.vintagecam.pcamera.screens.settings.storeResolves
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own settings
     * activity.
     */
    private val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Both store addresses end with this part, so the two rate clicks differ only in scheme and
     * host.
     */
    private val id = "details?id=com.pelnovia.vintagecam.pcamera"

    private fun <T : BaseDialog> shown(dialog: T, vararg views: Int): T {
        dialog.show()
        // This fails if the dialog's show did not go through the platform dialog that Robolectric
        // records.
        assertSame(dialog, ShadowDialog.getLatestDialog())
        views.forEach { assertTrue(dialog.findViewById<View>(it).isShown) }
        return dialog
    }

    private fun click(dialog: BaseDialog, view: Int) = dialog.findViewById<View>(view).performClick()

    @Test
    fun rateDialogOpensStoreAndDismisses() {
        var dialog = shown(RateDialog(activity), R.id.tv_rate, R.id.tv_cancel)
        click(dialog, R.id.tv_rate)
        // With nothing else set up, Rate opens the market: address and dismisses the dialog.
        assertEquals("market://$id", shadowOf(app).nextStartedActivity.data.toString())
        assertFalse(dialog.isShowing)

        // Once storeResolves has been called with the web address, the same click opens that
        // address instead of the market one.
        storeResolves("http://play.google.com/store/apps/$id")
        dialog = shown(RateDialog(activity))
        click(dialog, R.id.tv_rate)
        assertEquals("http://play.google.com/store/apps/$id", shadowOf(app).nextStartedActivity.data.toString())

        dialog = shown(RateDialog(activity))
        click(dialog, R.id.tv_cancel)
        assertFalse(dialog.isShowing)
        // Cancel only dismisses: the queue of started activities stays empty.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun deleteDialogShowsCountAndCallsListener() {
        val ask = activity.getString(R.string.do_you_want_delete)
        var deleted = 0
        val dialog = DeleteDialog(activity, 3)
        dialog.listener = object : DeleteDialog.DeleteDialogListener { override fun onDelete() { deleted++ } }
        shown(dialog, R.id.tv_mess, R.id.tv_delete, R.id.tv_cancel)
        // The message is the string resource followed by the count and a plural word; a count of 1
        // gives "file", as checked below.
        assertEquals("$ask 3 files", dialog.findViewById<TextView>(R.id.tv_mess).text.toString())
        click(dialog, R.id.tv_delete)
        // The delete click calls the listener once. Cancel is then clicked on the same dialog and
        // dismisses it.
        assertEquals(1, deleted)
        click(dialog, R.id.tv_cancel)
        assertFalse(dialog.isShowing)

        val one = shown(DeleteDialog(activity, 1))
        assertEquals("$ask 1 file", one.findViewById<TextView>(R.id.tv_mess).text.toString())
    }

    @Test
    fun shareDialogStartsChooserPerTarget() {
        // The shared file must exist under the PCam folder before its content URI is built.
        val file = File(Environment.getExternalStorageDirectory(), "PCam/IMG_1.jpg")
        file.parentFile!!.mkdirs()
        file.writeBytes(byteArrayOf(1))
        val dialog = shown(ShareDialog(activity, file.path), R.id.img_fb, R.id.img_insta, R.id.img_twiter, R.id.tv_button)
        // A null target means the share intent names no package, so the chooser offers every app
        // that accepts it.
        val targets = mapOf(R.id.img_fb to "com.facebook.katana", R.id.img_insta to "com.instagram.android",
            R.id.img_twiter to "com.twitter.android", R.id.tv_button to null)
        for ((view, target) in targets) {
            click(dialog, view)
            val chooser = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, share.action)
            assertEquals("image/jpeg", share.type)
            // Every target gets the same chooser, type and subject; only the package differs.
            assertEquals(target, share.`package`)
            assertEquals(app.getString(R.string.great_photo), share.getStringExtra(Intent.EXTRA_SUBJECT))
            val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
            assertEquals("com.pelnovia.vintagecam.pcamera.provider", uri.authority)
        }
    }
}
