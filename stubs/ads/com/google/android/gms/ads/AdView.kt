// Stand-in for the Google Mobile Ads banner view, which no registry here serves: it takes the
// place of the banner in the layouts and shows nothing.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

class AdView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    init {
        visibility = GONE
    }

    fun loadAd(request: AdRequest) {
    }
}
