/*
 * Reacts to the rewarded video started for a locked filter. On reward it applies the filter and
 * stores the current time as its unlock time, which FilterAdapterClickListener compares against 24
 * hours. On cancel it resets the adapter's reward state.
 */
package com.pelnovia.vintagecam.pcamera.screens.main

import android.util.Log
import android.widget.Toast

import com.pelnovia.vintagecam.pcamera.R
import com.pelnovia.vintagecam.pcamera.models.FilterModel
import com.pelnovia.vintagecam.pcamera.utils.AdsUtils
import com.pelnovia.vintagecam.pcamera.utils.AppPreferences

class FilterRewardListener(private val owner: FilterAdapterClickListener, private val position: Int, private val filterModel: FilterModel) : AdsUtils.IAdRewardListener {
    override fun onRewarded() {
        Log.e("ADS_REWARD", "REWARDED")
        owner.activity.setChooseFilter(position)
        AppPreferences.setTimeUnLock(filterModel.filterRes, System.currentTimeMillis())
        // Redraws only the tapped item after its unlock time has changed.
        owner.activity.filterAdapter!!.notifyItemChanged(position)
        Toast.makeText(owner.activity, R.string.filter_will_be_unlock_in_1_day, Toast.LENGTH_SHORT).show()
    }

    override fun onCancel() {
        Log.e("ADS_REWARD", "FAIL")
        owner.activity.filterAdapter!!.resetDataReward()
    }
}
