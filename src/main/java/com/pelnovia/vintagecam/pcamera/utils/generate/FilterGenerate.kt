/*
 * Supplies the list of filters: it first tries the JSON stored in AppPreferences.listFilter,
 * parsed by Gson into an ArrayList of FilterModel through FilterListTypeToken, and falls back to a
 * built-in list of 37 entries when that parse yields null. The fallback is only returned, not
 * written back to preferences, so every call without stored JSON builds a fresh default list.
 */
package com.pelnovia.vintagecam.pcamera.utils.generate

import android.content.Context
import android.util.Log

import com.pelnovia.vintagecam.pcamera.R
import com.pelnovia.vintagecam.pcamera.models.FilterModel
import com.pelnovia.vintagecam.pcamera.utils.AppPreferences
import com.google.gson.Gson

object FilterGenerate {

    fun getListFilter(context: Context): ArrayList<FilterModel> {

        // Gson returns null for a null or empty string, which is how a missing preference leads
        // into the default branch; the TypeToken subclass keeps the element type FilterModel,
        // which a plain ArrayList class would lose to erasure.
        var filterList = Gson().fromJson<ArrayList<FilterModel>?>(AppPreferences.listFilter, FilterListTypeToken().type)

        if (filterList == null) {
            filterList = ArrayList()
            // Each entry pairs a display name, a raw resource, a thumbnail path and a flag. Only
            // this first name comes from string resources, so it follows the device language; the
            // others are fixed literals.
            filterList.add(FilterModel(context.resources.getString(R.string.normal), R.raw.camera_fragment_filter, "thumb/filter/no_filter.jpg", false))
            // The n-th entry after the first uses camera_fragment_filter_ with n in two digits,
            // e.g. Milk is second after it and uses camera_fragment_filter_02; the order of these
            // calls is the order of the returned list.
            filterList.add(FilterModel("Nature", R.raw.camera_fragment_filter_01, "thumb/filter/thumb_nature.jpg", false))
            filterList.add(FilterModel("Milk", R.raw.camera_fragment_filter_02, "thumb/filter/thumb_milk.jpg", false))
            // Ten of the 37 default entries pass true as the last argument, starting here with
            // Clean and Daily.
            filterList.add(FilterModel("Clean", R.raw.camera_fragment_filter_03, "thumb/filter/thumb_clean.jpg", true))
            filterList.add(FilterModel("Daily", R.raw.camera_fragment_filter_04, "thumb/filter/thumb_daily.jpg", true))
            // After the four single-word entries, the names run in themed groups of four, Analog
            // through Autumn, each numbered 1 to 4.
            filterList.add(FilterModel("Analog 1", R.raw.camera_fragment_filter_05, "thumb/filter/thumb_analog_1.jpg", false))
            filterList.add(FilterModel("Analog 2", R.raw.camera_fragment_filter_06, "thumb/filter/thumb_analog_2.jpg", false))
            filterList.add(FilterModel("Analog 3", R.raw.camera_fragment_filter_07, "thumb/filter/thumb_analog_3.jpg", false))
            filterList.add(FilterModel("Analog 4", R.raw.camera_fragment_filter_08, "thumb/filter/thumb_analog_4.jpg", true))
            filterList.add(FilterModel("Spring 1", R.raw.camera_fragment_filter_09, "thumb/filter/thumb_spring_1.jpg", true))
            filterList.add(FilterModel("Spring 2", R.raw.camera_fragment_filter_10, "thumb/filter/thumb_spring_2.jpg", false))
            filterList.add(FilterModel("Spring 3", R.raw.camera_fragment_filter_11, "thumb/filter/thumb_spring_3.jpg", false))
            filterList.add(FilterModel("Spring 4", R.raw.camera_fragment_filter_12, "thumb/filter/thumb_spring_4.jpg", true))
            filterList.add(FilterModel("Food 1", R.raw.camera_fragment_filter_13, "thumb/filter/thumb_food_1.jpg", false))
            filterList.add(FilterModel("Food 2", R.raw.camera_fragment_filter_14, "thumb/filter/thumb_food_2.jpg", false))
            filterList.add(FilterModel("Food 3", R.raw.camera_fragment_filter_15, "thumb/filter/thumb_food_3.jpg", false))
            filterList.add(FilterModel("Food 4", R.raw.camera_fragment_filter_16, "thumb/filter/thumb_food_4.jpg", false))
            filterList.add(FilterModel("Winter 1", R.raw.camera_fragment_filter_17, "thumb/filter/thumb_winter_1.jpg", true))
            filterList.add(FilterModel("Winter 2", R.raw.camera_fragment_filter_18, "thumb/filter/thumb_winter_2.jpg", false))
            filterList.add(FilterModel("Winter 3", R.raw.camera_fragment_filter_19, "thumb/filter/thumb_winter_3.jpg", false))
            filterList.add(FilterModel("Winter 4", R.raw.camera_fragment_filter_20, "thumb/filter/thumb_winter_4.jpg", true))
            filterList.add(FilterModel("Summer 1", R.raw.camera_fragment_filter_21, "thumb/filter/thumb_summer_1.jpg", false))
            filterList.add(FilterModel("Summer 2", R.raw.camera_fragment_filter_22, "thumb/filter/thumb_summer_2.jpg", false))
            filterList.add(FilterModel("Summer 3", R.raw.camera_fragment_filter_23, "thumb/filter/thumb_summer_3.jpg", false))
            filterList.add(FilterModel("Summer 4", R.raw.camera_fragment_filter_24, "thumb/filter/thumb_summer_4.jpg", false))
            filterList.add(FilterModel("Vintage 1", R.raw.camera_fragment_filter_25, "thumb/filter/thumb_vintage_1.jpg", true))
            filterList.add(FilterModel("Vintage 2", R.raw.camera_fragment_filter_26, "thumb/filter/thumb_vintage_2.jpg", false))
            filterList.add(FilterModel("Vintage 3", R.raw.camera_fragment_filter_27, "thumb/filter/thumb_vintage_3.jpg", false))
            filterList.add(FilterModel("Vintage 4", R.raw.camera_fragment_filter_28, "thumb/filter/thumb_vintage_4.jpg", true))
            filterList.add(FilterModel("Chocolate 1", R.raw.camera_fragment_filter_29, "thumb/filter/thumb_chocolate_1.jpg", false))
            filterList.add(FilterModel("Chocolate 2", R.raw.camera_fragment_filter_30, "thumb/filter/thumb_chocolate_2.jpg", false))
            filterList.add(FilterModel("Chocolate 3", R.raw.camera_fragment_filter_31, "thumb/filter/thumb_chocolate_3.jpg", false))
            filterList.add(FilterModel("Chocolate 4", R.raw.camera_fragment_filter_32, "thumb/filter/thumb_chocolate_4.jpg", false))
            filterList.add(FilterModel("Autumn 1", R.raw.camera_fragment_filter_33, "thumb/filter/thumb_autumn_1.jpg", false))
            filterList.add(FilterModel("Autumn 2", R.raw.camera_fragment_filter_34, "thumb/filter/thumb_autumn_2.jpg", false))
            filterList.add(FilterModel("Autumn 3", R.raw.camera_fragment_filter_35, "thumb/filter/thumb_autumn_3.jpg", true))
            filterList.add(FilterModel("Autumn 4", R.raw.camera_fragment_filter_36, "thumb/filter/thumb_autumn_4.jpg", false))
        } else {
            // Only the stored path logs, printing the list size under the LIST_SIZE tag at error
            // level.
            Log.e("LIST_SIZE", filterList.size.toString())
        }

        // Either branch yields a mutable ArrayList; the stored one may differ in length and
        // contents from the defaults.
        return filterList
    }
}
