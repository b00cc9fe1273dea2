package com.pelnovia.vintagecam.pcamera.models

/**
 * styleFavorite defaults to false. The three lists hold strings, while styleRes is an Int.
 */
class StyleModel(var styleName: String, var styleRes: Int, var styleThumb: String, var listStyleLayerRes: List<String>, var listStyleLightRes: List<String>, var listStickerRes: List<String>, var styleLock: Boolean, var styleFavorite: Boolean = false) {

    // The index of each ratio's entry in the layer and light lists, as the renderers pick it.
    object StyleLayout {
        const val LAYOUT_3_4 = 1
        const val LAYOUT_1_1 = 0
        const val LAYOUT_9_16 = 2
    }
}
