/*
 * FakeMedia stands in for the phone's media provider, serving fixed rows of image or video paths.
 * GalleryActivityTest opens the gallery from the camera screen and checks album counts, date
 * groups, tab and album switching, and what a tap on a photo or a video starts. register installs
 * the provider and makes async loads run inline, so openGallery returns with its loads done. A
 * test can change that executor again to hold the loads back.
 */
package com.pelnovia.vintagecam.pcamera.screens.gallery

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnovia.vintagecam.pcamera.R
import com.pelnovia.vintagecam.pcamera.TestDevice
import com.pelnovia.vintagecam.pcamera.screens.EditPhotoActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.io.File

/**
 * The phone's media provider: albums PCam (1) and Camera (2), photos and videos on several days,
 * newest first as the gallery asks. Rows: album id, album name, date taken, path.
 */
class FakeMedia : ContentProvider() {
    /** The rows served, and every cursor handed out. */
    var media = rows
    /**
     * Every cursor handed out is kept here, so a test can check afterwards that the gallery closed
     * each one.
     */
    val cursors = mutableListOf<MatrixCursor>()

    /**
     * Only the URI decides what is served: the video URI gets the .mp4 rows and any other URI gets
     * the rest. The selection, its arguments and the sort order are ignored. addRow needs exactly
     * four requested columns, in row order.
     */
    override fun query(uri: Uri, columns: Array<String>?, where: String?, args: Array<String>?, order: String?) =
        MatrixCursor(columns).apply {
            val videos = uri == MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            media.filter { it[3].toString().endsWith(".mp4") == videos }.forEach { addRow(it) }
            cursors += this
        }

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, where: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, where: String?, args: Array<String>?) = 0

    companion object {
        /**
         * The day is turned into milliseconds; for example, day 10 gives 864,000,000. The path is
         * resolved under external storage.
         */
        private fun row(id: String, album: String, day: Long, path: String) =
            arrayOf<Any>(id, album, day * 86_400_000L, File(Environment.getExternalStorageDirectory(), path).path)

        /**
         * This is a getter, so each read builds new rows with the current test's storage folder.
         * Once filtered to photos (days 20, 10, 10, 5) or videos (days 10, 3), each list is newest
         * first.
         */
        val rows get() = listOf(
            row("2", "Camera", 20, "DCIM/c1.jpg"), row("1", "PCam", 10, "PCam/p1.jpg"), row("1", "PCam", 10, "PCam/p2.jpg"),
            row("1", "PCam", 5, "PCam/p3.jpg"), row("1", "PCam", 10, "PCam/v1.mp4"), row("2", "Camera", 3, "DCIM/c2.mp4")
        )

        fun register(): FakeMedia {
            // Registered under the "media" authority, so media-store queries reach this provider.
            val media = Robolectric.buildContentProvider(FakeMedia::class.java).create("media").get()
            // Async loads run at once on the calling thread, so opening the gallery finishes its
            // queries before it returns.
            ShadowPausedAsyncTask.overrideExecutor { it.run() }
            TestDevice.clearFileProviderRoots()
            return media
        }

        /** Opens the gallery from the camera screen's thumbnail and lets its loads finish. */
        fun openGallery(): GalleryActivity {
            TestDevice.addCameras()
            TestDevice.grantPermissions()
            val main = TestDevice.launch().get()
            main.findViewById<View>(R.id.img_thumb).performClick()
            val gallery = Robolectric.buildActivity(GalleryActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
            idle()
            return gallery
        }

        fun idle() = shadowOf(Looper.getMainLooper()).idle()

        /**
         * The group is the index among the shown date rows, and the position is the index inside
         * that row's child list. Both must be laid out as children.
         */
        fun click(gallery: GalleryActivity, group: Int, position: Int) {
            val dates = gallery.findViewById<RecyclerView>(R.id.rv_gallery)
            dates.getChildAt(group).findViewById<RecyclerView>(R.id.rv_gallery_child).getChildAt(position).performClick()
        }

        /** The sizes of the date groups shown. */
        fun groups(gallery: GalleryActivity) =
            (gallery.findViewById<RecyclerView>(R.id.rv_gallery).adapter as GalleryParentAdapter).galleryMap.values.map { it.size }
    }
}

@RunWith(RobolectricTestRunner::class)
class GalleryActivityTest {

    /**
     * This is a new provider for each test, and a test can replace its rows before opening the
     * gallery.
     */
    private lateinit var media: FakeMedia

    @Before
    fun setUp() {
        media = FakeMedia.register()
    }

    private fun album(gallery: GalleryActivity) =
        listOf(R.id.tv_album_name, R.id.tv_image_count, R.id.tv_video_count).map { gallery.findViewById<TextView>(it).text.toString() }

    @Test
    fun opensPCamAlbumAndSwitchesTabsAndAlbums() {
        val gallery = FakeMedia.openGallery()
        // PCam has three photos and one video. The photos fall on two days, holding 2 and 1.
        assertEquals(listOf("PCam", "3", "1"), album(gallery))
        assertEquals(listOf(2, 1), FakeMedia.groups(gallery))
        gallery.findViewById<View>(R.id.view_tab_video).performClick()
        FakeMedia.idle()
        // The video tab holds only v1, in one date group.
        assertEquals(listOf(1), FakeMedia.groups(gallery))

        gallery.findViewById<View>(R.id.view_album).performClick()
        val popup = shadowOf(gallery.application).latestPopupWindow
        FakeMedia.idle()
        val albums = popup.contentView as RecyclerView
        val names = (0 until albums.childCount).map { albums.getChildAt(it).findViewById<TextView>(R.id.tv_album_name).text }
        // The album popup lists Camera before PCam.
        assertEquals(listOf("Camera", "PCam"), names)
        albums.getChildAt(0).performClick()
        FakeMedia.idle()
        assertFalse(popup.isShowing)
        // Choosing Camera closes the popup and shows c1 and c2, one photo and one video, with one
        // photo group.
        assertEquals(listOf("Camera", "1", "1"), album(gallery))
        assertEquals(listOf(1), FakeMedia.groups(gallery))
    }

    @Test
    fun photoOpensEditorAndVideoOpensViewer() {
        val gallery = FakeMedia.openGallery()
        // Group 0, position 1 is PCam/p2.jpg, which is row 2. The gallery starts the editor for a
        // result, with request code 222.
        FakeMedia.click(gallery, 0, 1)
        val edit = shadowOf(gallery).nextStartedActivityForResult
        assertEquals(EditPhotoActivity::class.java.name, edit.intent.component!!.className)
        assertEquals(222, edit.requestCode)
        assertEquals(FakeMedia.rows[2][3], edit.intent.getStringExtra("STRING_PATH_IMAGE"))

        gallery.findViewById<View>(R.id.view_tab_video).performClick()
        FakeMedia.idle()
        FakeMedia.click(gallery, 0, 0)
        val view = shadowOf(gallery).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, "video/mp4"), listOf(view.action, view.type))
        // The video is opened through the app's file provider as a content URI with read access
        // granted, not as a file path.
        assertEquals("content://${gallery.packageName}.provider/external/PCam/v1.mp4", view.data.toString())
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun albumTapBeforeLoadWaitsAndLoadClosesCursors() {
        val loads = mutableListOf<Runnable>()
        // Loads are queued here and not run, so the album tap below comes before any data exists.
        ShadowPausedAsyncTask.overrideExecutor { loads += it }
        val gallery = FakeMedia.openGallery()
        gallery.findViewById<View>(R.id.view_album).performClick()
        // Before the loads finish, the album tap opens no popup.
        assertNull(shadowOf(gallery.application).latestPopupWindow)
        loads.forEach { it.run() }
        FakeMedia.idle()
        gallery.findViewById<View>(R.id.view_album).performClick()
        assertTrue(shadowOf(gallery.application).latestPopupWindow.isShowing)
        // Exactly two queries were made, one for images and one for videos, and the gallery closed
        // both cursors.
        assertEquals(listOf(true, true), media.cursors.map { it.isClosed })
    }

    @Test
    fun phoneWithNoMediaOpensAnEmptyGallery() {
        media.media = listOf()
        // With no rows at all, the gallery opens with no date groups.
        assertEquals(listOf<Int>(), FakeMedia.groups(FakeMedia.openGallery()))
    }

    @Test
    fun addingAnExistingDateReplacesItsGroup() {
        val gallery = FakeMedia.openGallery()
        val adapter = gallery.findViewById<RecyclerView>(R.id.rv_gallery).adapter as GalleryParentAdapter
        // Adding the first date's key with the last group's list, which has one item, replaces the
        // 2-item group, so the sizes become 1 and 1.
        adapter.addGallery(Pair(adapter.galleryMap.keys.first(), adapter.galleryMap.values.last()))
        FakeMedia.idle()
        assertEquals(listOf(1, 1), FakeMedia.groups(gallery))
    }
}
