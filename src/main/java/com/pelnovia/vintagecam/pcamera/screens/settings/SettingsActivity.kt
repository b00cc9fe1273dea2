/*
 * Shows the app's settings as toggle buttons mirrored from AppPreferences. onCreate first copies
 * each stored flag into its toggle, then attaches listeners that write each toggle's new state
 * back, so later changes persist while the initial load writes nothing. A shared click listener
 * handles the back arrow, the rate and feedback rows, which open the app's store listing, and the
 * high-quality row, which flips its toggle.
 */
package com.pelnovia.vintagecam.pcamera.screens.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ToggleButton
import androidx.appcompat.app.AppCompatActivity
import com.pelnovia.vintagecam.pcamera.R
import com.pelnovia.vintagecam.pcamera.utils.AdsUtils
import com.pelnovia.vintagecam.pcamera.utils.AppPreferences
import com.google.android.gms.ads.AdView

class SettingsActivity : AppCompatActivity() {
    private val onClickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.img_back -> {
                onBackPressed()
            }
            // Both rows open the same store page for this package.
            R.id.view_rate, R.id.view_feed_back -> {
                val uri = Uri.parse("market://details?id=" + packageName)
                val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                goToMarket.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY or
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                )
                // With no app able to handle the market scheme, startActivity throws
                // ActivityNotFoundException, and the catch opens the same listing as a web link
                // instead.
                try {
                    startActivity(goToMarket)
                } catch (e: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)
                        )
                    )
                }

            }
            R.id.view_high_quality -> {
                val switchHighQuality = findViewById<ToggleButton>(R.id.switch_high_quality)
                // Flipping the switch fires the checked-change listener set in onCreate, which
                // stores the value; a stored true makes the switch false and the stored flag
                // false.
                switchHighQuality.isChecked = !AppPreferences.isHighQuality
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // Checked states are set before any listener is attached, so restoring them triggers no
        // writes to AppPreferences.
        val switchHighQuality = findViewById<ToggleButton>(R.id.switch_high_quality)
        switchHighQuality.isChecked = AppPreferences.isHighQuality

        Log.e("SMOOTH_SKIN","PRE "+AppPreferences.isSmoothSkin)
        findViewById<ToggleButton>(R.id.switch_smooth_skin).isChecked=AppPreferences.isSmoothSkin

        Log.e("SMOOTH_SKIN",AppPreferences.isSmoothSkin.toString()+" "+findViewById<ToggleButton>(R.id.switch_smooth_skin).isChecked)

        val switchCaptureSound = findViewById<ToggleButton>(R.id.switch_capture_sound)
        switchCaptureSound.isChecked = AppPreferences.isShutterSound

        val switchRemoveWatermark = findViewById<ToggleButton>(R.id.switch_remove_watermark)
        switchRemoveWatermark.isChecked = AppPreferences.isRemoveWaterMark

        findViewById<ToggleButton>(R.id.switch_high_quality).setOnCheckedChangeListener { _, isChecked ->
            AppPreferences.isHighQuality = isChecked
        }

        findViewById<ToggleButton>(R.id.switch_smooth_skin).setOnCheckedChangeListener { _, isChecked ->
            Log.e("SMOOTH_SKIN_SWITCH",AppPreferences.isSmoothSkin.toString())
            AppPreferences.isSmoothSkin = isChecked
        }


        findViewById<ToggleButton>(R.id.switch_capture_sound).setOnCheckedChangeListener { _, isChecked ->
            AppPreferences.isShutterSound = isChecked
        }

        findViewById<ToggleButton>(R.id.switch_remove_watermark).setOnCheckedChangeListener { _, isChecked ->
            AppPreferences.isRemoveWaterMark = isChecked
        }

        // The toggle buttons themselves do not get this listener; their taps go through the
        // checked-change listeners above.
        findViewById<View>(R.id.view_high_quality).setOnClickListener(onClickListener)
        findViewById<View>(R.id.view_rate).setOnClickListener(onClickListener)
        findViewById<View>(R.id.view_feed_back).setOnClickListener(onClickListener)
        findViewById<ImageView>(R.id.img_back).setOnClickListener(onClickListener)
        val adView = findViewById<AdView>(R.id.layout_ads)
        AdsUtils.loadAdsBanner(adView)
        AdsUtils.loadAdsFull(this)
    }
}
