/*
 * Switches between camera ids 0 and 1 on the UI thread, then rebuilds the preview from scratch. It
 * saves the new id, empties the camera layout, reopens the camera, and builds a fresh CameraView
 * and grid overlay with the current filter, style and circle mode. It clears isWaitChangeCam when
 * the rebuild is done.
 */
package com.pelnovia.vintagecam.pcamera.screens.main

import android.util.Log
import android.widget.RelativeLayout

import com.pelnovia.vintagecam.pcamera.R
import com.pelnovia.vintagecam.pcamera.gl.surface.CameraView
import com.pelnovia.vintagecam.pcamera.utils.AppPreferences
import com.pelnovia.vintagecam.pcamera.widgets.GridCameraView
import com.pelnovia.vintagecam.pcamera.widgets.TextViewMedium

internal class ChangeCamUiTask(private val owner: ChangeCamThread) : Runnable {
    override fun run() {
        // Toggles only between 0 and 1, so any other id becomes 0.
        owner.activity.cameraId = if (owner.activity.cameraId == 0) 1 else 0
        AppPreferences.camIndex = owner.activity.cameraId

        Log.e("MAIN_CAM", "Change Cam " + owner.activity.cameraId)
        owner.activity.getAngleDisplayCamera()
        owner.activity.findViewById<RelativeLayout>(R.id.layout_camera).removeAllViews()
        // setUpCamera must run before the CameraView is built, because the constructor takes
        // activity.camera with a non-null assertion.
        owner.activity.setUpCamera()
        // Circle mode is read from the old view before it is replaced, then passed to the new view
        // and set again after setup.
        val isCircleMode = owner.activity.cameraView!!.isCircleMode
        owner.activity.cameraView = CameraView(owner.activity, owner.activity.camera!!, owner.activity.cameraId, owner.activity.filterAdapter!!.filterRes, owner.activity.styleModel, isCircleMode)
        owner.activity.cameraView!!.cameraViewCallBack = owner.activity.cameraViewCallBack
        owner.activity.gridCameraView = GridCameraView(owner.activity)
        owner.activity.findViewById<RelativeLayout>(R.id.layout_camera).addView(owner.activity.cameraView, -1, -1)
        owner.activity.findViewById<RelativeLayout>(R.id.layout_camera).addView(owner.activity.gridCameraView, -1, -1)
        owner.activity.setUpGridCameraView()
        // In video mode the calculateCameraView169 step is run again for the new view.
        if (!owner.activity.isPhotoMode) {
            owner.activity.calculateCameraView169()
        }

        owner.activity.findViewById<TextViewMedium>(R.id.tv_zoom).text = "1.0X"
        owner.activity.cameraView!!.isCircleMode = isCircleMode
        // Cleared only after every rebuild step above has completed without throwing.
        owner.activity.isWaitChangeCam = false
    }

}
