/*
 * Accepts only regular files, so directory listings skip subdirectories.
 */
package com.pelnovia.vintagecam.pcamera.screens.main

import java.io.File
import java.io.FileFilter

internal object IsFileFilter : FileFilter {
    override fun accept(file: File): Boolean {
        return file.isFile
    }
}
