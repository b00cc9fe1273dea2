/*
 * Waits two seconds on a background thread, posts the save task to the UI thread, then clears
 * isWaitRecord.
 */
package com.pelnovia.vintagecam.pcamera.screens.main

internal class RecordVideoWaitThread(val activity: MainActivity) : Runnable {
    override fun run() {
        Thread.sleep(2000L)
        activity.runOnUiThread(RecordVideoSaveTask(this))
        activity.isWaitRecord = false
    }
}
