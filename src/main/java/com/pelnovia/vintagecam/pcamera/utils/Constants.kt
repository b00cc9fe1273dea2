/*
 * Holds app-wide constants: request codes, the app folder name and the intent extra keys that
 * screens use to pass values.
 */
package com.pelnovia.vintagecam.pcamera.utils

object Constants {
    /**
     * A float occupies four bytes.
     */
    const val BYTES_PER_FLOAT: Byte = 4

    // all codes request
    object Code {
        const val CODE_REQUEST_PERMISSION = 111
        const val CODE_REQUEST_EDIT_PHOTO = 222
    }

    // all paths
    object Path {
        const val FOLDER_APP = "PCam"
    }

    object EXTRAS {
        const val STRING_PATH_IMAGE = "STRING_PATH_IMAGE"
        const val STRING_URI_VIDEO_RECORDED = "STRING_URI_VIDEO_RECORDED"
    }
}
