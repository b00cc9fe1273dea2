/*
 * Loads Google Mobile Ads: a banner into a given AdView, a full-screen ad, and a rewarded video.
 * Full-screen and rewarded ads are shown as soon as they load, and the rewarded result is reported
 * through IAdRewardListener.
 */
package com.pelnovia.vintagecam.pcamera.utils

import android.app.Activity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * Banner, full-screen and rewarded ads. A rewarded ad unlocks only when the user earned the
 * reward; a closed or failed ad cancels.
 */
object AdsUtils {

    interface IAdRewardListener {
        fun onRewarded()
        fun onCancel()
    }

    fun loadAdsBanner(adView: AdView) {
        adView.loadAd(AdRequest.Builder().build())
    }

    fun loadAdsFull(activity: Activity) {
        // A new interstitial is created on each call and shown the moment it loads.
        val interstitialAd = InterstitialAd(activity)
        interstitialAd.adListener = object : InterstitialAd.AdListener() {
            override fun onAdLoaded() {
                interstitialAd.show()
            }
        }
        interstitialAd.loadAd(AdRequest.Builder().build())
    }

    fun loadRewardVideo(activity: Activity, listener: IAdRewardListener) {
        val rewardedAd = RewardedAd(activity)
        rewardedAd.loadAd(AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
            override fun onRewardedAdLoaded() {
                // A separate flag per ad records whether the reward callback fired before the ad
                // closed.
                var isRewarded = false
                rewardedAd.show(activity, object : RewardedAdCallback() {
                    override fun onUserEarnedReward() {
                        isRewarded = true
                    }

                    // Closing decides the outcome: the listener hears onRewarded only if the
                    // reward was earned, and onCancel otherwise.
                    override fun onRewardedAdClosed() {
                        if (isRewarded) listener.onRewarded() else listener.onCancel()
                    }
                })
            }

            // A failed load reports onCancel, so the caller always gets one answer.
            override fun onRewardedAdFailedToLoad(errorCode: Int) {
                listener.onCancel()
            }
        })
    }
}
