// Stand-in for the Google Mobile Ads rewarded ad, which no registry here serves. It loads at
// once and, when shown, closes without a reward: locked filters and styles stay locked. Only a
// test may set userEarnsReward to play a watched ad.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest

class RewardedAd(context: Context) {

    fun loadAd(request: AdRequest, callback: RewardedAdLoadCallback) {
        callback.onRewardedAdLoaded()
    }

    fun show(activity: Activity, callback: RewardedAdCallback) {
        if (userEarnsReward) callback.onUserEarnedReward()
        callback.onRewardedAdClosed()
    }

    companion object {
        @JvmStatic
        var userEarnsReward = false
    }
}

abstract class RewardedAdLoadCallback {
    open fun onRewardedAdLoaded() {}
    open fun onRewardedAdFailedToLoad(errorCode: Int) {}
}

abstract class RewardedAdCallback {
    open fun onUserEarnedReward() {}
    open fun onRewardedAdClosed() {}
}
