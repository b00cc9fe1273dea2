/*
 * Lets the user edit a photo whose file path comes from the launching intent. The file is decoded,
 * turned upright, capped in width and shown in an ImageSurfaceView, which receives every
 * brightness, contrast, saturation, temperature, tone, style and filter change. Three tabs share
 * one bottom area: the adjust tab drives a single seek bar whose meaning follows adjustIndex, and
 * the style and filter tabs swap adapters into rv_function. Each committed change pushes an
 * ActionModel with its new and previous values onto actionHistory, and undo pops one entry and
 * reapplies its previous value. Saving renders the edited image from the surface's renderer,
 * returns the new path as the activity result and finishes, but with an empty history it finishes
 * without rendering.
 */
package com.pelnovia.vintagecam.pcamera.screens

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.SeekBar

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.pelnovia.vintagecam.pcamera.R
import com.pelnovia.vintagecam.pcamera.dialogs.ShareDialog
import com.pelnovia.vintagecam.pcamera.gl.capture.ImageCapture
import com.pelnovia.vintagecam.pcamera.gl.surface.ImageSurfaceView
import com.pelnovia.vintagecam.pcamera.models.ActionModel
import com.pelnovia.vintagecam.pcamera.models.StyleModel
import com.pelnovia.vintagecam.pcamera.screens.main.FilterAdapter
import com.pelnovia.vintagecam.pcamera.screens.main.StyleAdapter
import com.pelnovia.vintagecam.pcamera.utils.Constants
import com.pelnovia.vintagecam.pcamera.utils.generate.StyleGenerate
import com.pelnovia.vintagecam.pcamera.utils.helper.ImageHelper

import kotlinx.android.synthetic.main.activity_edit_photo.*

import java.io.File
import java.util.Stack

class EditPhotoActivity : AppCompatActivity() {
    /**
     * Built in loadBitmapToSurfaceView from the decoded bitmap. Nearly every listener below calls
     * it, so onCreate must create it before any listener can fire.
     */
    private lateinit var imageSurface: ImageSurfaceView
    /**
     * Measured size of layout_image, read only inside the block posted by showImageSurfaceView
     * after layout has run; both stay zero until then.
     */
    private var widthLayout = 0
    private var heightLayout = 0
    /**
     * The working bitmap after rotation and width capping; handleSave uses its width and height as
     * the render size.
     */
    var bitmap: Bitmap? = null
    private var styleAdapter: StyleAdapter? = null
    private var filterAdapter: FilterAdapter? = null
    /**
     * The style currently applied, recorded as the previous value of the next style history entry.
     * It is set to the default style at the end of onCreate and replaced on each style pick and
     * style undo.
     */
    private var lastStyle: StyleModel? = null

    /**
     * Current value of each adjustment, all starting at 50. seek_bar_value shows whichever one
     * adjustIndex selects, and undo writes restored values back into these fields.
     */
    private var brightness = 50
    private var contrast = 50
    private var saturation = 50
    private var temp = 50
    private var tone = 50

    /**
     * Selects what the seek bar drives: 1 brightness, 2 contrast, 3 saturation, 4 temperature, 5
     * tone.
     */
    private var adjustIndex = 1
    /**
     * Selected tab: 1 adjust, 2 style, 3 filter. Undo moves the seek bar only while this is 1.
     */
    private var tabIndex = 1
    private var pathImage = ""
    var dialogShare: ShareDialog? = null
    /**
     * Undo stack. Entries are pushed at the end of each seek bar drag and on each style or filter
     * pick, and popped one at a time by handleUndo; handleSave treats an empty stack as no edits.
     */
    private var actionHistory = Stack<ActionModel>()
    /**
     * Adjustment type and pre-drag value, both captured in onStartTrackingTouch and consumed when
     * onStopTrackingTouch pushes the entry.
     */
    private var typeChange = ActionModel.ActionType.ACTION_TYPE_BRIGHTNESS
    private var lastValue = 50

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_photo)

        // The bitmap and surface are prepared before any listener is attached, because the
        // listeners call imageSurface. lastStyle is set last and is read only after the user picks
        // a style or undoes one.
        loadBitmapToSurfaceView()
        initView()
        setOnClickView()
        setOnClickViewAdjust()
        setProgressBarChange()
        setOnClickTab()

        lastStyle = StyleGenerate.getStyleDefault(this)
    }

    private fun initView() {
        rv_function.setHasFixedSize(true)
        rv_function.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        // rv_function keeps this adapter until the style or filter tab is opened, which replaces
        // it.
        val tempAdapter = TempAdapter()

        rv_function.adapter = tempAdapter
    }
    
    private fun showImageSurfaceView(bitmap: Bitmap) {
        // Posting to layout_image defers sizing until the container has been laid out, so width
        // and height are real values rather than zero. The surface is added inside the same block,
        // so it appears only at that point.
        layout_image.post {
            widthLayout = layout_image.width
            heightLayout = layout_image.height

            Log.e("PATH_IMAGE", "1 ${layout_image.width} ${layout_image.height}")

            val layoutParams: RelativeLayout.LayoutParams

            // Fit the surface inside the container while keeping the image's aspect ratio
            if (bitmap.width >= bitmap.height) {
                // Landscape or square: full container width, with height scaled by the image
                // ratio. A 4000 x 3000 bitmap in a 1080-wide container gives 1080 x 810.
                layoutParams = RelativeLayout.LayoutParams(widthLayout,
                    (widthLayout.toFloat() * bitmap.height / bitmap.width).toInt())
            }
            else {
                // Portrait: full container height, with width scaled by the ratio. A 1500 x 2000
                // bitmap in a 1200-high container gives 900 x 1200.
                layoutParams = RelativeLayout.LayoutParams((heightLayout.toFloat() * bitmap.width / bitmap.height).toInt(), heightLayout)
            }

            // Centering splits the leftover space evenly on both sides of the surface.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
            layout_image.addView(imageSurface, layoutParams)
        }
    }

    private fun loadBitmapToSurfaceView() {
        // The path must be present in the intent extras. The same path is passed to
        // ImageHelper.renderImageFromCamera later when saving.
        pathImage = intent.getStringExtra(Constants.EXTRAS.STRING_PATH_IMAGE)
        Log.e("PATH_IMAGE", "$pathImage $widthLayout $heightLayout")
        val options = BitmapFactory.Options()
        // The orientation is read from the file, because BitmapFactory decodes the stored pixels
        // without applying it.
        val orientation = ImageHelper.getCameraPhotoOrientation(pathImage)

        bitmap = BitmapFactory.decodeFile(pathImage, options)

        Log.e("IMAGE_SIZE", "${bitmap!!.width} ${bitmap!!.height}")

        val matrix = Matrix()

        // Only 90 and 270 rotate the bitmap here, and both swap width and height: a 4000 x 3000
        // decode with orientation 90 becomes 3000 x 4000. Any other value leaves the bitmap as
        // decoded.
        if (orientation == 90 || orientation == 270) {
            matrix.postRotate(orientation.toFloat())

            bitmap = Bitmap.createBitmap(bitmap!!, 0, 0, bitmap!!.width, bitmap!!.height, matrix, true)
        }

        Log.e("IMAGE_SIZE", "${bitmap!!.width} ${bitmap!!.height} $orientation")

        // Limit the working bitmap to a width of 2000 px
        if (bitmap!!.width > 2000) {
            // For example, 4000 x 3000 becomes 2000 x 1500, with the height keeping the ratio and
            // truncated by toInt. Bitmaps 2000 px wide or less are left unchanged.
            bitmap = Bitmap.createScaledBitmap(bitmap!!, 2000, (2000f * bitmap!!.height / bitmap!!.width).toInt(), false)
        }

        Log.e("IMAGE_SIZE", "${bitmap!!.width} ${bitmap!!.height}")
        // The surface is built from the final bitmap, so its content matches the size handleSave
        // renders at.
        imageSurface = ImageSurfaceView(this, bitmap!!)

        showImageSurfaceView(bitmap!!)
    }

    private fun setProgressBarChange() {
        seek_bar_value.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress set from code (adjustment selection, tab switch, undo) arrives with
                // fromUser false. Those changes only move the thumb and never re-apply a value to
                // the surface or overwrite a field.
                if (fromUser) {
                    // Each case stores the progress in the matching field and applies it live to
                    // the surface. It also sets typeChange again, so the pushed entry names the
                    // adjustment being dragged.
                    when (adjustIndex) {
                        1 -> {
                            brightness = progress

                            imageSurface.changeBrightness(brightness)

                            typeChange = ActionModel.ActionType.ACTION_TYPE_BRIGHTNESS
                        }

                        2 -> {
                            contrast = progress

                            imageSurface.changeContrast(contrast)

                            typeChange = ActionModel.ActionType.ACTION_TYPE_CONTRAST
                        }

                        3 -> {
                            saturation = progress

                            imageSurface.changeSaturation(saturation)

                            typeChange = ActionModel.ActionType.ACTION_TYPE_SATURATION
                        }

                        4 -> {
                            temp = progress

                            imageSurface.changeTemp(temp)

                            typeChange = ActionModel.ActionType.ACTION_TYPE_TEMP
                        }

                        5 -> {
                            tone = progress

                            imageSurface.changeTone(tone)

                            typeChange = ActionModel.ActionType.ACTION_TYPE_TONE
                        }
                    }
                }
            }

            // Records the value before the drag so the pushed action can restore it, and the
            // selected adjustment as its type, since a touch that does not move the bar never
            // reaches onProgressChanged. It must run before onProgressChanged overwrites the field
            // for the current adjustIndex.
            override fun onStartTrackingTouch(seek: SeekBar?) {
                when (adjustIndex) {
                    1 -> {
                        lastValue = brightness
                        typeChange = ActionModel.ActionType.ACTION_TYPE_BRIGHTNESS
                    }

                    2 -> {
                        lastValue = contrast
                        typeChange = ActionModel.ActionType.ACTION_TYPE_CONTRAST
                    }

                    3 -> {
                        lastValue = saturation
                        typeChange = ActionModel.ActionType.ACTION_TYPE_SATURATION
                    }

                    4 -> {
                        lastValue = temp
                        typeChange = ActionModel.ActionType.ACTION_TYPE_TEMP
                    }

                    5 -> {
                        lastValue = tone
                        typeChange = ActionModel.ActionType.ACTION_TYPE_TONE
                    }
                }
            }

            override fun onStopTrackingTouch(seek: SeekBar?) {
                // One history entry is pushed per drag, not per progress step, so a single undo
                // reverts the whole drag back to the value captured when the touch started. The
                // entry's type is the adjustment selected when the touch started.
                actionHistory.push(ActionModel(typeChange, seek!!.progress, lastValue))
            }

        })
    }

    private fun setOnClickView() {
        img_back.setOnClickListener(onClickViewListener)
        tv_undo.setOnClickListener(onClickViewListener)
        tv_save.setOnClickListener(onClickViewListener)
        // Press-and-hold comparison: the surface shows the original while the finger is down and
        // the edited image on release. Returning true consumes ACTION_DOWN, which Android requires
        // before it delivers the later ACTION_UP to this view.
        tv_origin.setOnTouchListener(object: View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                when (event!!.action) {
                    MotionEvent.ACTION_DOWN -> {
                        imageSurface.originImage(true)
                    }

                    MotionEvent.ACTION_UP -> {
                        imageSurface.originImage(false)
                    }
                }

                return true
            }

        })
    }

    /**
     * Each adjustment's icon and label share one listener, so tapping either selects the same
     * adjustment.
     */
    private fun setOnClickViewAdjust() {
        tv_brightness.setOnClickListener(onClickViewAdjustListener)
        tv_contrast.setOnClickListener(onClickViewAdjustListener)
        tv_saturation.setOnClickListener(onClickViewAdjustListener)
        tv_tone.setOnClickListener(onClickViewAdjustListener)
        tv_temp.setOnClickListener(onClickViewAdjustListener)
        img_brightness.setOnClickListener(onClickViewAdjustListener)
        img_contrast.setOnClickListener(onClickViewAdjustListener)
        img_saturation.setOnClickListener(onClickViewAdjustListener)
        img_temp.setOnClickListener(onClickViewAdjustListener)
        img_tone.setOnClickListener(onClickViewAdjustListener)
    }

    private fun setOnClickTab() {
        tv_tab_adjust.setOnClickListener(onClickViewTabListener)
        tv_tab_style.setOnClickListener(onClickViewTabListener)
        tv_tab_filter.setOnClickListener(onClickViewTabListener)
    }

    /**
     * Pops the newest entry and restores its previous value. Adjustments write lastValue back into
     * their field and the surface, and styles and filters reapply the previous choice and move the
     * adapter highlight to it.
     */
    private fun handleUndo() {
        Log.e("UNDO_ACTION", "${actionHistory.size}")
        if (actionHistory.isNotEmpty()) {
            val value = actionHistory.pop()
            Log.e("UNDO_ACTION", "${value.actionType} ${value.value}")
            when (value.actionType!!) {
                ActionModel.ActionType.ACTION_TYPE_BRIGHTNESS -> {
                    // For example, a brightness drag from 50 to 80 pushed (BRIGHTNESS, 80, 50).
                    // Undo sets brightness back to 50 and applies 50 to the surface.
                    brightness = value.lastValue

                    imageSurface.changeBrightness(value.lastValue)

                    // The thumb moves only if the seek bar is currently showing this adjustment.
                    // Otherwise only the field changes, and the adjust or tab listener loads it
                    // into the bar when that adjustment is shown again.
                    if (tabIndex == 1 && adjustIndex == 1) {
                        seek_bar_value.progress = value.lastValue
                    }
                }

                ActionModel.ActionType.ACTION_TYPE_CONTRAST -> {
                    contrast = value.lastValue

                    imageSurface.changeContrast(value.lastValue)

                    if (tabIndex == 1 && adjustIndex == 2) {
                        seek_bar_value.progress = value.lastValue
                    }
                }

                ActionModel.ActionType.ACTION_TYPE_SATURATION -> {
                    saturation = value.lastValue

                    imageSurface.changeSaturation(value.lastValue)

                    if (tabIndex == 1 && adjustIndex == 3) {
                        seek_bar_value.progress = value.lastValue
                    }
                }

                ActionModel.ActionType.ACTION_TYPE_TEMP -> {
                    temp = value.lastValue

                    imageSurface.changeTemp(value.lastValue)

                    if (tabIndex == 1 && adjustIndex == 4) {
                        seek_bar_value.progress = value.lastValue
                    }
                }

                ActionModel.ActionType.ACTION_TYPE_TONE -> {
                    tone = value.lastValue

                    imageSurface.changeTone(value.lastValue)

                    if (tabIndex == 1 && adjustIndex == 5) {
                        seek_bar_value.progress = value.lastValue
                    }
                }

                ActionModel.ActionType.ACTION_TYPE_STYLE -> {
                    // Restoring lastStyle makes the restored style the previous value recorded by
                    // the next style pick.
                    lastStyle = value.lastStyle

                    imageSurface.changeStyle(value.lastStyle!!)

                    // The highlight is located by comparing styleRes values, not list positions. A
                    // style entry can exist only after styleAdapter's listener pushed it, so
                    // styleAdapter is set here; index stays -1 when no entry matches, and the
                    // adapter receives -1.
                    var index = -1

                    for (x in 0 until styleAdapter!!.listStyle.size) {
                        if (styleAdapter!!.listStyle[x].styleRes == value.lastStyle!!.styleRes) {
                            index = x

                            break
                        }
                    }

                    styleAdapter!!.styleIndex = index

                    styleAdapter!!.notifyDataSetChanged()
                }

                ActionModel.ActionType.ACTION_TYPE_FILTER -> {
                    // lastValueFilter follows the restored filter, so the next pick records it as
                    // the previous one.
                    lastValueFilter = value.lastValue

                    imageSurface.changeFilter(value.lastValue)

                    // Matching is by filterRes resource id; index stays -1 when no entry in
                    // listFilter matches.
                    var index = -1

                    for (x in 0 until filterAdapter!!.listFilter.size) {
                        if (filterAdapter!!.listFilter[x].filterRes == value.lastValue) {
                            index = x

                            break
                        }
                    }

                    filterAdapter!!.filterIndex = index

                    filterAdapter!!.notifyDataSetChanged()
                }
            }
        }
        else {
            // Nothing left to undo: reset every effect
            imageSurface.resetEffect()

            // This is progress set from code, so onProgressChanged ignores it. The filter
            // highlight returns to index 0 only if the filter adapter has been created.
            seek_bar_value.progress = 50

            filterAdapter?.apply {
                filterIndex = 0

                notifyDataSetChanged()
            }
        }
    }

    /**
     * Renders and returns the edited image only when at least one change was recorded; otherwise
     * it finishes straight away.
     */
    private fun handleSave() {
        if (actionHistory.isNotEmpty()) {
            // The render target matches the working bitmap size, for example 2000 x 1500 after
            // capping.
            val imageCapture = ImageCapture(bitmap!!.width, bitmap!!.height)

            Log.e("FACE_CAPTURE", "${bitmap!!.width} ${bitmap!!.height}")

            // isRendererImage is true only during this render and is cleared right after
            // renderImageFromCamera returns.
            imageSurface.imageRenderer.isRendererImage = true

            // If the style tab was never opened, styleAdapter is null and the default style is
            // used.
            imageCapture.setImageStyleModel(styleAdapter?.styleModel?: StyleGenerate.getStyleDefault(this))
            imageCapture.setRendererOnGL(imageSurface.imageRenderer)

            val path = ImageHelper.renderImageFromCamera(imageCapture, false, pathImage)

            Log.e("BITMAP_SAVE", "Save Bitmap $path")

            imageSurface.imageRenderer.isRendererImage = false

            val uri = Uri.fromFile(File(path))

            // The media scan broadcast lets gallery apps pick up the new file.
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))

            // The caller receives the saved path under STRING_PATH_IMAGE with RESULT_OK. The else
            // branch sets no result, which reaches the caller as RESULT_CANCELED by Android's
            // default.
            val resultIntent = Intent()

            resultIntent.putExtra(Constants.EXTRAS.STRING_PATH_IMAGE, path)

            setResult(Activity.RESULT_OK, resultIntent)

            finish()
        }
        else {
            finish()
        }
    }

    private fun showShareDialog(path: String) {
        dialogShare = ShareDialog(this, path)

        dialogShare!!.setOnDismissListener(object: DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface?) {
                val resultIntent = Intent()

                resultIntent.putExtra(Constants.EXTRAS.STRING_PATH_IMAGE, path)

                setResult(Activity.RESULT_OK, resultIntent)

                finish()
            }

        })

        dialogShare!!.show()
    }

    /**
     * Every exit, including back, undo-free save and result-returning save, runs through here, so
     * the slide transition plays after each finish.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    private val onClickViewListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            when (view!!.id) {
                // onBackPressed ends in the overridden finish with no result set.
                R.id.img_back -> onBackPressed()

                R.id.tv_undo -> handleUndo()

                R.id.tv_save -> handleSave()
            }
        }
    }

    /**
     * Each case turns its label pink and the other four black, then loads the stored value into
     * the seek bar. That progress change is not fromUser, so nothing is re-applied to the surface.
     */
    private val onClickViewAdjustListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            when (view!!.id) {
                R.id.img_brightness,
                R.id.tv_brightness -> {
                    adjustIndex = 1

                    tv_brightness.setTextColor(resources.getColor(R.color.colorPink))

                    tv_contrast.setTextColor(resources.getColor(R.color.colorBlack))

                    tv_saturation.setTextColor(resources.getColor(R.color.colorBlack))

                    tv_temp.setTextColor(resources.getColor(R.color.colorBlack))

                    tv_tone.setTextColor(resources.getColor(R.color.colorBlack))

                    seek_bar_value.progress = brightness
                }

                R.id.img_contrast,
                R.id.tv_contrast -> {
                    adjustIndex = 2

                    tv_brightness.setTextColor(resources.getColor(R.color.colorBlack))

                    tv_contrast.setTextColor(resources.getColor(R.color.colorPink))

                    tv_saturation.setTextColor(resources.getColor(R.color.colorBlack))

                    tv_temp.setTextColor(resources.getColor(R.color.colorBlack))

                    tv_tone.setTextColor(resources.getColor(R.color.colorBlack))

                    seek_bar_value.progress = contrast
                }

                R.id.img_saturation,
                R.id.tv_saturation -> {
                    adjustIndex = 3

                    tv_brightness.setTextColor(resources.getColor(R.color.colorBlack))

                    tv_contrast.setTextColor(resources.getColor(R.color.colorBlack))

                    tv_saturation.setTextColor(resources.getColor(R.color.colorPink))

                    tv_temp.setTextColor(resources.getColor(R.color.colorBlack))

                    tv_tone.setTextColor(resources.getColor(R.color.colorBlack))

                    seek_bar_value.progress = saturation

                }

                R.id.img_temp,
                R.id.tv_temp -> {
                    adjustIndex = 4

                    tv_brightness.setTextColor(resources.getColor(R.color.colorBlack))

                    tv_contrast.setTextColor(resources.getColor(R.color.colorBlack))

                    tv_saturation.setTextColor(resources.getColor(R.color.colorBlack))

                    tv_temp.setTextColor(resources.getColor(R.color.colorPink))

                    tv_tone.setTextColor(resources.getColor(R.color.colorBlack))

                    seek_bar_value.progress = temp
                }

                R.id.img_tone,
                R.id.tv_tone -> {
                    adjustIndex = 5

                    tv_brightness.setTextColor(resources.getColor(R.color.colorBlack))

                    tv_contrast.setTextColor(resources.getColor(R.color.colorBlack))

                    tv_saturation.setTextColor(resources.getColor(R.color.colorBlack))

                    tv_temp.setTextColor(resources.getColor(R.color.colorBlack))

                    tv_tone.setTextColor(resources.getColor(R.color.colorPink))

                    seek_bar_value.progress = tone
                }
            }
        }

    }

    private val onClickViewTabListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            // All three tab labels are reset to black first, so only the selected tab ends up
            // pink.
            tv_tab_adjust.setTextColor(resources.getColor(R.color.colorBlack))

            tv_tab_style.setTextColor(resources.getColor(R.color.colorBlack))

            tv_tab_filter.setTextColor(resources.getColor(R.color.colorBlack))

            when (v!!.id) {
                R.id.tv_tab_adjust -> {
                    tabIndex = 1

                    tv_tab_adjust.setTextColor(resources.getColor(R.color.colorPink))

                    seek_bar_value.visibility = View.VISIBLE

                    // Shows the selected adjustment's value, which an undo on another tab may
                    // have changed.
                    seek_bar_value.progress = when (adjustIndex) { 1 -> brightness; 2 -> contrast; 3 -> saturation; 4 -> temp; else -> tone }

                    layout_adjust.visibility = View.VISIBLE

                    rv_function.visibility = View.GONE
                }

                // Adapters are created on first visit and then kept, so their selection survives
                // tab switches. On this tab, rv_function ends up showing styleAdapter.
                R.id.tv_tab_style -> {
                    tabIndex = 2

                    tv_tab_style.setTextColor(resources.getColor(R.color.colorPink))

                    seek_bar_value.visibility = View.GONE

                    layout_adjust.visibility = View.GONE

                    rv_function.visibility = View.VISIBLE

                    if (filterAdapter == null) {
                        filterAdapter = FilterAdapter(this@EditPhotoActivity)

                        filterAdapter!!.listener = filterAdapterListener
                    }

                    rv_function.adapter = filterAdapter

                    if (styleAdapter == null) {
                        styleAdapter = StyleAdapter(this@EditPhotoActivity)

                        styleAdapter!!.listener = styleAdapterListener
                    }

                    rv_function.adapter = styleAdapter
                }

                // Hides the adjust controls and shows the filter list, reusing the filter adapter
                // if it already exists.
                R.id.tv_tab_filter -> {
                    tabIndex = 3

                    tv_tab_filter.setTextColor(resources.getColor(R.color.colorPink))

                    seek_bar_value.visibility = View.GONE

                    layout_adjust.visibility = View.GONE

                    rv_function.visibility = View.VISIBLE

                    if (filterAdapter == null) {
                        filterAdapter = FilterAdapter(this@EditPhotoActivity)

                        filterAdapter!!.listener = filterAdapterListener
                    }

                    rv_function.adapter = filterAdapter
                }
            }
        }
    }

    /**
     * Previous filter for the next filter entry. It starts at R.raw.camera_fragment_filter, so
     * undoing the first filter pick goes back to it.
     */
    private var lastValueFilter = R.raw.camera_fragment_filter

    /**
     * Order matters: the entry is pushed with the old lastValueFilter before the field is updated
     * to the adapter's filterRes. Updating first would record the new filter as its own previous
     * value.
     */
    private val filterAdapterListener = object : FilterAdapter.FilterAdapterListener {
        override fun onItemClick(position: Int) {
            Log.e("FILTER_CHOOSE", "$position")
            imageSurface.changeFilter(filterAdapter!!.filterRes)

            actionHistory.push(ActionModel(ActionModel.ActionType.ACTION_TYPE_FILTER, filterAdapter!!.filterRes,
                lastValueFilter))

            lastValueFilter = filterAdapter!!.filterRes
        }
    }

    /**
     * Same pattern for styles. lastStyle is non-null here because onCreate set it before any style
     * item could be clicked, and the push must happen before lastStyle is replaced.
     */
    private val styleAdapterListener = object : StyleAdapter.StyleAdapterListener {
        override fun onItemClick(position: Int) {
            imageSurface.changeStyle(styleAdapter!!.styleModel)

            actionHistory.push(ActionModel(ActionModel.ActionType.ACTION_TYPE_STYLE, styleAdapter!!.styleModel,
                lastStyle!!))

            lastStyle = styleAdapter!!.styleModel
        }
    }
}
