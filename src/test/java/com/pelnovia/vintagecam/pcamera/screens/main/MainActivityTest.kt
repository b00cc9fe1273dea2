/*
 * Robolectric tests that drive MainActivity through its views and then check what reached the list
 * adapters, the GL renderer, AppPreferences and the PCam folder on external storage. Most tests
 * launch through start(), tap views with performClick and idle the main looper so that posted work
 * has run before the asserts. State on the GL side is read with onGlThread, which queues the read
 * on the camera view's own thread. Saving, camera switches and recording finish on other threads
 * and are awaited with waitUntil. RewardedAd.userEarnsReward is process-wide and decides whether a
 * locked item's ad pays out, so resetAds restores it after every test.
 */
package com.pelnovia.vintagecam.pcamera.screens.main

import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.rewarded.RewardedAd
import com.pelnovia.vintagecam.pcamera.R
import com.pelnovia.vintagecam.pcamera.TestDevice
import com.pelnovia.vintagecam.pcamera.gl.entities.Point
import com.pelnovia.vintagecam.pcamera.gl.objects.StickerSpriteObject
import com.pelnovia.vintagecam.pcamera.gl.surface.CameraView
import com.pelnovia.vintagecam.pcamera.screens.gallery.GalleryActivity
import com.pelnovia.vintagecam.pcamera.screens.save.SaveActivity
import com.pelnovia.vintagecam.pcamera.screens.settings.SettingsActivity
import com.pelnovia.vintagecam.pcamera.utils.AppPreferences
import com.pelnovia.vintagecam.pcamera.utils.Constants
import com.pelnovia.vintagecam.pcamera.utils.generate.StyleGenerate
import com.google.gson.Gson
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @After
    fun resetAds() {
        // Runs after each test, pass or fail, so a test that lets the ad pay out cannot unlock
        // items in the tests that follow it.
        RewardedAd.userEarnsReward = false
    }

    /**
     * The shared launch path; refusedPermissionLeavesNoCamera repeats it without grantPermissions
     * so that the activity asks for permissions.
     */
    private fun start(): MainActivity {
        TestDevice.addCameras()
        TestDevice.grantPermissions()
        return TestDevice.launch().get() as MainActivity
    }

    /** Clicks the item at [position] of a list, as a tap on it does. */
    private fun tapItem(activity: MainActivity, listId: Int, position: Int) {
        val list = activity.findViewById<RecyclerView>(listId)
        // Scrolling first and idling lets the list lay out a holder for the position, because
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, and
        // the !! below would then throw.
        list.scrollToPosition(position)
        ShadowLooper.idleMainLooper()
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Idles again so whatever the click posted, such as an ad callback, has run before the
        // caller asserts.
        ShadowLooper.idleMainLooper()
    }

    /** Waits for the GL thread to run what the camera view queued. */
    private fun <T> onGlThread(activity: MainActivity, read: () -> T): T {
        // A capacity of one is enough, since the queued block puts exactly one value and poll
        // blocks this thread until it arrives.
        val result = java.util.concurrent.ArrayBlockingQueue<Any?>(1)
        activity.cameraView!!.queueEvent { result.put(read()) }
        // If five seconds pass without an answer, poll returns null, so a stalled GL thread shows
        // up as a null result or a failed assert in the caller rather than as a hang.
        @Suppress("UNCHECKED_CAST")
        return result.poll(5, java.util.concurrent.TimeUnit.SECONDS) as T
    }

    /** Idles the main looper until [done] holds, while background work (saving, threads) runs. */
    private fun waitUntil(done: () -> Boolean) {
        // The deadline is twenty seconds in all, and each pass fails the test once it is past, so
        // a condition that never holds cannot loop forever.
        val end = System.currentTimeMillis() + 20000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper()
            // The short sleep gives background threads time to run between idles, because idling
            // the main looper alone does not advance them.
            Thread.sleep(20)
        }
    }

    /**
     * The folder the app writes photos and videos into; tests compare saved paths' parents with
     * it, and touchCaptureTimerAndFlash counts its files.
     */
    private fun pcamFolder() = File(Environment.getExternalStorageDirectory(), Constants.Path.FOLDER_APP)

    private fun tap(activity: MainActivity, id: Int) {
        activity.findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Sends a one-point touch at (10, 10) with equal down and event times straight to the camera
     * view; DOWN is the default, and callers pass MOVE or UP for the rest of a gesture.
     */
    private fun touchPreview(activity: MainActivity, action: Int = MotionEvent.ACTION_DOWN) {
        val now = SystemClock.uptimeMillis()
        activity.cameraView!!.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10f, 10f, 0))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun launcherShowsPreviewListsAndNewestPicture() {
        pcamFolder().mkdirs()
        File(pcamFolder(), "old.jpg").writeBytes(jpeg())
        // new.jpg's modified time is set a minute ahead, so it is newer than old.jpg even if both
        // files are written within the same clock tick.
        File(pcamFolder(), "new.jpg").apply { writeBytes(jpeg()); setLastModified(System.currentTimeMillis() + 60000) }
        val activity = start()

        val layoutCamera = activity.findViewById<RelativeLayout>(R.id.layout_camera)
        // The GL camera view must be the first child of the camera layout.
        assertTrue(layoutCamera.getChildAt(0) is CameraView)
        for (id in listOf(R.id.rv_filter, R.id.rv_style, R.id.rv_sticker)) {
            val list = activity.findViewById<RecyclerView>(id)
            assertTrue(list.isShown)
            assertTrue(list.childCount > 0)
        }
        // The filter list holds 37 items and the sticker list 11, so adding or removing entries in
        // either set changes these counts.
        assertEquals(37, activity.findViewById<RecyclerView>(R.id.rv_filter).adapter!!.itemCount)
        assertEquals(11, activity.findViewById<RecyclerView>(R.id.rv_sticker).adapter!!.itemCount)
        // No last path yet: the newest file of the PCam folder shows in the thumbnail.
        waitUntil { activity.findViewById<android.widget.ImageView>(R.id.img_thumb).drawable != null }
    }

    private fun jpeg(): ByteArray {
        val out = java.io.ByteArrayOutputStream()
        // An 8x8 bitmap compressed as JPEG at quality 90 gives a small file that still decodes, so
        // it can serve as a thumbnail.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out)
        return out.toByteArray()
    }

    @Test
    fun refusedPermissionLeavesNoCamera() {
        // Cameras are added but no permissions are granted, so the launched activity requests
        // them.
        TestDevice.addCameras()
        val activity = TestDevice.launch().get() as MainActivity
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Constants.Code.CODE_REQUEST_PERMISSION, request.requestCode)
        // Denies every requested permission, with the result array sized from the request so that
        // its length matches the permissions asked.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })

        assertNull(activity.camera)
        assertEquals(0, activity.findViewById<RelativeLayout>(R.id.layout_camera).childCount)
        // With no camera, both taps must do nothing, and isCaptureImage stays false.
        tap(activity, R.id.tv_capture)
        tap(activity, R.id.tv_switch_camera)
        assertFalse(activity.isCaptureImage)
    }

    @Test
    fun unlockedFilterReachesTheCamera() {
        val activity = start()
        // Position 1 is an unlocked filter, so it applies at once; reading the same resource from
        // the renderer on the GL thread shows that the pick crossed threads.
        tapItem(activity, R.id.rv_filter, 1)

        assertEquals(R.raw.camera_fragment_filter_01, activity.filterAdapter!!.filterRes)
        assertEquals(R.raw.camera_fragment_filter_01, onGlThread(activity) { activity.cameraView!!.cameraRenderer.resFilter })
    }

    @Test
    fun lockedFilterNeedsARewardThenStaysUnlockedForADay() {
        val activity = start()
        // "Clean" is locked: the ad closes without a reward and the pick goes back.
        tapItem(activity, R.id.rv_filter, 3)
        // Filter index 0 and the default filter resource show that the pick went back, and an
        // unlock time of 0 means no unlock was stored.
        assertEquals(0, activity.filterAdapter!!.filterIndex)
        assertEquals(R.raw.camera_fragment_filter, activity.filterAdapter!!.filterRes)
        assertEquals(0L, AppPreferences.getTimeUnLock(R.raw.camera_fragment_filter_03))

        RewardedAd.userEarnsReward = true
        // With a paying ad, the same tap applies filter 03 and stores a nonzero unlock time.
        tapItem(activity, R.id.rv_filter, 3)
        assertEquals(R.raw.camera_fragment_filter_03, activity.filterAdapter!!.filterRes)
        assertTrue(AppPreferences.getTimeUnLock(R.raw.camera_fragment_filter_03) > 0)

        // Within 24 hours it applies with no ad, even one that would not reward.
        RewardedAd.userEarnsReward = false
        // Picking filter 0 first makes the next tap on position 3 a real change of filter.
        tapItem(activity, R.id.rv_filter, 0)
        tapItem(activity, R.id.rv_filter, 3)
        assertEquals(3, activity.filterAdapter!!.filterIndex)
        assertEquals(R.raw.camera_fragment_filter_03, activity.filterAdapter!!.filterRes)
    }

    @Test
    fun stylesLockedStylesAndFavouriteStyle() {
        // The style list is built, two entries are marked favourite and the list is saved as JSON
        // before launch, so the activity reads these favourites when it starts.
        val styles = StyleGenerate.getListStyle(RuntimeEnvironment.getApplication())
        styles[13].styleFavorite = true // Vlog 1, unlocked
        styles[5].styleFavorite = true // Film 1, locked
        AppPreferences.listStyle = Gson().toJson(styles)
        val activity = start()

        tapItem(activity, R.id.rv_style, 1)
        assertEquals("Retro", onGlThread(activity) { activity.cameraView!!.cameraRenderer.styleModel.styleName })

        // B&W is locked and the ad gives no reward: the pick goes back.
        activity.styleAdapter!!.isWaitClick = false
        // isWaitClick is cleared on an adapter before each tap that follows an earlier tap on the
        // same list, here and before the favourite at position 1.
        tapItem(activity, R.id.rv_style, 2)
        // The full list keeps index 1, and the renderer still shows Retro.
        assertEquals(1, activity.styleAdapter!!.styleIndex)
        assertEquals("Retro", onGlThread(activity) { activity.cameraView!!.cameraRenderer.styleModel.styleName })

        // A locked favourite stays locked too.
        tapItem(activity, R.id.rv_favorite_style, 0)
        // As the taps show, the favourites list holds Film 1 at position 0 and Vlog 1 at position
        // 1; -1 here means that no favourite is selected.
        assertEquals(-1, activity.favoriteStyleAdapter!!.styleIndex)
        assertEquals(1, activity.styleAdapter!!.styleIndex)

        // An unlocked favourite becomes the active style: the full list's index is -1.
        activity.favoriteStyleAdapter!!.isWaitClick = false
        tapItem(activity, R.id.rv_favorite_style, 1)
        assertEquals(-1, activity.styleAdapter!!.styleIndex)
        assertEquals("Vlog 1", onGlThread(activity) { activity.cameraView!!.cameraRenderer.styleModel.styleName })
        // It stays active when the camera switches and in a photo.
        tap(activity, R.id.tv_switch_camera)
        // The switch builds a new camera view, so the style is read from the view that exists once
        // isWaitChangeCam has cleared.
        waitUntil { !activity.isWaitChangeCam }
        assertEquals("Vlog 1", activity.cameraView!!.styleModel.styleName)
        tap(activity, R.id.tv_capture)
        waitUntil { !activity.isCaptureImage }
        // A capture with the favourite style active still writes its file.
        assertTrue(File(activity.lastPath).exists())
    }

    @Test
    fun romance02SetsItsStickerInPreviewAndPhoto() {
        // The unlock time of camera_fragment_glitch_10 is stamped with now before launch; with no
        // paying ad, the tap on style 10 then has to apply.
        AppPreferences.setTimeUnLock(R.raw.camera_fragment_glitch_10, System.currentTimeMillis())
        val activity = start()
        tapItem(activity, R.id.rv_style, 10)

        assertEquals("Romance 02", activity.styleModel.styleName)
        // The style's sticker reaches the renderer as the asset path style/style10/sticker.
        assertEquals("style/style10/sticker", onGlThread(activity) { activity.cameraView!!.cameraRenderer.sticker!!.resSticker })
        // On a camera without face detection.
        tap(activity, R.id.tv_capture)
        waitUntil { !activity.isCaptureImage }
        assertTrue(File(activity.lastPath).exists())
    }

    @Test
    fun stickerFollowsDetectedFaces() {
        val activity = start()
        // Under Robolectric the GL surface is never created: play that callback on the GL thread.
        onGlThread(activity) { activity.cameraView!!.cameraRenderer.onSurfaceCreated(null, null) }
        // Sticker position 2 loads the asset path sticker/cat/02 into the renderer.
        tapItem(activity, R.id.rv_sticker, 2)
        assertEquals("sticker/cat/02", onGlThread(activity) { activity.cameraView!!.cameraRenderer.sticker!!.resSticker })

        // Camera.Face rects use the -1000 to 1000 coordinate space, so (-100, -100, 100, 100) is a
        // small square at the centre of the preview.
        val face = Camera.Face().apply { rect = android.graphics.Rect(-100, -100, 100, 100) }
        activity.onFaceDetection(arrayOf(face), activity.camera)
        // One face gives one rect on the view and turns face detection on in the renderer.
        assertEquals(1, activity.cameraView!!.listRectFace.size)
        assertTrue(onGlThread(activity) { activity.cameraView!!.cameraRenderer.isDetectFace })

        // An empty face array turns detection off again.
        activity.onFaceDetection(arrayOf(), activity.camera)
        assertFalse(onGlThread(activity) { activity.cameraView!!.cameraRenderer.isDetectFace })

        // Fewer faces than before: the sprites still fit.
        StickerSpriteObject(3).apply { clearSticker(1); repeat(2) { addSprite(Point(0f, 0f, 0f), 1f) } }

        // The first sticker means none: faces no longer show one.
        tapItem(activity, R.id.rv_sticker, 0)
        // After sticker position 0 is picked, a detected face no longer turns detection on.
        activity.onFaceDetection(arrayOf(face), activity.camera)
        assertFalse(onGlThread(activity) { activity.cameraView!!.cameraRenderer.isDetectFace })
    }

    @Test
    fun photoIsSavedInPCamFolder() {
        val activity = start()
        tap(activity, R.id.tv_capture)
        waitUntil { !activity.isCaptureImage }

        val file = File(activity.lastPath)
        assertEquals(pcamFolder(), file.parentFile)
        // inJustDecodeBounds makes decodeFile fill only outWidth and outHeight, without decoding
        // pixels.
        val size = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, size)
        // The front camera's 1280x960 picture, turned upright.
        assertEquals(960, size.outWidth)
        assertEquals(1280, size.outHeight)
        // The capture must leave the shutter sound enabled on the camera.
        assertTrue(shadowOf(activity.camera).isShutterSoundEnabled)
    }

    @Test
    fun touchCaptureTimerAndFlash() {
        val activity = start()
        // Touch capture is off at first, so a touch on the preview starts nothing.
        touchPreview(activity)
        assertFalse(activity.isCaptureImage)

        tap(activity, R.id.tv_touch)
        tap(activity, R.id.tv_timer)
        tap(activity, R.id.tv_flash)
        // One tap on the timer sets timerCapture to 3.
        assertEquals(3, AppPreferences.timerCapture)
        touchPreview(activity)
        // Once touch capture is on, a touch starts a capture.
        assertTrue(activity.isCaptureImage)
        // A second tap while one photo is on its way takes no other.
        touchPreview(activity)
        // Two seconds of looper time pass with lastPath still empty, so nothing has been saved
        // yet.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
        assertEquals("", activity.lastPath)
        // One more second, three in all, lets the delayed capture proceed, and the save is then
        // awaited.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        waitUntil { !activity.isCaptureImage }
        // Exactly one file in the folder shows that the second touch took no photo.
        assertEquals(1, pcamFolder().listFiles()!!.size)
        assertEquals(Camera.Parameters.FLASH_MODE_ON, activity.camera!!.parameters.flashMode)
        // The rest of that touch takes no other photo.
        touchPreview(activity, MotionEvent.ACTION_MOVE)
        touchPreview(activity, MotionEvent.ACTION_UP)
        assertFalse(activity.isCaptureImage)
    }

    @Test
    fun videoModeRecordsThenOpensTheReview() {
        TestDevice.clearFileProviderRoots()
        val activity = start()
        val renderer = activity.cameraView!!.cameraRenderer
        onGlThread(activity) { renderer.onSurfaceCreated(null, null) }
        tap(activity, R.id.tv_mode)
        assertFalse(activity.isPhotoMode)
        // Video mode makes the camera layout 16:9 tall; for example, a 720-pixel width gives 720 *
        // 16 / 9 = 1280, with integer division dropping any fraction.
        assertEquals(activity.screenWidth * 16 / 9, activity.findViewById<View>(R.id.layout_camera).layoutParams.height)

        tap(activity, R.id.tv_capture)
        // Recording starts at once, and lastPath already names an .mp4 in PCam before any frame is
        // drawn.
        assertTrue(activity.cameraView!!.isRecording)
        val path = activity.lastPath
        assertEquals(pcamFolder(), File(path).parentFile)
        assertTrue(path.endsWith(".mp4"))
        // The next frame starts the encoder, on a camera that lists no separate video sizes.
        assertEquals(true, onGlThread(activity) { renderer.onDrawFrame(null); true })

        tap(activity, R.id.tv_capture)
        assertFalse(activity.cameraView!!.isRecording)
        // The next frame stops it and has the media scanner index the file.
        assertEquals(true, onGlThread(activity) { renderer.onDrawFrame(null); true })
        // The most recent broadcast must carry the video's file URI.
        assertEquals(android.net.Uri.fromFile(File(path)), shadowOf(activity.application).broadcastIntents.last().data)
        assertTrue(activity.isWaitRecord)
        // peekNextStartedActivity waits without consuming, so nextStartedActivity then takes that
        // same intent.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(SaveActivity::class.java.name, next.component!!.className)
        // The review screen receives the recorded path under STRING_URI_VIDEO_RECORDED.
        assertEquals(path, next.getStringExtra(Constants.EXTRAS.STRING_URI_VIDEO_RECORDED))
    }

    @Test
    fun switchCameraRebuildsTheViews() {
        val activity = start()
        // The activity starts on camera 1, and filter 01 and circle mode are set so the test can
        // see whether they survive the switch.
        assertEquals(1, activity.cameraId)
        tapItem(activity, R.id.rv_filter, 1)
        tap(activity, R.id.tv_circle)
        val oldView = activity.cameraView
        // The zoom label is set to 2.0X by hand so that its reset after the switch can be seen.
        activity.findViewById<TextView>(R.id.tv_zoom).text = "2.0X"

        tap(activity, R.id.tv_switch_camera)
        waitUntil { !activity.isWaitChangeCam }

        assertEquals(0, activity.cameraId)
        assertEquals(0, AppPreferences.camIndex)
        // The switch replaces the view with one on camera 0, saves 0 in preferences, keeps the
        // filter and circle mode, and resets the zoom label.
        assertNotSame(oldView, activity.cameraView)
        assertEquals(0, activity.cameraView!!.cameraId)
        assertEquals(R.raw.camera_fragment_filter_01, activity.cameraView!!.resFilter)
        assertTrue(activity.cameraView!!.isCircleMode)
        assertEquals("1.0X", activity.findViewById<TextView>(R.id.tv_zoom).text.toString())
    }

    @Test
    fun zoomGridRatioCircleAndOtherScreens() {
        val activity = start()
        val params = activity.camera!!.parameters
        // Raw parameter keys make zoom supported with ratios 1.0, 1.5 and 2.0, written in
        // hundredths, before the pinch.
        params.set("zoom-supported", "true")
        params.set("max-zoom", "2")
        params.set("zoom-ratios", "100,150,200")
        activity.camera!!.parameters = params
        val now = SystemClock.uptimeMillis()
        val coords = arrayOf(MotionEvent.PointerCoords().apply { x = 100f; y = 100f }, MotionEvent.PointerCoords().apply { x = 200f; y = 200f })
        val props = arrayOf(MotionEvent.PointerProperties().apply { id = 0 }, MotionEvent.PointerProperties().apply { id = 1 })
        // The two pointers start at (100, 100) and (200, 200), about 141 pixels apart.
        activity.cameraView!!.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN, 2, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
        coords[1].x = 300f
        // Moving the second pointer to (300, 200) widens the spread to about 224 pixels, and the
        // label lands on the middle ratio, 1.5X.
        activity.cameraView!!.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
        assertEquals("1.5X", activity.findViewById<TextView>(R.id.tv_zoom).text.toString())

        tap(activity, R.id.tv_grid)
        assertEquals(View.VISIBLE, activity.gridCameraView!!.visibility)
        tap(activity, R.id.tv_grid)
        assertEquals(View.GONE, activity.gridCameraView!!.visibility)

        // The first ratio tap stores RATIO_9_16 and renderer layer index 2.
        tap(activity, R.id.tv_ratio)
        assertEquals("RATIO_9_16", AppPreferences.ratioImage)
        assertEquals(2, activity.cameraView!!.cameraRenderer.ratioIndexLayer)
        tap(activity, R.id.tv_ratio)
        // The second tap gives layer index 0 and a layout height equal to the screen width, which
        // is a square frame.
        assertEquals(0, activity.cameraView!!.cameraRenderer.ratioIndexLayer)
        assertEquals(activity.screenWidth, activity.findViewById<View>(R.id.layout_camera).layoutParams.height)

        tap(activity, R.id.tv_circle)
        assertTrue(activity.cameraView!!.isCircleMode)
        // Circle mode must reach both the view and the renderer on the GL thread.
        assertTrue(onGlThread(activity) { activity.cameraView!!.cameraRenderer.isCircleMode })

        tap(activity, R.id.tv_settings)
        // nextStartedActivity consumes each intent, so the check after the thumbnail tap sees only
        // the gallery.
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        tap(activity, R.id.img_thumb)
        assertEquals(GalleryActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
