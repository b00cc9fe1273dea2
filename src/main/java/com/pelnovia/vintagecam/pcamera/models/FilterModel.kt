/*
 * Holds one filter's name, resource, thumbnail, lock state and favorite flag.
 */
package com.pelnovia.vintagecam.pcamera.models

class FilterModel(var filterName: String, var filterRes: Int, var filterThumb: String, var filterLock: Boolean, var filterFavorite: Boolean = false)
