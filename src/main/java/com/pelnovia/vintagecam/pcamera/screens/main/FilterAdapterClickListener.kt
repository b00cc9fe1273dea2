/*
 * Handles taps on the filter list. A locked filter whose last unlock is more than 24 hours old
 * starts a rewarded video. Any other filter is applied at once.
 */
package com.pelnovia.vintagecam.pcamera.screens.main

import android.util.Log

import com.pelnovia.vintagecam.pcamera.models.FilterModel
import com.pelnovia.vintagecam.pcamera.utils.AdsUtils
import com.pelnovia.vintagecam.pcamera.utils.AppPreferences

class FilterAdapterClickListener(val activity: MainActivity) : FilterAdapter.FilterAdapterListener {
    override fun onItemClick(position: Int) {
        try {
            Log.e("ADS_REWARD", (activity.filterAdapter!!.listFilter[position] as FilterModel).filterLock.toString())
            val filterModel = activity.filterAdapter!!.listFilter[position] as FilterModel
            val now = System.currentTimeMillis()
            val timeUnLock = AppPreferences.getTimeUnLock(filterModel.filterRes)
            // 1000*60*60*24 is 86,400,000 ms. A locked filter unlocked 23 hours ago applies
            // directly, and one unlocked 25 hours ago needs a new reward.
            if (filterModel.filterLock && now - timeUnLock > 1000 * 60 * 60 * 24) {
                AdsUtils.loadRewardVideo(activity, FilterRewardListener(this, position, filterModel))
            } else {
                activity.setChooseFilter(position)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
