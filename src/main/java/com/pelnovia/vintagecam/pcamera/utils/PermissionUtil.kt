package com.pelnovia.vintagecam.pcamera.utils

import android.content.Context

import androidx.core.content.ContextCompat

/**
 * Sums the checkSelfPermission results of all [permissions];
 * 0 means every permission is granted.
 */
object PermissionUtil {
    fun checkPermission(
        context: Context,
        permissions: Array<String>
    ): Int {
        var amountPack = 0
        permissions.forEach {
            val checkPermission = ContextCompat.checkSelfPermission(context, it)
            // Granted adds 0 and denied adds -1, so the result is minus the denied count; an empty
            // array returns 0.
            amountPack += checkPermission
        }
        return amountPack

    }
}
