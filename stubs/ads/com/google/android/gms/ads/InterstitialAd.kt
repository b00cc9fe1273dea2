// Stand-in for the Google Mobile Ads full-screen ad, which no registry here serves: it never
// loads, so nothing is shown.
package com.google.android.gms.ads

import android.content.Context

class InterstitialAd(context: Context) {
    var adListener: AdListener? = null

    abstract class AdListener {
        open fun onAdLoaded() {}
    }

    fun loadAd(request: AdRequest) {
    }

    fun show() {
    }
}
