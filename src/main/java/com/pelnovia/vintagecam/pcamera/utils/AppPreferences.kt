/*
 * Wraps one private SharedPreferences file as typed properties, each backed by a key paired with
 * its default value. init must run before any property or method is used, because preferences is
 * lateinit and throws otherwise. Getters return the stored value or the pair's default; setters go
 * through the local edit helper, which writes one value and applies it. getTimeUnLock and
 * setTimeUnLock store a Long per resource id, using the id's decimal text as the key.
 */
package com.pelnovia.vintagecam.pcamera.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

object AppPreferences {
    private const val NAME = "S10GalaxyCamera"
    private const val MODE = Context.MODE_PRIVATE
    /**
     * Assigned only by init; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var preferences: SharedPreferences

    fun init(context: Context) {
        preferences = context.getSharedPreferences(NAME, MODE)
    }

    /**
     * Inside this helper edit() resolves to the SharedPreferences member rather than to itself,
     * because members win over extensions. apply updates the in-memory values at once and writes
     * to disk in the background, so a getter called right after a setter already sees the new
     * value.
     */
    private inline fun SharedPreferences.edit(operation: (SharedPreferences.Editor) -> Unit) {
        val editor = edit()
        operation(editor)
        editor.apply()
    }

    // defining keys and default values
    private val RATIO_IMAGE = "RATIO_IMAGE" to "RATIO_3_4"
    /**
     * Each pair holds the key as first and, as second, the default returned while the key is
     * absent; for example flashState reads 0 until something is stored.
     */
    private val FLASH_STATE = "FLASH_STATE" to 0
    private val TIMER_CAPTURE = "TIMER_CAPTURE" to 0
    private val LAST_PATH = "LAST_PATH" to ""
    private val GRID_MODE = "GRID_MODE" to 0
    private val HIGH_QUALITY = "HIGH_QUALITY" to false
    private val SMOOTH_SKIN = "SMOOTH_SKIN" to true
    private val CAPTURE_SOUND = "CAPTURE_SOUND" to true
    private val REMOVE_WATERMARK = "REMOVE_WATERMARK" to true
    private val LIST_FILTER = "LIST_FILTER" to ""
    private val LIST_STYLE = "LIST_STYLE" to ""
    /**
     * camIndex defaults to 1 on a fresh install, not 0.
     */
    private val CAMERA_ID = "CAMERA_ID" to 1
    private val LOW_SCREEN = "LOW_SCREEN" to false
    private val TOUCH_CAPTURE = "TOUCH_CAPTURE" to false


    // setter and getters
    var ratioImage: String
        get() = preferences.getString(RATIO_IMAGE.first, RATIO_IMAGE.second)!!
        set(value) = preferences.edit { it.putString(RATIO_IMAGE.first, value) }

    var flashState: Int
        get() = preferences.getInt(FLASH_STATE.first, FLASH_STATE.second)
        set(value) = preferences.edit { it.putInt(FLASH_STATE.first, value) }
    var timerCapture: Int
        get() = preferences.getInt(TIMER_CAPTURE.first, TIMER_CAPTURE.second)
        set(value) = preferences.edit { it.putInt(TIMER_CAPTURE.first, value) }
    var lastPath: String
        get() = preferences.getString(LAST_PATH.first, LAST_PATH.second)!!
        set(value) = preferences.edit { it.putString(LAST_PATH.first, value) }
    var gridMode: Int
        get() = preferences.getInt(GRID_MODE.first, GRID_MODE.second)
        set(value) = preferences.edit { it.putInt(GRID_MODE.first, value) }
    var isHighQuality: Boolean
        get() = preferences.getBoolean(HIGH_QUALITY.first, HIGH_QUALITY.second)
        set(value) = preferences.edit { it.putBoolean(HIGH_QUALITY.first, value) }
    var isSmoothSkin: Boolean
        get() {
            Log.e("SMOOTH_SKIN_SWITCH", "SHARE " + SMOOTH_SKIN.second)
            return preferences.getBoolean(SMOOTH_SKIN.first, SMOOTH_SKIN.second)
        }
        set(value) = preferences.edit { it.putBoolean(SMOOTH_SKIN.first, value) }
    var isShutterSound: Boolean
        get() = preferences.getBoolean(CAPTURE_SOUND.first, CAPTURE_SOUND.second)
        set(value) = preferences.edit { it.putBoolean(CAPTURE_SOUND.first, value) }
    var isRemoveWaterMark: Boolean
        get() = preferences.getBoolean(REMOVE_WATERMARK.first, REMOVE_WATERMARK.second)
        set(value) = preferences.edit { it.putBoolean(REMOVE_WATERMARK.first, value) }
    var listFilter: String
        get() = preferences.getString(LIST_FILTER.first, LIST_FILTER.second)!!
        set(value) = preferences.edit { it.putString(LIST_FILTER.first, value) }
    var listStyle: String
        get() = preferences.getString(LIST_STYLE.first, LIST_STYLE.second)!!
        set(value) = preferences.edit { it.putString(LIST_STYLE.first, value) }
    var camIndex: Int
        get() = preferences.getInt(CAMERA_ID.first, CAMERA_ID.second)
        set(value) = preferences.edit { it.putInt(CAMERA_ID.first, value) }
    var isLowScreen: Boolean
        get() = preferences.getBoolean(LOW_SCREEN.first, LOW_SCREEN.second)
        set(value) = preferences.edit { it.putBoolean(LOW_SCREEN.first, value) }
    var isTouchCapture: Boolean
        get() = preferences.getBoolean(TOUCH_CAPTURE.first, TOUCH_CAPTURE.second)
        set(value) = preferences.edit { it.putBoolean(TOUCH_CAPTURE.first, value) }

    /**
     * Returns 0 when no time was saved for resId; for example resId 42 reads the Long stored under
     * the key "42".
     */
    fun getTimeUnLock(resId: Int): Long {
        return preferences.getLong(resId.toString(), 0L)
    }
    fun setTimeUnLock(resId: Int,timeUnLock:Long) {
        preferences.edit { it.putLong(resId.toString(),timeUnLock) }
    }
}
