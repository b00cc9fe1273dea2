/*
 * Shows the camera preview through a CameraRenderer in GLES 2 and draws only on demand. Filter,
 * style, sticker, circle mode, recording and face rectangles go to the renderer through
 * queueEvent, so the renderer's state is changed on the GL thread. A two-finger pinch steps the
 * camera zoom, and a one-finger press asks the callback to capture. When the surface is destroyed,
 * the renderer is closed and the camera is stopped and released.
 */
package com.pelnovia.vintagecam.pcamera.gl.surface

import android.content.Context
import android.graphics.Rect
import android.hardware.Camera
import android.opengl.GLSurfaceView
import android.util.Log
import android.view.MotionEvent
import android.view.SurfaceHolder
import com.pelnovia.vintagecam.pcamera.R
import com.pelnovia.vintagecam.pcamera.gl.renderer.CameraRenderer
import com.pelnovia.vintagecam.pcamera.models.StickerModel
import com.pelnovia.vintagecam.pcamera.models.StyleModel
import com.pelnovia.vintagecam.pcamera.utils.generate.StyleGenerate
import kotlin.math.sqrt

/**
 * The constructor values are copied into the renderer before setRenderer starts the GL thread, so
 * no queueEvent is needed for them here.
 */
class CameraView(
    context: Context,
    camera: Camera,
    cameraId: Int,
    resFilter: Int = R.raw.camera_fragment_filter,
    styleModel: StyleModel = StyleGenerate.getStyleDefault(context),
    cameraCircleMode: Boolean = false
) :
    GLSurfaceView(context) {

    var camera: Camera
    private var cameraCircleMode = false
    var cameraId = 0
    var resFilter = 0

    lateinit var styleModel: StyleModel

    var cameraViewCallBack: CameraViewCallBack? = null
    lateinit var cameraRenderer: CameraRenderer

    var distanceZoom = 0f
    var zoomValue = 0
    var isRecording = false
    var listRectFace = ArrayList<Rect>()

    init {
        this.camera = camera
        this.cameraId = cameraId
        this.resFilter = resFilter
        this.styleModel = styleModel
        this.cameraCircleMode = cameraCircleMode
        cameraRenderer = CameraRenderer(this)
        cameraRenderer.resFilter = this.resFilter
        cameraRenderer.styleModel = this.styleModel
        cameraRenderer.isCircleMode = this.cameraCircleMode
        // GLSurfaceView requires the client version to be set before setRenderer.
        setEGLContextClientVersion(2)
        setRenderer(cameraRenderer)
        // Nothing in this class calls requestRender, so redraws must be requested elsewhere.
        renderMode = RENDERMODE_WHEN_DIRTY
    }

    // Initialized from the renderer; changes are forwarded to the GL thread
    var isCircleMode: Boolean = cameraRenderer.isCircleMode
        set(value) {
            queueEvent {
                cameraRenderer.isCircleMode = value
            }
            // The getter shows the new value at once, before the queued renderer update has run.
            field = value
        }

    override fun surfaceCreated(holder: SurfaceHolder) {
        super.surfaceCreated(holder)
    }

    /**
     * The renderer is closed first, then the preview is stopped and the camera released, so this
     * Camera object can't be used once the surface is gone.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        cameraRenderer.close()
        camera.stopPreview()
        camera.release()
        super.surfaceDestroyed(holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, w: Int, h: Int) {
        super.surfaceChanged(holder, format, w, h)
    }

    /**
     * Only the renderer's value changes; this view's resFilter property keeps its constructor
     * value.
     */
    fun changeFilter(filterRes: Int) {
        Log.e("CAMERA_VIEW", "Change Filter: $filterRes")
        queueEvent {
            cameraRenderer.resFilter = filterRes
        }
    }

    /**
     * This view's own styleModel property is not updated.
     */
    fun changeStyle(styleModel: StyleModel) {
        queueEvent {
            cameraRenderer.styleModel = styleModel
        }
    }

    /**
     * Each call flips the state. The file name is used only when starting, and stopping passes an
     * empty name.
     */
    fun handleRecording(fileName: String) {
        if (isRecording) {
            queueEvent { cameraRenderer.changeRecordingState(false, "") }
            isRecording = false
        } else {
            queueEvent { cameraRenderer.changeRecordingState(true, fileName) }
            isRecording = true
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val params = camera.parameters
        // A null event throws here.
        // The masked action drops the pointer index that a second finger's down and up carry.
        val action = event!!.actionMasked

        if (event.pointerCount > 1) {
            // Kiểm tra quá trình zoom
            when (action) {
                // The spacing when the second finger lands is the baseline for the first move.
                MotionEvent.ACTION_POINTER_DOWN -> distanceZoom = getFingerSpacing(event)
                MotionEvent.ACTION_MOVE -> if (params.isZoomSupported) {
                    Log.e("OnTouchEvent", "touch")
                    handleZoom(event, params)
                    return true
                }
                // distanceZoom is not cleared here; the next second-finger down sets a new
                // baseline.
                MotionEvent.ACTION_POINTER_UP -> zoomValue = params.zoom
            }

        } else if (action == MotionEvent.ACTION_DOWN) {
            // Capture
            Log.e("OnTouchEvent", "touch_single")
            // Only the first finger's down triggers a capture, once per touch. cameraViewCallBack
            // must be set before touches arrive.
            cameraViewCallBack!!.onCapture()
        }
        return true
    }

    /**
     * Zoom moves by one step per move event, whatever the size of the change, and stays within
     * 0..maxZoom. For example, with a baseline of 200, a spacing of 230 and zoom 5 of 10, zoom
     * becomes 6 and 230 becomes the next baseline. An unchanged spacing still writes the
     * parameters and calls onZoom.
     */
    private fun handleZoom(event: MotionEvent, params: Camera.Parameters) {
        val maxZoom = params.maxZoom
        var zoom = params.zoom
        val newDist = getFingerSpacing(event)

        if (newDist > distanceZoom) { //zoom in
            if (zoom < maxZoom) zoom++
        } else if (newDist < distanceZoom) { //zoom out
            if (zoom > 0) zoom--
        }
        distanceZoom = newDist
        params.zoom = zoom
        camera.parameters = params
        cameraViewCallBack!!.onZoom(zoom)
    }

    /**
     * Euclidean distance between pointers 0 and 1, so two pointers are needed; for points (0,0)
     * and (3,4) it gives 5.
     */
    private fun getFingerSpacing(event: MotionEvent): Float {
        val x = event.getX(0) - event.getX(1)
        val y = event.getY(0) - event.getY(1)
        return sqrt((x * x + y * y).toDouble()).toFloat()
    }

    /**
     * Each call replaces the previous rectangles. If the renderer is still calculating when the
     * event runs, this batch is dropped.
     */
    fun detectFace(faces: Array<Camera.Face>) {
        listRectFace.clear()
        for (face in faces)
            listRectFace.add(face.rect)
        // The GL thread gets its own copy, as the next callback refills listRectFace meanwhile.
        val rects = ArrayList(listRectFace)
        queueEvent {
            Log.e("DETECT_FACE", cameraRenderer.isCalculateFace.toString())
            if (!cameraRenderer.isCalculateFace) {
                cameraRenderer.detectFaces(rects)
            }
        }
    }

    /**
     * Only the renderer flag is cleared; listRectFace keeps the last rectangles.
     */
    fun removeFace() {
        queueEvent {
            cameraRenderer.isDetectFace = false
        }
    }

    fun changeSticker(sticker: StickerModel) {
        Log.e("CHANGE_STICKER", "Change")
        queueEvent {
            cameraRenderer.sticker = sticker
        }
    }

    interface CameraViewCallBack {
        fun onCapture()
        fun onZoom(zoom: Int)
    }
}
