/*
 * Draws a rule-of-thirds overlay: four white, anti-aliased lines that split the view into a 3 by 3
 * grid. Every constructor builds the paint. onMeasure records the size, and onDraw places the
 * lines at one and two thirds of that size across the full width and height.
 */
package com.pelnovia.vintagecam.pcamera.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.pelnovia.vintagecam.pcamera.R

class GridCameraView : View {

  private var paint: Paint? = null

  private var viewHeight: Int = 0
  private var viewWidth: Int = 0

  constructor(context: Context?) : super(context) {
    setUpPaint()
  }

  constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
    setUpPaint()
  }

  constructor(
    context: Context?,
    attrs: AttributeSet?,
    defStyleAttr: Int
  ) : super(context, attrs, defStyleAttr) {
    setUpPaint()
  }

  private fun setUpPaint() {
    paint = Paint()
    paint?.isAntiAlias = true
    paint?.color = Color.WHITE
    // The stroke width comes from the _1sdp dimension resource, rounded to whole pixels.
    paint?.strokeWidth = context.resources.getDimensionPixelSize(R.dimen._1sdp).toFloat()
    paint?.style = Paint.Style.FILL_AND_STROKE
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)

    // The raw spec sizes are stored as given, and onDraw uses them as the grid extent, ignoring
    // padding.
    viewWidth = MeasureSpec.getSize(widthMeasureSpec)
    viewHeight = MeasureSpec.getSize(heightMeasureSpec)
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)

    // Rule-of-thirds grid: two vertical and two horizontal lines
    canvas.drawLine(viewWidth / 3f, 0f, viewWidth / 3f, viewHeight.toFloat(), paint ?: throw NullPointerException())
    // viewWidth * 2 is integer math before the division by 3f, so a width of 1080 gives 2160 / 3 =
    // 720.0.
    canvas.drawLine(viewWidth * 2 / 3f, 0f, viewWidth * 2 / 3f, viewHeight.toFloat(), paint ?: throw NullPointerException())

    canvas.drawLine(0f, viewHeight / 3f, viewWidth.toFloat(), viewHeight / 3f, paint ?: throw NullPointerException())
    canvas.drawLine(0f, viewHeight * 2 / 3f, viewWidth.toFloat(), viewHeight * 2 / 3f, paint ?: throw NullPointerException())
  }
}
