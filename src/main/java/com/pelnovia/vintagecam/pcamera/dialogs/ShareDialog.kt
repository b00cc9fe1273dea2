/*
 * A dialog for sharing one photo or video file. Each icon sends an ACTION_SEND intent aimed at one
 * app package, while the button leaves the target open. The file is exposed through a FileProvider
 * content URI and typed from its extension. It is paired with a subject string and a store link,
 * and the intent goes out through a chooser. Touches outside do not close the dialog.
 */
package com.pelnovia.vintagecam.pcamera.dialogs

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ImageView
import androidx.core.content.FileProvider
import com.pelnovia.vintagecam.pcamera.R
import com.pelnovia.vintagecam.pcamera.widgets.TextViewBold
import java.io.File

class ShareDialog(context: Context, var path: String): BaseDialog(context) {

    /**
     * Rebuilt on every share tap, so it holds only the last intent sent.
     */
    private var share: Intent? = null

    override fun getLayoutID(): Int {
        return R.layout.dialog_share
    }

    override fun initUI() {

    }

    override fun declareUI() {

    }

    override fun initAction() {
        findViewById<ImageView>(R.id.img_fb).setOnClickListener{
            shareImage("com.facebook.katana")
        }
        findViewById<ImageView>(R.id.img_insta).setOnClickListener{
            shareImage("com.instagram.android")
        }
        findViewById<ImageView>(R.id.img_twiter).setOnClickListener{
            shareImage("com.twitter.android")
        }
        findViewById<TextViewBold>(R.id.tv_button).setOnClickListener {
            shareImage()
        }
    }

    override fun initWindow() {
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCanceledOnTouchOutside(false)
    }

    // An empty package name lets the user pick any app from the chooser
    private fun shareImage(packageName: String = ""){
        // getUriForFile needs the authority of a FileProvider declared for this package, and
        // throws if path lies outside that provider's configured paths.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".provider", File(path))
        share = Intent(Intent.ACTION_SEND)
        // For example, photo.jpg gives image/jpeg and clip.mp4 gives video/mp4.
        if (File(path).extension == "jpg"){
            share!!.type = "image/jpeg"
        }else if (File(path).extension == "mp4"){
            share!!.type = "video/mp4"
        }
        share!!.putExtra(Intent.EXTRA_STREAM, uri)
        share!!.putExtra(Intent.EXTRA_SUBJECT, context.resources.getString(R.string.great_photo))
        share!!.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.packageName)
        if (packageName != ""){
            share!!.setPackage(packageName)
        }

        context.startActivity(Intent.createChooser(share!!, context.resources.getString(R.string.share)))
    }
}
