/*
 * Describes one gallery item by path, album, date and selection flag.
 */
package com.pelnovia.vintagecam.pcamera.models

class GalleryModel(
    var path: String,
    var albumId: String,
    var albumName: String,
    var type: Int,
    var date: String,
    var isChoose: Boolean = false
) {

    /**
     * Codes stored in type.
     */
    object GalleryType {
        const val TYPE_IMAGE = 0
        const val TYPE_VIDEO = 1
    }


}
