/*
 * Whenever the system UI drops the full-screen flag, reapplies the saved flags to the decor view
 * to restore full screen.
 */
package com.pelnovia.vintagecam.pcamera.screens.main

import android.view.View

internal class FullScreenVisibilityListener(private val decorView: View, private val flags: Int) : View.OnSystemUiVisibilityChangeListener {
    override fun onSystemUiVisibilityChange(visibility: Int) {
        if ((visibility and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            decorView.setSystemUiVisibility(flags)
        }
    }
}
