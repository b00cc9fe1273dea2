/*
 * Handles taps on the style list. A locked style last unlocked more than 24 hours ago launches a
 * rewarded video. Otherwise the style is chosen directly.
 */
package com.pelnovia.vintagecam.pcamera.screens.main

import com.pelnovia.vintagecam.pcamera.models.StyleModel
import com.pelnovia.vintagecam.pcamera.utils.AdsUtils
import com.pelnovia.vintagecam.pcamera.utils.AppPreferences

class StyleAdapterClickListener(val activity: MainActivity) : StyleAdapter.StyleAdapterListener {

    override fun onItemClick(position: Int) {
        try {
            val styleModel = activity.styleAdapter!!.listStyle[position] as StyleModel
            val now = System.currentTimeMillis()
            val timeUnLock = AppPreferences.getTimeUnLock(styleModel.styleRes)
            if (styleModel.styleLock && now - timeUnLock > 1000 * 60 * 60 * 24) {
                AdsUtils.loadRewardVideo(activity, StyleRewardListener(this, position, styleModel))
            } else {
                activity.setChooseStyle(position)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
