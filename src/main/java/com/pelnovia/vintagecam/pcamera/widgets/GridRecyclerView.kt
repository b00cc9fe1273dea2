/*
 * Supplies grid coordinates to a layout animation, so a GridLayoutAnimationController can stagger
 * item animations by row and column. This applies only when an adapter is set and the layout
 * manager is a GridLayoutManager. In that case each child's parameters are created once, then
 * refilled with index, count, span count and a row and column. Otherwise the default RecyclerView
 * behaviour applies.
 */
package com.pelnovia.vintagecam.pcamera.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.GridLayoutAnimationController

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridRecyclerView : RecyclerView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun attachLayoutAnimationParameters(
            child: View,
            params: ViewGroup.LayoutParams,
            index: Int,
            count: Int
    ) {
        val layoutManager = layoutManager
        if (adapter != null && layoutManager is GridLayoutManager) {
            // The parameters live on the child's LayoutParams, so a reused child keeps the same
            // object and only its fields are overwritten.
            var layoutParams = params.layoutAnimationParameters as GridLayoutAnimationController.AnimationParameters?
            if (layoutParams == null) {
                layoutParams = GridLayoutAnimationController.AnimationParameters()
                params.layoutAnimationParameters = layoutParams
            }
            layoutParams.count = count
            layoutParams.index = index
            layoutParams.columnsCount = layoutManager.spanCount
            // Rounded up, so count 9 with 3 spans gives 3 rows and count 10 gives 4.
            layoutParams.rowsCount = (count + layoutParams.columnsCount - 1) / layoutParams.columnsCount
            // Position counted from the end so the last row lines up with the grid
            val invertedIndex = count - 1 - index
            // With count 10 and 3 spans, index 0 gives inverted 9, column 2, row 0. Index 9 gives
            // inverted 0, column 2, row 3. The short row is therefore the top one.
            layoutParams.column =
                    layoutManager.spanCount - 1 - invertedIndex % layoutManager.spanCount
            layoutParams.row = layoutParams.rowsCount - 1 - invertedIndex / layoutManager.spanCount
        } else {
            super.attachLayoutAnimationParameters(child, params, index, count)
        }
    }
}
