package com.pelnovia.vintagecam.pcamera

import android.app.Application
import com.pelnovia.vintagecam.pcamera.utils.AppPreferences

/**
 * Opens the preferences before any screen reads them, whichever screen Android starts.
 */
class PCamApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AppPreferences.init(this)
    }
}
