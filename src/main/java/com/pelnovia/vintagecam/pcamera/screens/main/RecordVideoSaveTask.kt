/*
 * Runs on the UI thread and acts only once recording has stopped. It shows the last recorded file
 * as the thumbnail through a FileProvider URI, then opens SaveActivity with that path. Any failure
 * is only printed.
 */
package com.pelnovia.vintagecam.pcamera.screens.main

import android.content.Intent
import android.util.Log

import androidx.core.content.FileProvider

import com.pelnovia.vintagecam.pcamera.R
import com.pelnovia.vintagecam.pcamera.screens.save.SaveActivity
import com.pelnovia.vintagecam.pcamera.utils.Constants
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView

import java.io.File

internal class RecordVideoSaveTask(private val owner: RecordVideoWaitThread) : Runnable {
    override fun run() {
        Log.e("VIDEO_RECORDING", "save")
        try {
            if (!owner.activity.cameraView!!.isRecording) {
                // The authority is the package name plus .provider. If no provider is declared for
                // it, getUriForFile throws, and the catch below swallows the error.
                val uri = FileProvider.getUriForFile(owner.activity, owner.activity.packageName + ".provider", File(owner.activity.lastPath))
                Glide.with(owner.activity).load(uri).into(owner.activity.findViewById<RoundedImageView>(R.id.img_thumb))
                owner.activity.startActivity(Intent(owner.activity, SaveActivity::class.java).putExtra(Constants.EXTRAS.STRING_URI_VIDEO_RECORDED, owner.activity.lastPath))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
