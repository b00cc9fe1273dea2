package com.pelnovia.vintagecam.pcamera.screens.save

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.pelnovia.vintagecam.pcamera.R
import com.pelnovia.vintagecam.pcamera.utils.AdsUtils
import com.pelnovia.vintagecam.pcamera.utils.Constants
import com.google.android.gms.ads.AdView
import java.io.File

/**
 * Plays the recorded video at the path from the intent, and deletes that file on leaving unless
 * the user tapped save.
 */
class SaveActivity : AppCompatActivity() {
    var mediaPlayer: MediaPlayer? = null
    var pathVideo: String = ""
    var isPlaying = false
    private var isSave = false
    // Set once the first surface has asked for preparation, so a surface made again on return
    // to the screen does not prepare the player a second time.
    private var isPrepareStarted = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_save)
        // The extra is required; if it is missing, the !! throws and the screen fails to open.
        pathVideo = intent.getStringExtra(Constants.EXTRAS.STRING_URI_VIDEO_RECORDED)!!
        Log.e("VIDEO_PATH",pathVideo)
        // The authority must match the FileProvider declared for packageName + ".provider".
        // getUriForFile throws if the file lies outside the provider's configured paths.
        val myShareFileUri = FileProvider.getUriForFile(
            this, packageName +
                    ".provider", File(pathVideo)
        )
        val surfaceView = findViewById<SurfaceView>(R.id.surface_view)
        val holder = surfaceView.holder
        mediaPlayer = MediaPlayer()
        mediaPlayer!!.setDataSource(this, Uri.fromFile(File(pathVideo)))
        mediaPlayer!!.setOnCompletionListener {
            isPlaying = false
        }
        // Playback starts on its own once asynchronous preparation finishes.
        mediaPlayer!!.setOnPreparedListener {
            mediaPlayer!!.start()
            isPlaying = true
        }
        // On a playback error, reset the player, load the file again and restart preparation
        mediaPlayer!!.setOnErrorListener { mp, what, extra ->
            mp.reset()
            mp.setDataSource(this@SaveActivity, Uri.fromFile(File(pathVideo)))
            mp.setDisplay(holder)
            mp.prepareAsync()
            true
        }



        holder.addCallback(object : SurfaceHolder.Callback {
            // Preparation waits until the first surface exists, so the player has a display to
            // draw frames on. A later surface only becomes the player's new display.
            override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
                mediaPlayer!!.setDisplay(surfaceHolder)
                if (!isPrepareStarted) {
                    isPrepareStarted = true
                    mediaPlayer!!.prepareAsync()
                }
            }

            override fun surfaceChanged(surfaceHolder: SurfaceHolder, format: Int, width: Int, height: Int) {

            }

            override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {

            }
        })


        findViewById<View>(R.id.surface_view).setOnClickListener {
            // A tap only restarts the video after it has finished, since completion clears
            // isPlaying.
            if (!isPlaying) {
                isPlaying = true
                mediaPlayer!!.start()
            }
        }

        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            // Clearing the flag makes the back arrow discard the recording.
            isSave = false
            onBackPressed()
        }

        findViewById<View>(R.id.img_save).setOnClickListener {
            // isSave must be set before onBackPressed, which deletes the file when the flag is
            // false.
            isSave = true
            // The media scanner broadcast makes the saved file show up in gallery apps.
            sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(File(pathVideo))
                )
            )
            onBackPressed()
        }

        findViewById<View>(R.id.img_share).setOnClickListener {
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(Intent.EXTRA_STREAM, myShareFileUri)
            shareIntent.type = "video/mp4"
            startActivity(
                Intent.createChooser(
                    shareIntent,
                    resources.getText(R.string.share_video)
                )
            )
        }
        val adView = findViewById<AdView>(R.id.layout_ads)
        AdsUtils.loadAdsBanner(adView)
    }

    override fun onBackPressed() {
        // The player is released before its source file may be deleted.
        mediaPlayer!!.release()
        // Discard the recording unless the user chose to save it
        if (!isSave) {
            File(pathVideo).delete()
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Leaving without back, for example on rotation, must release the player too; a second
        // release after back does nothing.
        mediaPlayer!!.release()
        super.onDestroy()
    }
}
