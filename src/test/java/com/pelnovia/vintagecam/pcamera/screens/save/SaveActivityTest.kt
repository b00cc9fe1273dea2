/*
 * Robolectric tests of the video review screen, which is opened with a recorded file's path,
 * covering playback and replay, save, delete on back, share, and release of the player. Before
 * each test, recordVideo writes a small file under PCam and registers media info for its URI with
 * ShadowMediaPlayer, so the player can prepare without a real decoder. open() builds and sets up
 * the activity and keeps its controller in screen, so a test can destroy it later. The fake
 * surface holder does not create a surface by itself, so the tests call each holder callback by
 * hand.
 */
package com.pelnovia.vintagecam.pcamera.screens.save

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import com.pelnovia.vintagecam.pcamera.R
import com.pelnovia.vintagecam.pcamera.TestDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SaveActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val video = File(Environment.getExternalStorageDirectory(), "PCam/VID_1.mp4")

    @Before
    fun recordVideo() {
        TestDevice.clearFileProviderRoots()
        video.parentFile!!.mkdirs()
        // The file's contents do not matter, because ShadowMediaPlayer supplies the media info,
        // matched by the data source built from this file's URI.
        video.writeBytes(ByteArray(64))
        // A one-second video that is ready at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(video)), ShadowMediaPlayer.MediaInfo(1000, 0))
    }

    /**
     * Set only by open(), and reading it before open throws.
     */
    private lateinit var screen: ActivityController<SaveActivity>

    private fun open(): SaveActivity {
        val intent = Intent(app, SaveActivity::class.java).putExtra("STRING_URI_VIDEO_RECORDED", video.absolutePath)
        screen = Robolectric.buildActivity(SaveActivity::class.java, intent).setup()
        return screen.get()
    }

    private fun showSurface(activity: SaveActivity) {
        val holder = shadowOf(activity.findViewById<SurfaceView>(R.id.surface_view)).fakeSurfaceHolder
        // Calls surfaceCreated on every callback registered on the fake holder, just as a real
        // surface appearing would.
        holder.callbacks.forEach { it.surfaceCreated(holder) }
    }

    @Test
    fun playsAndReplaysThenSaveKeepsAndScans() {
        val activity = open()
        val surfaceView = activity.findViewById<SurfaceView>(R.id.surface_view)
        val holder = shadowOf(surfaceView).fakeSurfaceHolder
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        // Idling lets the preparation finish and playback begin.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.mediaPlayer!!.isPlaying)

        // Two seconds of looper time pass the one-second length, so playback has ended before the
        // tap restarts it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(activity.mediaPlayer!!.isPlaying)
        surfaceView.performClick()
        assertTrue(activity.mediaPlayer!!.isPlaying)

        activity.findViewById<View>(R.id.img_save).performClick()
        assertTrue(video.exists())
        // single fails if there is no media scan broadcast or if there are several, so saving must
        // send exactly one, and it must carry the video's URI.
        val scan = shadowOf(app).broadcastIntents.single { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE }
        assertEquals(Uri.fromFile(video), scan.data)
        assertTrue(activity.isFinishing)
    }

    /** A tap before the player is ready, the screen left and shown again, then closed without back. */
    @Test
    fun playerSurvivesEarlyTapAndNewSurfaceAndIsReleased() {
        val activity = open()
        // EMULATE makes a call in the wrong state move the player into its error state, as on a
        // device, rather than being silently ignored.
        shadowOf(activity.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE)
        showSurface(activity)
        // The tap comes before the looper has run the preparation, yet the player must be playing
        // after the idle.
        activity.findViewById<View>(R.id.surface_view).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.mediaPlayer!!.isPlaying)
        // A second surfaceCreated, as when the screen is shown again, must keep playback going.
        showSurface(activity)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.mediaPlayer!!.isPlaying)
        screen.destroy()
        // Destroying the screen without back must leave the player in END, which is its released
        // state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.mediaPlayer).state)
    }

    @Test
    fun backDeletesTheVideo() {
        val activity = open()
        activity.findViewById<View>(R.id.img_back).performClick()
        // Back removes the video and closes the screen.
        assertFalse(video.exists())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun shareSendsMp4ThroughProvider() {
        val activity = open()
        activity.findViewById<View>(R.id.img_share).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("video/mp4", send.type)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The shared stream is a content URI under the app's .provider authority, and sharing
        // leaves the file in place.
        assertEquals("${app.packageName}.provider", uri.authority)
        assertTrue(uri.path!!.endsWith("PCam/VID_1.mp4"))
        assertTrue(video.exists())
    }
}
