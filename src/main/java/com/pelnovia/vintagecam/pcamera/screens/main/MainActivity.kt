/*
 * Runs the camera screen. It opens a Camera, places a CameraView and a GridCameraView in
 * layout_camera, and fills four horizontal lists for filters, styles, favourite styles and
 * stickers. onCreate builds the lists and click handlers first, and opens the camera only once
 * permissions are granted. Most toggles write to AppPreferences and then call showState to redraw
 * the controls. Ratio changes rebuild the camera view, while mode changes only resize it. The busy
 * flags isWaitChangeCam, isWaitRecord and isCaptureImage are set here and never reset in this
 * class, so the helpers they start (ChangeCamThread, RecordVideoWaitThread, PictureCallbackImpl)
 * receive the activity itself.
 */
package com.pelnovia.vintagecam.pcamera.screens.main

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.Surface
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pelnovia.vintagecam.pcamera.R
import com.pelnovia.vintagecam.pcamera.gl.surface.CameraView
import com.pelnovia.vintagecam.pcamera.models.StickerModel
import com.pelnovia.vintagecam.pcamera.models.StyleModel
import com.pelnovia.vintagecam.pcamera.screens.gallery.GalleryActivity
import com.pelnovia.vintagecam.pcamera.screens.settings.SettingsActivity
import com.pelnovia.vintagecam.pcamera.utils.AppPreferences
import com.pelnovia.vintagecam.pcamera.utils.Constants
import com.pelnovia.vintagecam.pcamera.utils.PermissionUtil
import com.pelnovia.vintagecam.pcamera.utils.generate.StickerGenerate
import com.pelnovia.vintagecam.pcamera.widgets.GridCameraView
import kotlinx.android.synthetic.main.activity_main.*
import java.io.File

/**
 * The camera screen and the app's start. The classes beside it read and call its members.
 */
class MainActivity : AppCompatActivity(), Camera.FaceDetectionListener {
    /**
     * Camera index for Camera.open and Camera.getCameraInfo. onCreate seeds it from
     * AppPreferences.camIndex.
     */
    var cameraId = 0
    var camera: Camera? = null
    var cameraView: CameraView? = null
    var gridCameraView: GridCameraView? = null
    var filterAdapter: FilterAdapter? = null
    var styleAdapter: StyleAdapter? = null
    var favoriteStyleAdapter: StyleAdapter? = null
    var stickerAdapter: StickerAdapter? = null
    private var listSticker: List<String> = listOf()
    /**
     * Tap capture fires only when touch capture is on.
     */
    val cameraViewCallBack = object : CameraView.CameraViewCallBack {
        override fun onCapture() {
            if (AppPreferences.isTouchCapture) capture()
        }

        override fun onZoom(zoom: Int) {
            // The camera reports zoom ratios in hundredths, so a ratio of 250 shows as "2.5X".
            tv_zoom.text = String.format("%.1fX", camera!!.parameters.zoomRatios[zoom] / 100f)
        }
    }
    /**
     * Chooses capture or record for the shutter button, and a ratio-based or a 16:9 view height.
     */
    var isPhotoMode = true
    var isWaitChangeCam = false
    var isWaitRecord = false
    /**
     * Blocks a second photo while one is pending.
     */
    var isCaptureImage = false
    /**
     * Rotation filled in by getAngleDisplayCamera before each camera view is built.
     */
    var angleOrientation = 0
    /**
     * Read once in onCreate; every view height is derived from screenWidth.
     */
    var screenWidth = 0
    var screenHeight = 0

    /**
     * The last picture or video, kept across starts.
     */
    var lastPath: String
        get() = AppPreferences.lastPath
        set(value) {
            AppPreferences.lastPath = value
        }

    /**
     * A style index of -1 in the full list means the favourite list holds the active style.
     */
    val styleModel: StyleModel
        get() = if (styleAdapter!!.styleIndex == -1) favoriteStyleAdapter!!.styleModel else styleAdapter!!.styleModel

    /**
     * Posts the delayed capture on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val flags = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        window.decorView.systemUiVisibility = flags
        // The same flags go to FullScreenVisibilityListener along with the decor view.
        window.decorView.setOnSystemUiVisibilityChangeListener(FullScreenVisibilityListener(window.decorView, flags))
        screenWidth = resources.displayMetrics.widthPixels
        screenHeight = resources.displayMetrics.heightPixels
        cameraId = AppPreferences.camIndex
        // This must run before startCamera, because setUpCameraView reads filterAdapter and
        // styleModel through non-null assertions.
        setUpLists()
        setOnClickView()
        showState()
        // The camera starts here only when checkPermission returns 0; otherwise
        // onRequestPermissionsResult decides.
        if (PermissionUtil.checkPermission(this, PERMISSIONS) == 0) {
            startCamera()
        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS, Constants.Code.CODE_REQUEST_PERMISSION)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Without every permission the screen stays up with no camera.
        if (requestCode == Constants.Code.CODE_REQUEST_PERMISSION && grantResults.isNotEmpty()
            && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        ) {
            startCamera()
        }
    }

    private fun startCamera() {
        setUpCameraView()
        showLastPicture()
    }

    private fun setUpLists() {
        filterAdapter = FilterAdapter(this)
        filterAdapter!!.listener = FilterAdapterClickListener(this)
        styleAdapter = StyleAdapter(this)
        styleAdapter!!.listener = StyleAdapterClickListener(this)
        favoriteStyleAdapter = StyleAdapter(this, true)
        favoriteStyleAdapter!!.listener = favoriteStyleListener
        listSticker = StickerGenerate.getListThumbSticker(this)
        stickerAdapter = StickerAdapter(this, listSticker)
        stickerAdapter!!.listener = stickerListener
        setUpList(rv_filter, filterAdapter!!)
        setUpList(rv_style, styleAdapter!!)
        setUpList(rv_favorite_style, favoriteStyleAdapter!!)
        setUpList(rv_sticker, stickerAdapter!!)
    }

    private fun setUpList(recyclerView: RecyclerView, adapter: RecyclerView.Adapter<*>) {
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = adapter
    }

    private fun setOnClickView() {
        tv_capture.setOnClickListener { if (isPhotoMode) capture() else record() }
        tv_mode.setOnClickListener {
            // Flipping the mode only resizes layout_camera; the camera and its view are not
            // rebuilt.
            isPhotoMode = !isPhotoMode
            if (isPhotoMode) calculateCameraViewRatio() else calculateCameraView169()
            showState()
        }
        tv_switch_camera.setOnClickListener {
            // isWaitChangeCam ignores repeated taps until the switch finishes.
            if (camera != null && !isWaitChangeCam) {
                isWaitChangeCam = true
                Thread(ChangeCamThread(this)).start()
            }
        }
        tv_flash.setOnClickListener {
            // The flash state cycles through indices of FLASH_MODES: off (0), on (1), auto (2),
            // then back to 0.
            AppPreferences.flashState = (AppPreferences.flashState + 1) % FLASH_MODES.size
            showState()
        }
        tv_timer.setOnClickListener {
            // The timer cycles 0, 3, 10, 0. A stored value missing from TIMERS gives indexOf -1,
            // so (−1 + 1) % 3 = 0 and the timer resets to 0.
            AppPreferences.timerCapture = TIMERS[(TIMERS.indexOf(AppPreferences.timerCapture) + 1) % TIMERS.size]
            showState()
        }
        tv_grid.setOnClickListener {
            // The grid mode alternates between 0 (hidden) and 1 (shown).
            AppPreferences.gridMode = (AppPreferences.gridMode + 1) % 2
            if (gridCameraView != null) setUpGridCameraView()
            showState()
        }
        tv_ratio.setOnClickListener {
            // The ratio cycles 1:1, 3:4, 9:16. An unknown stored value restarts at RATIO_1_1.
            AppPreferences.ratioImage = RATIOS[(RATIOS.indexOf(AppPreferences.ratioImage) + 1) % RATIOS.size]
            // CameraRenderer picks the style layer of the ratio when it is built.
            if (camera != null) setUpCameraView()
            showState()
        }
        tv_circle.setOnClickListener {
            // Circle mode lives only on the view. setUpCameraView copies it into the new view.
            cameraView?.let { it.isCircleMode = !it.isCircleMode }
            showState()
        }
        tv_touch.setOnClickListener {
            AppPreferences.isTouchCapture = !AppPreferences.isTouchCapture
            showState()
        }
        tv_settings.setOnClickListener { startActivity(Intent(this, SettingsActivity::class.java)) }
        img_thumb.setOnClickListener { startActivity(Intent(this, GalleryActivity::class.java)) }
    }

    /**
     * Each control shows its setting: pink while it is on.
     */
    private fun showState() {
        val pink = ContextCompat.getColor(this, R.color.colorPink)
        val white = ContextCompat.getColor(this, R.color.colorWhite)
        tv_flash.setTextColor(if (AppPreferences.flashState != 0) pink else white)
        tv_flash.text = getString(R.string.flash) + " " + FLASH_MODES[AppPreferences.flashState]
        tv_timer.setTextColor(if (AppPreferences.timerCapture != 0) pink else white)
        tv_timer.text = getString(R.string.timer) + " " + AppPreferences.timerCapture + "s"
        tv_grid.setTextColor(if (AppPreferences.gridMode != 0) pink else white)
        // For example, "RATIO_3_4" is shown as "3:4".
        tv_ratio.text = AppPreferences.ratioImage.removePrefix("RATIO_").replace('_', ':')
        tv_circle.setTextColor(if (cameraView?.isCircleMode == true) pink else white)
        tv_touch.setTextColor(if (AppPreferences.isTouchCapture) pink else white)
        tv_mode.setText(if (isPhotoMode) R.string.video else R.string.photo)
        // In video mode the label follows cameraView.isRecording, so showState must run after
        // recording starts or stops.
        tv_capture.setText(if (isPhotoMode) R.string.capture else if (cameraView?.isRecording == true) R.string.stop else R.string.record)
    }

    /**
     * Converts the sensor orientation into a display angle. The front camera adds the display
     * rotation; the back camera subtracts it, with +360 keeping the result non-negative. For
     * example, a back sensor at 90 with the display at 270 gives (90 − 270 + 360) % 360 = 180.
     */
    fun getAngleDisplayCamera() {
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        val degrees = when (windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        angleOrientation = if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            (info.orientation + degrees) % 360
        } else {
            (info.orientation - degrees + 360) % 360
        }
    }

    /**
     * The activity is registered as the camera's face detection listener.
     */
    fun setUpCamera() {
        camera = Camera.open(cameraId)
        camera!!.setFaceDetectionListener(this)
    }

    /**
     * Builds the camera and grid views in layout_camera with the current filter, style and
     * circle mode.
     */
    private fun setUpCameraView() {
        // Read before the old view is removed, so the circle setting survives the rebuild.
        val isCircleMode = cameraView?.isCircleMode ?: false
        getAngleDisplayCamera()
        layout_camera.removeAllViews()
        setUpCamera()
        cameraView = CameraView(this, camera!!, cameraId, filterAdapter!!.filterRes, styleModel, isCircleMode)
        cameraView!!.cameraViewCallBack = cameraViewCallBack
        gridCameraView = GridCameraView(this)
        // Both -1 values mean MATCH_PARENT, and the grid is added second so it draws over the
        // camera.
        layout_camera.addView(cameraView, -1, -1)
        layout_camera.addView(gridCameraView, -1, -1)
        setUpGridCameraView()
        if (isPhotoMode) calculateCameraViewRatio() else calculateCameraView169()
    }

    fun setUpGridCameraView() {
        gridCameraView!!.visibility = if (AppPreferences.gridMode == 0) View.GONE else View.VISIBLE
    }

    fun calculateCameraView169() {
        // For example, a width of 1080 gives a height of 1920.
        setCameraHeight(screenWidth * 16 / 9)
    }

    private fun calculateCameraViewRatio() {
        // With a width of 1080, 1:1 gives 1080, 9:16 gives 1920, and anything else gives 4:3 =
        // 1440. Integer division drops any remainder.
        setCameraHeight(
            when (AppPreferences.ratioImage) {
                "RATIO_1_1" -> screenWidth
                "RATIO_9_16" -> screenWidth * 16 / 9
                else -> screenWidth * 4 / 3
            }
        )
    }

    private fun setCameraHeight(height: Int) {
        val params = layout_camera.layoutParams as RelativeLayout.LayoutParams
        params.height = height
        layout_camera.layoutParams = params
    }

    private fun showLastPicture() {
        // If the saved path is empty or its file is gone, the newest file in the app folder is
        // shown instead. A missing folder (listFiles returns null) or an empty one returns without
        // a thumbnail.
        var path = lastPath
        if (path.isEmpty() || !File(path).exists()) {
            path = pcamFolder().listFiles(IsFileFilter)?.maxByOrNull { it.lastModified() }?.absolutePath ?: return
        }
        Glide.with(this).load(path).into(img_thumb)
    }

    private fun pcamFolder() = File(Environment.getExternalStorageDirectory(), Constants.Path.FOLDER_APP)

    /**
     * The index, the resource and the live filter are updated together, so the list highlight
     * matches what the camera draws.
     */
    fun setChooseFilter(position: Int) {
        filterAdapter!!.filterIndex = position
        filterAdapter!!.filterRes = filterAdapter!!.listFilter[position].filterRes
        filterAdapter!!.notifyDataSetChanged()
        cameraView!!.changeFilter(filterAdapter!!.filterRes)
    }

    /**
     * The favourite list is cleared to -1 so that only one list shows a selection.
     */
    fun setChooseStyle(position: Int) {
        styleAdapter!!.styleIndex = position
        styleAdapter!!.notifyDataSetChanged()
        favoriteStyleAdapter!!.styleIndex = -1
        favoriteStyleAdapter!!.notifyDataSetChanged()
        changeStyle(styleAdapter!!.styleModel)
    }

    private fun changeStyle(styleModel: StyleModel) {
        cameraView!!.changeStyle(styleModel)
        // Only a style with stickers swaps the sticker, and it uses the first one; otherwise the
        // current sticker stays.
        if (styleModel.listStickerRes.isNotEmpty()) {
            cameraView!!.changeSticker(StickerGenerate.getStickerModel(styleModel.listStickerRes[0], resources.getBoolean(R.bool.is_tablet), resources.getBoolean(R.bool.is_low_screen)))
        }
    }

    /**
     * A favourite becomes the active style. A locked one needs the unlock it needs in the full
     * list, so it is turned back here until it was unlocked there within 24 hours.
     */
    private val favoriteStyleListener = object : StyleAdapter.StyleAdapterListener {
        override fun onItemClick(position: Int) {
            val styleModel = favoriteStyleAdapter!!.styleModel
            // getTimeUnLock is compared in milliseconds. An unlock 25 hours ago gives 90000000 >
            // 86400000, so the choice is rejected and resetDataReward is called.
            if (styleModel.styleLock && System.currentTimeMillis() - AppPreferences.getTimeUnLock(styleModel.styleRes) > 86400000L) {
                favoriteStyleAdapter!!.resetDataReward()
                return
            }
            // Setting -1 here makes the styleModel getter read the favourite list.
            styleAdapter!!.styleIndex = -1
            styleAdapter!!.notifyDataSetChanged()
            changeStyle(styleModel)
        }
    }

    private val stickerListener = object : StickerAdapter.StickerAdapterListener {
        override fun onClickView(position: Int) {
            // The first entry, sticker/cat/00, means no face sticker.
            if (position == 0) {
                cameraView!!.removeFace()
            } else {
                // The sticker model takes the folder of the thumbnail path, so "x/y/z" gives
                // "x/y".
                val folder = listSticker[position].substringBeforeLast('/')
                cameraView!!.changeSticker(StickerModel(folder, 1f, 1f, 0f, 0f, 1f))
            }
        }
    }

    override fun onFaceDetection(faces: Array<Camera.Face>, camera: Camera?) {
        // The face overlay is cleared when no faces are found, or when neither a sticker nor the
        // style supplies one.
        if (faces.isEmpty() || (stickerAdapter!!.indexSticker == 0 && styleModel.listStickerRes.isEmpty())) {
            cameraView?.removeFace()
        } else {
            cameraView?.detectFace(faces)
        }
    }

    /**
     * A photo waits timerCapture seconds; the next one can start once the last one is saved.
     */
    private fun capture() {
        // isCaptureImage is set before the delay, so taps during a countdown are ignored. The
        // delay is timerCapture × 1000 ms, so 3 gives 3000.
        if (camera == null || isCaptureImage) return
        isCaptureImage = true
        handler.postDelayed({
            val params = camera!!.parameters
            val flashMode = FLASH_MODES[AppPreferences.flashState]
            // Front cameras may report no flash modes. Comparing with == true treats null as
            // unsupported, so the flash is left unchanged.
            if (params.supportedFlashModes?.contains(flashMode) == true) {
                params.flashMode = flashMode
                camera!!.parameters = params
            }
            camera!!.enableShutterSound(AppPreferences.isShutterSound)
            camera!!.takePicture(null, null, PictureCallbackImpl(this))
        }, AppPreferences.timerCapture * 1000L)
    }

    private fun record() {
        if (camera == null || isWaitRecord) return
        // The first call creates the folder, names the file VID_<millis>.mp4 and starts recording
        // to it. The second call passes the same lastPath to handleRecording to stop, then waits
        // on a thread. Because lastPath is saved before recording starts, the thumbnail path
        // points at the new video.
        if (!cameraView!!.isRecording) {
            pcamFolder().mkdirs()
            lastPath = File(pcamFolder(), "VID_" + System.currentTimeMillis() + ".mp4").absolutePath
            cameraView!!.handleRecording(lastPath)
        } else {
            cameraView!!.handleRecording(lastPath)
            isWaitRecord = true
            Thread(RecordVideoWaitThread(this)).start()
        }
        showState()
    }

    companion object {
        /**
         * onCreate and onRequestPermissionsResult check all three permissions as one group.
         */
        private val PERMISSIONS = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        private val FLASH_MODES = arrayOf(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_AUTO)
        private val TIMERS = listOf(0, 3, 10)
        private val RATIOS = listOf("RATIO_1_1", "RATIO_3_4", "RATIO_9_16")
    }
}
