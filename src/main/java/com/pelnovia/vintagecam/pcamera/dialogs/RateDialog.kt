/*
 * A dialog that invites the user to rate the app. The rate button opens this package's store
 * listing, first through a market URI and, if no activity handles that, through the web store
 * page, then dismisses. Cancel only dismisses.
 */
package com.pelnovia.vintagecam.pcamera.dialogs

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.Window
import com.pelnovia.vintagecam.pcamera.R
import com.pelnovia.vintagecam.pcamera.widgets.TextViewBold

class RateDialog(context: Context): BaseDialog(context) {
    override fun getLayoutID(): Int {
        return R.layout.dialog_rate_app
    }

    override fun initUI() {

    }

    override fun declareUI() {

    }

    override fun initAction() {
        findViewById<TextViewBold>(R.id.tv_rate).setOnClickListener{
            // Uses context.packageName so the listing matches whatever package the app runs as.
            val uri = Uri.parse("market://details?id=" + context.packageName)
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)

            // NO_HISTORY keeps the store activity off the history stack once the user leaves it,
            // and NEW_DOCUMENT with MULTIPLE_TASK starts it as its own task.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            try {
                context.startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                // No market app installed: open the store page in a browser
                context.startActivity(Intent(
                    Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.packageName)))
            }
            dismiss()
        }
        findViewById<TextViewBold>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
    }

    override fun initWindow() {
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

}
