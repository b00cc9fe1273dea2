/*
 * Robolectric tests of the settings screen, where four toggles show and write AppPreferences
 * flags, and rate and feedback open a store page. storeResolves registers an activity for exactly
 * one URI and turns on activity checks, so an intent that nothing answers cannot be started. The
 * URI registered therefore decides which store address the screen ends up opening. nextUri reads,
 * and consumes, the next started activity's data.
 */
package com.pelnovia.vintagecam.pcamera.screens.settings

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.ToggleButton
import com.pelnovia.vintagecam.pcamera.R
import com.pelnovia.vintagecam.pcamera.TestDevice
import com.pelnovia.vintagecam.pcamera.utils.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Makes an app answer ACTION_VIEW for [uri], with activity checks on. */
fun storeResolves(uri: String) {
    val app = RuntimeEnvironment.getApplication()
    // With activity checks on, starting an intent that no activity resolves fails instead of being
    // recorded as started.
    shadowOf(app).checkActivities(true)
    shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(uri)),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "store"; name = "store.Page" } })
}

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val market = "market://details?id=com.pelnovia.vintagecam.pcamera"
    private val web = "http://play.google.com/store/apps/details?id=com.pelnovia.vintagecam.pcamera"

    private fun openFromCamera(): SettingsActivity {
        TestDevice.addCameras()
        TestDevice.grantPermissions()
        val main = TestDevice.launch().get()
        main.findViewById<View>(R.id.tv_settings).performClick()
        val intent = shadowOf(main).nextStartedActivity
        // Settings is built from the very intent that the camera screen's settings button sent, so
        // it receives the same extras as in use.
        return Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
    }

    private fun nextUri() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.data.toString()

    @Test
    fun togglesMirrorAndWritePreferencesAndRateOpensMarket() {
        // The flags are set before launch so the initial toggle states can be checked against
        // known values.
        AppPreferences.isHighQuality = true
        AppPreferences.isSmoothSkin = false
        AppPreferences.isShutterSound = true
        AppPreferences.isRemoveWaterMark = false
        val activity = openFromCamera()
        val toggles = listOf(R.id.switch_high_quality, R.id.switch_smooth_skin, R.id.switch_capture_sound,
            R.id.switch_remove_watermark).map { activity.findViewById<ToggleButton>(it) }
        fun prefs() = listOf(AppPreferences.isHighQuality, AppPreferences.isSmoothSkin,
            AppPreferences.isShutterSound, AppPreferences.isRemoveWaterMark)
        assertEquals(listOf(true, false, true, false), toggles.map { it.isChecked })

        toggles.forEach { it.performClick() }
        // Each click inverts its preference, so the list of flags flips from (true, false, true,
        // false) to its opposite.
        assertEquals(listOf(false, true, false, true), prefs())
        activity.findViewById<View>(R.id.view_high_quality).performClick()
        // A tap on the high quality row flips its toggle and its preference back to true.
        assertEquals(true, toggles[0].isChecked)
        assertEquals(true, AppPreferences.isHighQuality)

        storeResolves(market)
        // Only the market URI resolves, so rate opens it directly.
        activity.findViewById<View>(R.id.view_rate).performClick()
        assertEquals(market, nextUri())
    }

    @Test
    fun feedbackFallsBackToWebStoreWithoutMarketApp() {
        // Built with no intent; only the web address resolves, so feedback falls back to the http
        // store page.
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        storeResolves(web)
        activity.findViewById<View>(R.id.view_feed_back).performClick()
        assertEquals(web, nextUri())
    }
}
