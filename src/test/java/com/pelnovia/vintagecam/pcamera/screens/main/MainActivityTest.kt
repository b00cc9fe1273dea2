package com.pelnovia.vintagecam.pcamera.screens.main

import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.pelnovia.vintagecam.pcamera.R
import com.pelnovia.vintagecam.pcamera.TestDevice
import com.pelnovia.vintagecam.pcamera.gl.surface.CameraView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun launcherShowsPreviewAndLists() {
        TestDevice.addCameras()
        TestDevice.grantPermissions()
        val activity = TestDevice.launch().get() as MainActivity

        val layoutCamera = activity.findViewById<RelativeLayout>(R.id.layout_camera)
        assertTrue(layoutCamera.getChildAt(0) is CameraView)
        for (id in listOf(R.id.rv_filter, R.id.rv_style, R.id.rv_sticker)) {
            val list = activity.findViewById<RecyclerView>(id)
            assertTrue(list.isShown)
            assertTrue(list.childCount > 0)
        }
        assertEquals(37, activity.findViewById<RecyclerView>(R.id.rv_filter).adapter!!.itemCount)
        assertEquals(11, activity.findViewById<RecyclerView>(R.id.rv_sticker).adapter!!.itemCount)
    }
}
