package com.pelnovia.vintagecam.pcamera.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.pelnovia.vintagecam.pcamera.utils.FontCache

/**
 * A text view in the medium font of assets/fonts.
 */
class TextViewMedium @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    init {
        typeface = FontCache.getTypeface("font_medium.ttf", context)
    }
}
