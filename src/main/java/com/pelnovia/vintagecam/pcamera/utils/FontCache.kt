/*
 * Loads typefaces from the assets fonts folder and keeps each one in a map keyed by file name, so
 * later requests reuse the same Typeface.
 */
package com.pelnovia.vintagecam.pcamera.utils

import android.content.Context
import android.graphics.Typeface

import java.util.HashMap

object FontCache {
    private val fontCache = HashMap<String,Typeface>()

    fun getTypeface(fontName:String, context :Context):Typeface?{
        var typeFace : Typeface? = fontCache[fontName]
        if (typeFace == null){
            typeFace = try {
                Typeface.createFromAsset(context.assets,"fonts/$fontName")
            }
            catch (e:Exception){
                // A failed load returns null without caching, so the next call for that name tries
                // again.
                return null
            }
            fontCache[fontName] = typeFace!!
        }
        return typeFace
    }
}
