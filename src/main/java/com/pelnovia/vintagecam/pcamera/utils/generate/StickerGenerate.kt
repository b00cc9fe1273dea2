/*
 * Holds four fixed tables of StickerModel entries for the same nine style asset paths, each table
 * with its own numeric arguments, and picks one entry using a path and two device flags.
 * Separately, getListThumbSticker builds thumbnail paths by reading asset folders at call time.
 * The tables are built when the object is first accessed, and getStickerModel only reads them.
 */
package com.pelnovia.vintagecam.pcamera.utils.generate

import android.content.Context
import android.util.Log

import com.pelnovia.vintagecam.pcamera.models.StickerModel

/**
 * Sticker tables keyed by asset path. The three private tables hold the same paths (the style17 to
 * style24 frames and the style10 sticker), so a path found in one is found in every table
 * getStickerModel can pick.
 */
object StickerGenerate {
    /**
     * Public, and holds the same nine paths, but getStickerModel never selects it, so changing
     * these numbers does not change what it returns.
     */
    val STICKER_CAT_EDIT = arrayListOf(

        StickerModel("style/style17/frame", 1f, 1f, 0.2f, 0f, 0.6f),

        StickerModel("style/style18/frame", 1f, 1f, 0.2f, 0.2f, 0.6f),

        StickerModel("style/style19/frame", 1f, 1f, 0.2f, 0.2f, 0.6f),

        StickerModel("style/style20/frame", 1f, 1f, 0.2f, -0.25f, 0.4f),

        StickerModel("style/style21/frame", 1f, 1.4f, 0.2f, 0.15f, 0.77f),

        StickerModel("style/style22/frame", 1f, 1f, 0.2f, 0.2f, 0.7f),

        StickerModel("style/style23/frame", 1f, 1f, 0.2f,0.15f,0.7f),

        StickerModel("style/style24/frame", 1f, 1f, 0.2f,0.2f,0.6f),

        StickerModel("style/style10/sticker", 1f, 1f, 0.2f, 0.2f, 0.6f)
    )
    /**
     * Chosen when isTablet and isLowScreen are both false. Apart from style17, style18 and
     * style20, every entry ends in 0f, 0f, 1.0f.
     */
    private val STICKER_CAT = arrayListOf(
        StickerModel("style/style17/frame", 1f, 1f, -0.1f, 0f, 1.1f),

        StickerModel("style/style18/frame", 1f, 0.9f, 0.0f, 0.1f, 1.2f),

        StickerModel("style/style19/frame", 1f, 1f, 0f, 0f, 1.0f),

        StickerModel("style/style20/frame", 1f, 1f, -0.1f, -0.2f, 1.0f),

        StickerModel("style/style21/frame", 1f, 1f, 0f, 0f, 1.0f),

        StickerModel("style/style22/frame", 1f, 1f, 0f, 0f, 1.0f),

        StickerModel("style/style23/frame", 1f, 1f, 0f, 0f, 1.0f),

        StickerModel("style/style24/frame", 1f, 1f, 0f,0f,1.0f),

        StickerModel("style/style10/sticker", 1f, 1f, 0f, 0f, 1.0f)
    )

    private val STICKER_CAT_LOW_SCREEN = arrayListOf(
        StickerModel("style/style17/frame", 1f, 1f, 0f,0.05f, 1.0f),

        StickerModel("style/style18/frame", 1f, 1f, 0f,0.1f, 1.0f),

        StickerModel("style/style19/frame", 1f, 1f, 0f,0.05f, 1.2f),

        StickerModel("style/style20/frame", 1f, 1f, 0f,-0.05f, 0.5f),

        StickerModel("style/style21/frame", 1f, 1.4f, 0f,0.12f, 1.2f),

        StickerModel("style/style22/frame", 1f, 1f, 0.5f,0.2f, 1.2f),

        StickerModel("style/style23/frame", 1f, 1f, 0f,0.2f, 1.2f),

        StickerModel("style/style24/frame", 1f, 1f, 0f,0.2f, 1.0f),

        StickerModel("style/style10/sticker", 1f, 1f, 0f, 0f, 1.0f)
    )



    /**
     * Every entry carries the same numbers, so on a tablet the path only decides whether a match
     * exists.
     */
    private val STICKER_CAT_SW600DP = arrayListOf(
        StickerModel("style/style17/frame", 1.0f, 0.8f, 0f, 0f, 0.7f),
        StickerModel("style/style18/frame", 1.0f, 0.8f, 0f, 0f, 0.7f),
        StickerModel("style/style19/frame", 1.0f, 0.8f, 0f, 0f, 0.7f),
        StickerModel("style/style20/frame", 1.0f, 0.8f, 0f, 0f, 0.7f),
        StickerModel("style/style21/frame", 1.0f, 0.8f, 0f, 0f, 0.7f),
        StickerModel("style/style22/frame", 1.0f, 0.8f, 0f, 0f, 0.7f),
        StickerModel("style/style23/frame", 1.0f, 0.8f, 0f, 0f, 0.7f),
        StickerModel("style/style24/frame", 1.0f, 0.8f, 0f, 0f, 0.7f),
        StickerModel("style/style10/sticker", 1.0f, 0.8f, 0f, 0f, 0.7f)
    )


    fun getListThumbSticker(context: Context): List<String> {
        val listSticker: MutableList<String> = ArrayList()
        // 0..10 is inclusive, so 11 folders are read. %02d pads i = 3 to 03, giving
        // sticker/cat/03, while i = 10 stays 10.
        for (i in 0..10) {
            val index = String.format("%02d", i)
            var path = "sticker/cat"
            val arrFolder =
                context.assets.list("$path/$index")
            // Each path uses the first name that assets.list reports. !! throws on a null result
            // and [0] throws ArrayIndexOutOfBoundsException on an empty folder, so all 11 folders
            // need at least one file.
            path = "$path/$index/${arrFolder!![0]}"
            listSticker.add(path)
        }
        return listSticker
    }


    /**
     * Tablet takes priority: when isTablet is true, the SW600DP table is used whatever isLowScreen
     * says. first throws NoSuchElementException when stickerPath matches no entry, so callers must
     * pass one of the paths in the tables (a style17 to style24 frame or the style10 sticker).
     */
    fun getStickerModel(stickerPath: String, isTablet: Boolean,isLowScreen : Boolean): StickerModel {
        Log.e("BOOL_CHECK","${isTablet} ${isLowScreen}")
        // Example: ("style/style20/frame", false, true) skips this branch and returns the
        // low-screen entry ending 0f, -0.05f, 0.5f. Matching uses exact string equality on
        // resSticker, so a path with different case or a trailing slash finds nothing.
        return if (!isTablet &&!isLowScreen){
            STICKER_CAT.first {
                it.resSticker == stickerPath
            }
        }else if (!isTablet &&  isLowScreen ){
            STICKER_CAT_LOW_SCREEN.first {
                it.resSticker == stickerPath
            }
        }
        else
        STICKER_CAT_SW600DP.first {
            it.resSticker == stickerPath
        }
    }


}
