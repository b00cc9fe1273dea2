/*
 * Opens a tagged photo from the gallery in the photo editor and drives it with clicks, value-bar
 * drags and list taps. After each step it reads the GL renderer's state, but only once the GL
 * thread has run every event queued before. The tests check the adjustment values, the chosen
 * style and filter, the undo order, the save result and the gallery groups after the result comes
 * back. The gallery is started lazily, after FakeMedia has been registered in setup.
 */
package com.pelnovia.vintagecam.pcamera.screens

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.SeekBar
import androidx.exifinterface.media.ExifInterface
import androidx.recyclerview.widget.RecyclerView
import com.pelnovia.vintagecam.pcamera.R
import com.pelnovia.vintagecam.pcamera.gl.surface.ImageSurfaceView
import com.pelnovia.vintagecam.pcamera.screens.gallery.FakeMedia
import com.pelnovia.vintagecam.pcamera.screens.main.FilterAdapter
import com.pelnovia.vintagecam.pcamera.screens.main.StyleAdapter
import com.pelnovia.vintagecam.pcamera.screens.share.ShareActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

// Native graphics would need java.io opened to the tests for BitmapFactory.decodeFile.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class EditPhotoActivityTest {
    /**
     * This is first read in openEditor, after FakeMedia.register, so the gallery's loads see the
     * fake media provider.
     */
    private val gallery by lazy { FakeMedia.openGallery() }
    private lateinit var photo: File
    private lateinit var editor: EditPhotoActivity

    /** A 1000x3000 JPEG tagged to be turned 90 degrees, opened from the gallery. */
    @Before
    fun openEditor() {
        FakeMedia.register()
        // Row 1 is PCam/p1.jpg, the first photo of the newest day in the PCam album, which is why
        // the click below uses group 0, position 0.
        photo = File(FakeMedia.rows[1][3].toString())
        photo.parentFile!!.mkdirs()
        photo.outputStream().use { Bitmap.createBitmap(1000, 3000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // With the 90-degree tag, the editor sees the picture as 3000 wide by 1000 high.
        ExifInterface(photo.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString()) }.saveAttributes()
        FakeMedia.click(gallery, 0, 0)
        // Peek leaves the intent queued, so the later nextStartedActivity can hand the same
        // request back to receiveResult.
        editor = Robolectric.buildActivity(EditPhotoActivity::class.java, shadowOf(gallery).peekNextStartedActivity()).setup().get()
        FakeMedia.idle()
    }

    private fun click(id: Int) = editor.findViewById<View>(id).performClick()

    /**
     * Sends one event for each action at the given x and at half the view's height, all with the
     * same zero times.
     */
    private fun touch(id: Int, vararg actions: Int, x: Float = 1f) {
        val view = editor.findViewById<View>(id)
        for (action in actions) view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, view.height / 2f, 0))
    }

    /** Drags the value bar to 80 of 100, or the share given, as a finger does. */
    private fun drag(share: Float = 0.8f) = editor.findViewById<SeekBar>(R.id.seek_bar_value).run {
        // The x is the left padding plus the share of the track width between paddings; 0.8 gives
        // progress 80 of 100.
        touch(id, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, x = paddingLeft + share * (width - paddingLeft - paddingRight))
    }

    /** Taps the row that shows the given name in the tab's list. */
    private fun pick(tab: Int, name: String): RecyclerView.Adapter<*> {
        click(tab)
        val list = editor.findViewById<RecyclerView>(R.id.rv_function)
        val adapter = list.adapter!!
        // The row is found by name in whichever adapter the tab shows. A name that is not there
        // gives -1, and the click below then fails.
        val position = if (adapter is StyleAdapter) adapter.listStyle.indexOfFirst { it.styleName == name }
        else (adapter as FilterAdapter).listFilter.indexOfFirst { it.filterName == name }
        // After scrolling, the main looper is idled so the row is laid out; without this the view
        // holder below would be null.
        list.scrollToPosition(position)
        FakeMedia.idle()
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        return adapter
    }

    /** The renderer, once the GL thread has run every change queued before now. */
    private fun renderer() = (editor.findViewById<RelativeLayout>(R.id.layout_image).getChildAt(0) as ImageSurfaceView).run {
        // Events on the GL thread run in order, so when this latch opens, every change queued
        // before it has been applied.
        val done = CountDownLatch(1)
        queueEvent { done.countDown() }
        assertTrue(done.await(10, TimeUnit.SECONDS))
        imageRenderer
    }

    @Test
    fun editedPhotoIsSavedAndHandedToShare() {
        click(R.id.img_brightness)
        drag()
        // Moving brightness from the middle to 80 gives 0.3.
        assertEquals(0.3f, renderer().brightness, 1e-4f)
        pick(R.id.tv_tab_style, "Romance 02")
        assertEquals("style/style10/sticker", renderer().stickerModel!!.resSticker)
        // The original picture shows only while tv_origin is held down.
        touch(R.id.tv_origin, MotionEvent.ACTION_DOWN)
        assertTrue(renderer().isOriginImage)
        touch(R.id.tv_origin, MotionEvent.ACTION_UP)
        assertFalse(renderer().isOriginImage)

        click(R.id.tv_save)
        val result = shadowOf(editor).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        val saved = File(result.getStringExtra("STRING_PATH_IMAGE")!!)
        // Save writes a new file next to the original and leaves the original in place.
        assertTrue(photo.exists() && saved != photo && saved.parentFile == photo.parentFile)
        // The turned picture is 3000x1000. It is saved at 2000 wide, and 1000 * 2000 / 3000 gives
        // a height of 666.
        assertEquals(listOf(2000, 666), BitmapFactory.decodeFile(saved.path).run { listOf(width, height) })

        shadowOf(gallery).receiveResult(shadowOf(gallery).nextStartedActivity, Activity.RESULT_OK, result)
        FakeMedia.idle()
        val share = shadowOf(gallery).nextStartedActivity
        assertEquals(ShareActivity::class.java.name, share.component!!.className)
        assertEquals(saved.path, share.getStringExtra("STRING_PATH_IMAGE"))
        // The saved photo shows up as a group of one ahead of the gallery's two date groups, 2 and
        // 1, shown before editing.
        assertEquals(listOf(1, 2, 1), FakeMedia.groups(gallery))
    }

    @Test
    fun undoWalksBackEachKindOfAction() {
        // Five adjustment actions, each dragged to 80, followed by a style and then a filter.
        for (id in listOf(R.id.tv_brightness, R.id.img_contrast, R.id.tv_saturation, R.id.img_temp, R.id.tv_tone)) {
            click(id)
            drag()
        }
        val styles = pick(R.id.tv_tab_style, "Romance 02") as StyleAdapter
        val filters = pick(R.id.tv_tab_filter, "Milk") as FilterAdapter
        val renderer = renderer()
        val values = { renderer.run { floatArrayOf(brightness, contrast, saturation, temp, tone) } }
        assertArrayEquals(floatArrayOf(0.3f, 1.3f, 1.3f, 1.06f, 1.06f), values(), 1e-4f)
        assertEquals(listOf(R.raw.camera_fragment_glitch_10, R.raw.camera_fragment_filter_02), listOf(renderer.styleModel.styleRes, renderer.resFilter))

        // Undo goes back newest first: first the filter, then the style, each returning to list
        // index 0 and its default resource.
        click(R.id.tv_undo)
        assertEquals(listOf(R.raw.camera_fragment_filter, 0), listOf(renderer().resFilter, filters.filterIndex))
        click(R.id.tv_undo)
        assertEquals(listOf(R.raw.camera_fragment_glitch, 0), listOf(renderer().styleModel.styleRes, styles.styleIndex))
        // The adjust tab is selected before the five remaining undos, which take every value back
        // to neutral.
        click(R.id.tv_tab_adjust)
        repeat(5) { click(R.id.tv_undo) }
        assertArrayEquals(floatArrayOf(0f, 1f, 1f, 1f, 1f), values(), 1e-4f)
        // The bar returns to its middle, 50, which matches the neutral values.
        assertEquals(50, editor.findViewById<SeekBar>(R.id.seek_bar_value).progress)
    }

    @Test
    fun undoWithNothingLeftResetsAndSaveWithNoActionCancels() {
        // A drag before any adjustment is chosen, then an undo with the style tab showing.
        drag()
        click(R.id.tv_tab_style)
        click(R.id.tv_undo)
        click(R.id.tv_tab_adjust)
        val bar = editor.findViewById<SeekBar>(R.id.seek_bar_value)
        assertEquals(50, bar.progress)
        click(R.id.tv_undo)
        assertEquals(50, bar.progress)
        // A further undo with nothing left keeps the bar at 50 and brightness at 0.
        assertEquals(0f, renderer().brightness)

        // The folder listing is taken before Save so the test can check that Save wrote no file.
        val files = photo.parentFile!!.list()!!.toSet()
        click(R.id.tv_save)
        assertTrue(editor.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).resultCode)
        assertEquals(files, photo.parentFile!!.list()!!.toSet())
    }

    @Test
    fun touchWithoutMovingAfterSwitchingLeavesTheOtherAdjustment() {
        click(R.id.img_brightness)
        drag()
        click(R.id.tv_contrast)
        drag(0.5f)
        // Contrast's bar is only touched at its middle and not moved, and the single undo still
        // leaves brightness at 0.3.
        click(R.id.tv_undo)
        assertEquals(0.3f, renderer().brightness, 1e-4f)
    }
}
