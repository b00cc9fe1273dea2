/*
 * Hands a camera switch over to the activity's UI thread as a ChangeCamUiTask.
 */
package com.pelnovia.vintagecam.pcamera.screens.main

internal class ChangeCamThread(val activity: MainActivity) : Runnable {
    override fun run() {
        activity.runOnUiThread(ChangeCamUiTask(this))
    }
}
