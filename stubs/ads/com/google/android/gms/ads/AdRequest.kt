// Stand-in for the Google Mobile Ads request, which no registry here serves: it carries nothing.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}
