/*
 * Holds a sticker's resource string with its scale, offset and size values.
 */
package com.pelnovia.vintagecam.pcamera.models

class StickerModel(var resSticker: String,var scaleX: Float,var scaleY: Float,var deltaX: Float,var deltaY: Float,var scaleSize:Float)
