/*
 * Carries the generic type ArrayList<FilterModel> for Gson to deserialise.
 */
package com.pelnovia.vintagecam.pcamera.utils.generate

import com.pelnovia.vintagecam.pcamera.models.FilterModel
import com.google.gson.reflect.TypeToken

class FilterListTypeToken : TypeToken<ArrayList<FilterModel>>()
