/*
 * Supplies the camera's style list: the saved list from AppPreferences when one parses, otherwise
 * 29 built-in StyleModel entries, plus a separate default style. Each built-in entry pairs a name
 * and a raw resource with a thumbnail asset path, two three-slot lists of per-size asset folders,
 * a list of sticker paths and a flag. The only sticker path in the built-in list,
 * style/style10/sticker, is one that StickerGenerate.getStickerModel can resolve. Both methods
 * build new objects on each call, so callers may modify what they receive.
 */
package com.pelnovia.vintagecam.pcamera.utils.generate

import android.content.Context

import com.pelnovia.vintagecam.pcamera.R
import com.pelnovia.vintagecam.pcamera.models.StyleModel
import com.pelnovia.vintagecam.pcamera.utils.AppPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object StyleGenerate {

    /**
     * Nothing is written back to AppPreferences here. The built-in list is rebuilt on every call
     * that finds no saved list.
     */
    fun getListStyle(context: Context): ArrayList<StyleModel> {
        // Saved styles from preferences, otherwise the built-in list
        val list = Gson().fromJson<ArrayList<StyleModel>>(
            AppPreferences.listStyle,
            object : TypeToken<ArrayList<StyleModel>>() {}.type
        )

        // Gson returns null when the stored JSON is null or empty, and only that sends control to
        // the built-in list. A stored "[]" parses to an empty list and is returned as it is.
        // Malformed JSON throws JsonSyntaxException instead of falling back.
        if (list != null) {
            return list
        }

        // Order follows a numbering: from index 1 onward, entry i uses camera_fragment_glitch_ii
        // and, where it has its own folders, styleii. For example, index 2 (B&W) uses glitch_02
        // and style02, and index 25 (Light 1) uses glitch_25 and style25.
        val listStyle = ArrayList<StyleModel>()
        // This is the only entry whose name comes from a string resource, so it follows the device
        // language. Every other name is a fixed literal.
        listStyle.add(
            StyleModel(
                context.resources.getString(R.string.normal),
                R.raw.camera_fragment_glitch,
                "thumb/style/no_style.jpg",
                mutableListOf("style/blank", "style/blank", "style/blank"),
                mutableListOf("style/blank", "style/blank", "style/blank"),
                mutableListOf(),
                false
            )
        )
        listStyle.add(StyleModel("Retro", R.raw.camera_fragment_glitch_01, "thumb/style/thumb_no_vhs.jpg",
            mutableListOf("style/blank","style/blank","style/blank"), mutableListOf("style/blank","style/blank","style/blank"),mutableListOf(),false))

        // In each three-slot list the order is size11, size34, size916. style/blank fills all
        // three slots when the style has no folder of that kind, as in this entry's second list.
        listStyle.add(StyleModel("B&W", R.raw.camera_fragment_glitch_02, "thumb/style/thumb_bnw.jpg",
            mutableListOf("style/style02/layer/size11","style/style02/layer/size34","style/style02/layer/size916"), mutableListOf("style/blank","style/blank","style/blank"),mutableListOf(),true))

        // VHS 1988 fills both lists with its own folders. So do Film 1, Film 3, Vlog 1, MGZ
        // Fashion and MGZ Beauty.
        listStyle.add(StyleModel("VHS 1988", R.raw.camera_fragment_glitch_03, "thumb/style/thumb_1988.jpg",
            mutableListOf("style/style03/layer/size11","style/style03/layer/size34","style/style03/layer/size916"), mutableListOf("style/style03/light/size11","style/style03/light/size34","style/style03/light/size916"),mutableListOf(),false))

        listStyle.add(StyleModel("VHS 1986", R.raw.camera_fragment_glitch_04, "thumb/style/thumb_1986.jpg",
            mutableListOf("style/style04/layer/size11","style/style04/layer/size34","style/style04/layer/size916"), mutableListOf("style/blank","style/blank","style/blank"),mutableListOf(),false))

        listStyle.add(StyleModel("Film 1", R.raw.camera_fragment_glitch_05, "thumb/style/thumb_film_01.jpg",
            mutableListOf("style/style05/layer/size11","style/style05/layer/size34","style/style05/layer/size916"), mutableListOf("style/style05/light/size11","style/style05/light/size34","style/style05/light/size916"),mutableListOf(),true))

        listStyle.add(StyleModel("Film 2", R.raw.camera_fragment_glitch_06, "thumb/style/thumb_film_02.jpg",
            mutableListOf("style/style06/layer/size11","style/style06/layer/size34","style/style06/layer/size916"), mutableListOf("style/blank","style/blank","style/blank"),mutableListOf(),true))

        listStyle.add(StyleModel("Film 3", R.raw.camera_fragment_glitch_07, "thumb/style/thumb_film_03.jpg",
            mutableListOf("style/style07/layer/size11","style/style07/layer/size34","style/style07/layer/size916"), mutableListOf("style/style07/light/size11","style/style07/light/size34","style/style07/light/size916"),mutableListOf(),false))

        // Film 4 has blanks in both lists, an empty sticker list and a false flag. It therefore
        // differs from Normal and Retro only in name, raw resource and thumbnail.
        listStyle.add(StyleModel("Film 4", R.raw.camera_fragment_glitch_08, "thumb/style/thumb_film_04.jpg",
            mutableListOf("style/blank","style/blank","style/blank"), mutableListOf("style/blank","style/blank","style/blank"),mutableListOf(),false))

        listStyle.add(StyleModel("Romance 01",R.raw.camera_fragment_glitch_09, "thumb/style/thumb_romantic_1.png", mutableListOf("style/blank","style/blank","style/blank"),mutableListOf("style/blank","style/blank","style/blank"),mutableListOf(), true)
        )

        // Romance 02 is the only built-in entry with a non-empty sticker list. Its single path
        // matches the style10 entry in each StickerGenerate table, so getStickerModel returns a
        // model for it on phones and tablets alike.
        listStyle.add(StyleModel(
            "Romance 02",
            R.raw.camera_fragment_glitch_10,
            "thumb/style/thumb_romantic_2.png",
            mutableListOf("style/blank", "style/blank", "style/blank"),
            mutableListOf("style/blank", "style/blank", "style/blank"),
            mutableListOf("style/style10/sticker"),
            true
        )
        )

        listStyle.add(StyleModel("Romance 03",R.raw.camera_fragment_glitch_11, "thumb/style/thumb_romantic_3.jpg", mutableListOf("style/blank","style/blank","style/blank"),mutableListOf("style/blank","style/blank","style/blank"),mutableListOf(),false)
        )

        listStyle.add(StyleModel("Romance 04",R.raw.camera_fragment_glitch_12, "thumb/style/thumb_romantic_4.jpg", mutableListOf("style/blank","style/blank","style/blank"),mutableListOf("style/blank","style/blank","style/blank"),mutableListOf(),false)
        )

        listStyle.add(StyleModel("Vlog 1",R.raw.camera_fragment_glitch_13, "thumb/style/thumb_vlog_1.png", mutableListOf("style/style13/layer/size11","style/style13/layer/size34","style/style13/layer/size916"),mutableListOf("style/style13/light/size11","style/style13/light/size34","style/style13/light/size916"),mutableListOf(),false)
        )

        listStyle.add(StyleModel("Vlog 2",R.raw.camera_fragment_glitch_14, "thumb/style/thumb_vlog_2.png", mutableListOf("style/style14/layer/size11","style/style14/layer/size34","style/style14/layer/size916"),mutableListOf("style/blank","style/blank","style/blank"),mutableListOf(), true)
        )

        listStyle.add(StyleModel("Vlog 3",R.raw.camera_fragment_glitch_15, "thumb/style/thumb_vlog_3.png", mutableListOf("style/style15/layer/size11","style/style15/layer/size34","style/style15/layer/size916"),mutableListOf("style/blank","style/blank","style/blank"),mutableListOf(),false)
        )

        listStyle.add(StyleModel("Vlog 4",R.raw.camera_fragment_glitch_16, "thumb/style/thumb_vlog_4.png", mutableListOf("style/blank","style/blank","style/blank"),mutableListOf("style/blank","style/blank","style/blank"),mutableListOf(),false)
        )

        listStyle.add(StyleModel("MGZ Fashion",R.raw.camera_fragment_glitch_17, "thumb/style/thumb_mgz_01.png", mutableListOf("style/style17/layer/size11","style/style17/layer/size34","style/style17/layer/size916"),mutableListOf("style/style17/light/size11","style/style17/light/size34","style/style17/light/size916"),mutableListOf(),false)
        )

        listStyle.add(StyleModel("MGZ Trending", R.raw.camera_fragment_glitch_18, "thumb/style/thumb_mgz_02.png", mutableListOf("style/style18/layer/size11","style/style18/layer/size34","style/style18/layer/size916"),mutableListOf("style/blank","style/blank","style/blank"),mutableListOf(),true)
        )

        listStyle.add(StyleModel("MGZ Beauty",R.raw.camera_fragment_glitch_19, "thumb/style/thumb_mgz_03.png", mutableListOf("style/style19/layer/size11","style/style19/layer/size34","style/style19/layer/size916"),mutableListOf("style/style19/light/size11","style/style19/light/size34","style/style19/light/size916"),mutableListOf(),true)
        )

        listStyle.add(StyleModel("MGZ Pixel", R.raw.camera_fragment_glitch_20, "thumb/style/thumb_mgz_04.jpg", mutableListOf("style/blank","style/blank","style/blank"),mutableListOf("style/blank","style/blank","style/blank"),mutableListOf(),false)
        )

        listStyle.add(StyleModel("Snow", R.raw.camera_fragment_glitch_21, "thumb/style/thumb_snow.jpg", mutableListOf("style/blank","style/blank","style/blank"),mutableListOf("style/blank","style/blank","style/blank"),mutableListOf(),true)
        )

        listStyle.add(StyleModel("Fire Effect", R.raw.camera_fragment_glitch_22, "thumb/style/thumb_fire_effect.jpg", mutableListOf("style/blank","style/blank","style/blank"),mutableListOf("style/blank","style/blank","style/blank"),mutableListOf(),false)
        )

        listStyle.add(StyleModel("Light Effect", R.raw.camera_fragment_glitch_23, "thumb/style/thumb_light_effect.jpg", mutableListOf("style/blank","style/blank","style/blank"),mutableListOf("style/blank","style/blank","style/blank"),mutableListOf(),false)
        )

        listStyle.add(StyleModel("Rainy Snow", R.raw.camera_fragment_glitch_24, "thumb/style/thumb_rainy_snow.jpg", mutableListOf("style/blank","style/blank","style/blank"),mutableListOf("style/blank","style/blank","style/blank"),mutableListOf(),true)
        )

        // Light 1 and Light 3 are the reverse of B&W: their first list is blank and the second
        // holds their own folders.
        listStyle.add(StyleModel("Light 1", R.raw.camera_fragment_glitch_25, "thumb/style/thumb_light_1.png", mutableListOf("style/blank","style/blank","style/blank"),mutableListOf("style/style25/light/size11","style/style25/light/size34","style/style25/light/size916"),mutableListOf(),false)
        )

        listStyle.add(StyleModel("Light 2", R.raw.camera_fragment_glitch_26, "thumb/style/thumb_light_2.jpg", mutableListOf("style/blank","style/blank","style/blank"),mutableListOf("style/blank","style/blank","style/blank"),mutableListOf(),true)
        )

        listStyle.add(StyleModel("Light 3", R.raw.camera_fragment_glitch_27, "thumb/style/thumb_light_3.png", mutableListOf("style/blank","style/blank","style/blank"),mutableListOf("style/style27/light/size11","style/style27/light/size34","style/style27/light/size916"),mutableListOf(),false)
        )

        // The trailing flag does not follow the name groups. For example, Light 2 and Light 4 are
        // true while Light 1 and Light 3 are false.
        listStyle.add(StyleModel("Light 4", R.raw.camera_fragment_glitch_28, "thumb/style/thumb_light_4.jpg", mutableListOf("style/blank","style/blank","style/blank"),mutableListOf("style/blank","style/blank","style/blank"),mutableListOf(),true))
        // Reached only when nothing usable was saved. This list is not stored, so the next such
        // call builds it again.
        return listStyle
    }

    /**
     * Returns a new object on each call with its own mutable lists, so changes a caller makes do
     * not reach later calls. It matches the first built-in entry except for the thumbnail, which
     * here is no_glitch.png rather than no_style.jpg.
     */
    fun getStyleDefault(context: Context): StyleModel {
        return StyleModel(
            context.resources.getString(R.string.normal),
            R.raw.camera_fragment_glitch,
            "thumb/style/no_glitch.png",
            mutableListOf("style/blank", "style/blank", "style/blank"),
            mutableListOf("style/blank", "style/blank", "style/blank"),
            mutableListOf(),
            false
        )
    }
}
