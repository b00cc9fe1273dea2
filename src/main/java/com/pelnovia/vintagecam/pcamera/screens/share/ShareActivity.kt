/*
 * Displays a saved photo or video whose path arrives as an intent extra and offers buttons that
 * share it. onCreate reads the path into imagePath, loads it into the preview with Glide, attaches
 * one click listener to five buttons and requests ads. Each share button calls shareImage, which
 * turns imagePath into a content URI through FileProvider, builds an ACTION_SEND intent and opens
 * a chooser, optionally restricted to one target app package.
 */
package com.pelnovia.vintagecam.pcamera.screens.share

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.pelnovia.vintagecam.pcamera.R
import com.pelnovia.vintagecam.pcamera.utils.AdsUtils
import com.pelnovia.vintagecam.pcamera.utils.Constants
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdView

import java.io.File

class ShareActivity : AppCompatActivity() {
    /**
     * Filled in onCreate; shareImage reads it again on every click.
     */
    var imagePath: String = ""
    var share: Intent? = null

    /**
     * One listener serves all the buttons and dispatches by view id; a click on a view with an id
     * not listed here does nothing.
     */
    private val onClickListener = View.OnClickListener {
        when (it.id) {
            R.id.img_back -> {
                onBackPressed()
            }
            R.id.img_fb -> {
                shareImage("com.facebook.katana")
            }
            R.id.img_insta -> {
                shareImage("com.instagram.android")
            }
            R.id.img_share_more -> {
                shareImage()
            }
            R.id.img_twiter -> {
                shareImage("com.twitter.android")
            }

        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share)

        // The !! throws if the starting intent lacks this extra, so whoever opens this screen must
        // supply the path.
        imagePath = intent.getStringExtra(Constants.EXTRAS.STRING_PATH_IMAGE)!!

        Glide.with(this).load(imagePath).into(findViewById<ImageView>(R.id.img_image))

        findViewById<ImageView>(R.id.img_back).setOnClickListener(onClickListener)
        findViewById<ImageView>(R.id.img_fb).setOnClickListener(onClickListener)
        findViewById<ImageView>(R.id.img_insta).setOnClickListener(onClickListener)
        findViewById<ImageView>(R.id.img_twiter).setOnClickListener(onClickListener)
        findViewById<ImageView>(R.id.img_share_more).setOnClickListener(onClickListener)

        //load ads
        AdsUtils.loadAdsBanner(findViewById<AdView>(R.id.layout_ads))
        AdsUtils.loadAdsFull(this)
    }

    /**
     * An empty packages value leaves the intent unrestricted, so the chooser lists every app that
     * accepts it; a non-empty value limits it to that one app package.
     */
    private fun shareImage(packages: String = "") {

        // getUriForFile needs this authority to match a FileProvider declared for the app, and it
        // throws IllegalArgumentException if the file lies outside that provider's configured
        // paths.
        val authority = "$packageName.provider"
        val imageUri: Uri = FileProvider.getUriForFile(
            this@ShareActivity, authority,
            File(imagePath)
        )

        // Initialize share
        share = Intent(Intent.ACTION_SEND)

        // The MIME type follows the file extension: photo.jpg gets image/jpeg and clip.mp4 gets
        // video/mp4.
        if (File(imagePath).extension.equals("jpg")) {
            share!!.type = "image/jpeg"
        } else if (File(imagePath).extension.equals("mp4")) {
            share!!.type = "video/mp4"
        }

        // Add data to share
        share!!.putExtra(Intent.EXTRA_STREAM, imageUri)
        share!!.putExtra(
            Intent.EXTRA_SUBJECT,
            resources.getString(R.string.great_photo)
        )
        share!!.putExtra(
            Intent.EXTRA_TEXT,
            "https://play.google.com/store/apps/details?id=$packageName"
        )
        if (packages != "") {
            share!!.setPackage(packages)
        }

        // Share it
        startActivity(Intent.createChooser(share, resources.getString(R.string.share)))
    }
}
