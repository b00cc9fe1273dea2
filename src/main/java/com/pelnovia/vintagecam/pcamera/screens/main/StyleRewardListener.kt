/*
 * Reacts to the rewarded video started for a locked style. On reward it selects the style and
 * records the current time as its unlock time, which StyleAdapterClickListener compares against 24
 * hours. On cancel it resets the adapter's reward state.
 */
package com.pelnovia.vintagecam.pcamera.screens.main

import android.util.Log
import android.widget.Toast

import com.pelnovia.vintagecam.pcamera.R
import com.pelnovia.vintagecam.pcamera.models.StyleModel
import com.pelnovia.vintagecam.pcamera.utils.AdsUtils
import com.pelnovia.vintagecam.pcamera.utils.AppPreferences

class StyleRewardListener(private val owner: StyleAdapterClickListener, private val position: Int, private val styleModel: StyleModel) : AdsUtils.IAdRewardListener {
    override fun onRewarded() {
        Log.e("ADS_REWARD", "REWARDED")
        owner.activity.setChooseStyle(position)
        AppPreferences.setTimeUnLock(styleModel.styleRes, System.currentTimeMillis())
        // Refreshes only the tapped item after its unlock time has changed.
        owner.activity.styleAdapter!!.notifyItemChanged(position)
        Toast.makeText(owner.activity, R.string.style_will_be_unlock_in_1_day, Toast.LENGTH_SHORT).show()
    }

    override fun onCancel() {
        Log.e("ADS_REWARD", "FAIL")
        owner.activity.styleAdapter!!.resetDataReward()
    }
}
