/*
 * Shows the device's photos and videos one album at a time, grouped by date, with a photo tab and
 * a video tab. On create, an empty list is set up and a background load fetches every album into
 * map. The "PCam" album, or the first album, then goes into listGallery, which each tab, album or
 * edit change filters and regroups into a fresh parent adapter. A tapped photo goes to the editor
 * for a result, and the edited file is put at the head of the current album. A tapped video goes
 * to an outside viewer. An album popup swaps listGallery for another album.
 */
package com.pelnovia.vintagecam.pcamera.screens.gallery

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.PopupWindow
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnovia.vintagecam.pcamera.R
import com.pelnovia.vintagecam.pcamera.dialogs.AlbumDialog
import com.pelnovia.vintagecam.pcamera.models.GalleryModel
import com.pelnovia.vintagecam.pcamera.screens.EditPhotoActivity
import com.pelnovia.vintagecam.pcamera.screens.share.ShareActivity
import com.pelnovia.vintagecam.pcamera.utils.AdsUtils
import com.pelnovia.vintagecam.pcamera.utils.Constants
import com.pelnovia.vintagecam.pcamera.utils.generate.ImageGenerate
import com.pelnovia.vintagecam.pcamera.widgets.TextViewBold
import com.pelnovia.vintagecam.pcamera.widgets.TextViewMedium
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class GalleryActivity : AppCompatActivity() {

    /**
     * Items of the album on screen, photos and videos together; the tabs only filter this list and
     * never reload it.
     */
    private var listGallery: MutableList<GalleryModel> = mutableListOf()
    /**
     * Albums from the loader, each a list of items; every list is read at index 0 for its album
     * name.
     */
    private lateinit var map: Map<String, List<GalleryModel>>
    private lateinit var keys: MutableList<String>
    /**
     * 0 shows photos, 1 shows videos; setUpDataToRecyclerView reads it to pick which type to keep.
     */
    private var tabIndex: Int = 0
    private var albumDialog: AlbumDialog? = null
    /**
     * The date-grouped map the parent adapter shows; each regroup replaces both this and the
     * adapter.
     */
    private lateinit var galleryMap: MutableMap<String, List<GalleryModel>>
    private lateinit var parentAdapter: GalleryParentAdapter
    /**
     * Set when the album popup opens and cleared shortly after it closes; a tap on view_album is
     * ignored while it is true.
     */
    var isDialogShowing = false

    /**
     * Given to every new parent adapter in setUpDataToRecyclerView; only the overload that takes a
     * path does anything.
     */
    private val galleryChildAdapterListener = object : GalleryChildAdapter.GalleryAdapterListener {
        override fun onLongClick(position: Int) {

        }

        override fun onClick(position: Int) {
        }

        // Sorts by file extension, ignoring case: "a.JPG" or "b.jpeg" opens the editor, and any
        // other extension, such as "c.mp4", goes to the outside video viewer.
        override fun onClick(view: View, path: String) {
            val file = File(path)
            if (file.extension.toLowerCase() == "jpg"
                || file.extension.toLowerCase() == "png"
                || file.extension.toLowerCase() == "jpeg"
            ) {
                val intent = Intent(this@GalleryActivity, EditPhotoActivity::class.java)
                intent.putExtra(Constants.EXTRAS.STRING_PATH_IMAGE, path)
                // The request code must match the check in onActivityResult, or the edited image
                // is never added.
                startActivityForResult(intent, Constants.Code.CODE_REQUEST_EDIT_PHOTO)
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            } else {
                // Another app gets a content Uri from the FileProvider whose authority is the
                // package name plus ".provider", with read permission on that Uri. The type is
                // always video/mp4, whatever the file.
                val intent = Intent(Intent.ACTION_VIEW)
                    .setDataAndType(
                        FileProvider.getUriForFile(
                            this@GalleryActivity,
                            this@GalleryActivity.getPackageName() + ".provider",
                            file
                        ),
                        "video/mp4"
                    )
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                this@GalleryActivity.startActivity(intent)
            }
        }

    }

    /**
     * setUpUI must run first: it attaches the list's adapter and starts the album load, which
     * later fills the screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)
        setUpUI()
        setOnClickView()
        AdsUtils.loadAdsBanner(findViewById(R.id.layout_ads))
    }

    override fun onBackPressed() {
        // Back first closes an open album popup and leaves the screen only when none is showing.
        if (albumDialog != null && albumDialog!!.isShowing) {
            albumDialog!!.dismiss()
        } else {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && requestCode == Constants.Code.CODE_REQUEST_EDIT_PHOTO) {
            // The added image gets a date string of day, month and four-digit year joined by
            // slashes; it is grouped under that exact string.
            val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy")
            val pathImage = data!!.getStringExtra(Constants.EXTRAS.STRING_PATH_IMAGE)
            val addDate = simpleDateFormat.format(Date(System.currentTimeMillis()))
            // The album id and name are copied from the current first item, so the edited image
            // joins the album now on screen.
            val imageModel =
                GalleryModel(
                    pathImage,
                    listGallery[0].albumId,
                    listGallery[0].albumName,
                    GalleryModel.GalleryType.TYPE_IMAGE,
                    addDate,
                    false
                )
            // Inserting at index 0 makes its date group come first, since groupBy keeps keys in
            // order of first appearance. The album's entry in map gets it too, so picking the
            // album again keeps it.
            listGallery.add(0, imageModel)
            map = map + (imageModel.albumId to listGallery.toList())
            setUpDataToRecyclerView()
            // After the list is regrouped, the share screen opens for the edited image's path.
            startActivity(
                Intent(this@GalleryActivity, ShareActivity::class.java)
                    .putExtra(Constants.EXTRAS.STRING_PATH_IMAGE, pathImage)
            )
        }
    }


    private fun setOnClickView() {
        findViewById<ImageView>(R.id.img_back).setOnClickListener(onClickListener)
        findViewById<View>(R.id.view_tab_photo).setOnClickListener(onClickListener)
        findViewById<View>(R.id.view_tab_video).setOnClickListener(onClickListener)
        findViewById<View>(R.id.view_album).setOnClickListener(onClickListener)
    }

    /**
     * The load runs once per setUpUI call; each finished load replaces map and keys and resets the
     * shown album.
     */
    @SuppressLint("StaticFieldLeak")
    @TargetApi(21)
    private fun setUpData() {
        // map and keys are first assigned in onPostExecute, which runs on the main thread. Code
        // reading them, such as the album dialog, waits until this load finishes.
        object : AsyncTask<Void, Void, Map<String, List<GalleryModel>>>() {
            override fun doInBackground(vararg voids: Void): Map<String, List<GalleryModel>> {
                // Builds the album map off the main thread; the result comes back in
                // onPostExecute.
                return ImageGenerate.loadImage(this@GalleryActivity)
            }

            override fun onPostExecute(list: Map<String, List<GalleryModel>>?) {
                super.onPostExecute(list)
                // Each album list is read at index 0; the loader returns no empty lists, and with no
                // album at all the gallery stays empty.
                Log.e("TASK_LOAD", list!!.size.toString())
                map = list
                keys = map.keys.toMutableList()
                // With no albums, listGallery stays empty, layout_details is not made visible and
                // the list is never regrouped.
                if (keys.isEmpty()) return
                // Open the "PCam" album first, or the first album when there is none
                var count = keys.indexOfFirst { (map[it] ?: error(""))[0].albumName == "PCam" }
                // Example: with keys [A, B, C] and only B's first item named "PCam", count is 1.
                // With no match, indexOfFirst gives -1, which becomes 0, so A is shown.
                if (count == -1) count = 0

                // A copy, so that onActivityResult prepending to listGallery does not change the
                // list held in map.
                listGallery = (map.get(keys[count]) ?: error("")).toMutableList()
                findViewById<TextViewMedium>(R.id.tv_album_name).text =
                    (map.get(keys[count]) ?: error(""))[0].albumName
                // Example: an album with 3 photos and 2 videos shows "3" and "2".
                findViewById<TextViewBold>(R.id.tv_image_count).text =
                    listGallery.filter { it.type == GalleryModel.GalleryType.TYPE_IMAGE }.size.toString()
                findViewById<TextViewBold>(R.id.tv_video_count).text =
                    listGallery.filter { it.type == GalleryModel.GalleryType.TYPE_VIDEO }.size.toString()
                findViewById<ConstraintLayout>(R.id.layout_details).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.layout_details).layoutAnimation =
                    AnimationUtils.loadLayoutAnimation(
                        this@GalleryActivity,
                        R.anim.layout_animation_right_to_left
                    );
                Log.e("ALBUM_NAME", "${listGallery.size.toString()}")
                setUpDataToRecyclerView()
            }
        }.execute(null as Void?)
    }

    /**
     * One listener for all the header views, told apart by view id.
     */
    private val onClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            when (view.id) {
                R.id.img_back -> onBackPressed()
                R.id.btn_start -> handleShareGallery()
                // Restyles the two tabs, then regroups the same listGallery for photos; nothing is
                // read from storage again.
                R.id.view_tab_photo -> {
                    tabIndex = 0
                    findViewById<TextViewMedium>(R.id.tv_tab_image).setTextColor(
                        resources.getColor(
                            R.color.colorWhite
                        )
                    )
                    findViewById<TextViewMedium>(R.id.tv_tab_image).setBackgroundResource(R.drawable.background_tab)
                    findViewById<TextViewMedium>(R.id.tv_tab_video).setTextColor(
                        resources.getColor(
                            R.color.colorBlack
                        )
                    )
                    findViewById<TextViewMedium>(R.id.tv_tab_video).background = null
                    setUpDataToRecyclerView()
                }
                // Mirrors the photo tab: swaps the colours and background, then regroups for
                // videos.
                R.id.view_tab_video -> {
                    tabIndex = 1
                    findViewById<TextViewMedium>(R.id.tv_tab_image).setTextColor(
                        resources.getColor(
                            R.color.colorBlack
                        )
                    )
                    findViewById<TextViewMedium>(R.id.tv_tab_image).background = null
                    findViewById<TextViewMedium>(R.id.tv_tab_video).setTextColor(
                        resources.getColor(
                            R.color.colorWhite
                        )
                    )
                    findViewById<TextViewMedium>(R.id.tv_tab_video).setBackgroundResource(R.drawable.background_tab)
                    setUpDataToRecyclerView()
                }
                // Opens the popup only if it is not already showing and the flag is clear; any
                // other tap here is dropped.
                R.id.view_album -> {
                    // A tap before the albums are loaded does nothing.
                    if (albumDialog != null && albumDialog!!.isShowing)
                    else if (!isDialogShowing && ::map.isInitialized)
                        showAlbumDialog()
                }
            }
        }
    }

    /**
     * Attaches an empty adapter so the list has one before the load ends, then starts the load and
     * styles the tabs from tabIndex, which is 0 on a new screen.
     */
    private fun setUpUI() {
        findViewById<RecyclerView>(R.id.rv_gallery).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rv_gallery).layoutManager = LinearLayoutManager(this)
        galleryMap = mutableMapOf()
        parentAdapter = GalleryParentAdapter(this, galleryMap)
        findViewById<RecyclerView>(R.id.rv_gallery).adapter = parentAdapter
        setUpData()
        if (tabIndex == 0) {
            findViewById<TextViewMedium>(R.id.tv_tab_image).setTextColor(
                resources.getColor(
                    R.color.colorWhite
                )
            )
            findViewById<TextViewMedium>(R.id.tv_tab_image).setBackgroundResource(R.drawable.background_tab)
            findViewById<TextViewMedium>(R.id.tv_tab_video).setTextColor(
                resources.getColor(
                    R.color.colorBlack
                )
            )
            findViewById<TextViewMedium>(R.id.tv_tab_video).background = null
        } else {
            findViewById<TextViewMedium>(R.id.tv_tab_image).setTextColor(
                resources.getColor(
                    R.color.colorBlack
                )
            )
            findViewById<TextViewMedium>(R.id.tv_tab_image).background = null
            findViewById<TextViewMedium>(R.id.tv_tab_video).setTextColor(
                resources.getColor(
                    R.color.colorWhite
                )
            )
            findViewById<TextViewMedium>(R.id.tv_tab_video).setBackgroundResource(R.drawable.background_tab)
        }
        findViewById<ConstraintLayout>(R.id.layout_tab).layoutAnimation =
            AnimationUtils.loadLayoutAnimation(
                this@GalleryActivity,
                R.anim.layout_animation_down_to_up
            )
    }

    /**
     * Each call starts its own task; when several run, the last one to finish sets what is on
     * screen.
     */
    @SuppressLint("StaticFieldLeak")
    @TargetApi(21)
    private fun setUpDataToRecyclerView() {
        object : AsyncTask<Void, Void, Map<String, List<GalleryModel>>>() {
            override fun doInBackground(vararg voids: Void): Map<String, List<GalleryModel>> {
                // This reads listGallery and tabIndex off the main thread. Tab 0 keeps photos and
                // tab 1 keeps videos, grouped by their date string.
                return listGallery.filter {
                    if (tabIndex == 0)
                        it.type == GalleryModel.GalleryType.TYPE_IMAGE
                    else
                        it.type == GalleryModel.GalleryType.TYPE_VIDEO
                }.groupBy { it.date }
            }

            override fun onPostExecute(groupMap: Map<String, List<GalleryModel>>?) {
                super.onPostExecute(groupMap)
                // The grouped map is copied into a new mutable map, and a new adapter is built
                // around it instead of updating the old one.
                galleryMap = groupMap!!.toMutableMap()
                parentAdapter = GalleryParentAdapter(this@GalleryActivity, galleryMap)
                // Each new adapter needs the click listener again, or taps on items do nothing.
                parentAdapter.galleryChildListener = galleryChildAdapterListener
                findViewById<RecyclerView>(R.id.rv_gallery).adapter = parentAdapter
            }
        }.execute(null as Void?)
    }

    private fun handleShareGallery() {
    }

    /**
     * Gets a key of map from the album popup: it sets the name, list and counts for that album,
     * regroups under the current tab, then closes the popup.
     */
    private val albumListener = object : AlbumAdapter.AlbumListener {
        override fun onClick(key: String) {
            findViewById<TextViewMedium>(R.id.tv_album_name).text = (map[key] ?: error(""))[0].albumName
            listGallery = (map[key] ?: error("")).toMutableList()
            findViewById<TextViewBold>(R.id.tv_image_count).text =
                listGallery.filter { it.type == GalleryModel.GalleryType.TYPE_IMAGE }.size.toString()
            findViewById<TextViewBold>(R.id.tv_video_count).text =
                listGallery.filter { it.type == GalleryModel.GalleryType.TYPE_VIDEO }.size.toString()
            setUpDataToRecyclerView()
            // Dismissing runs the listener set in showAlbumDialog, which hides the overlay and
            // clears isDialogShowing.
            albumDialog!!.dismiss()
        }
    }

    /**
     * Sets the flag and shows an overlay behind the popup, then drops the popup below view_album.
     * The popup is built with map on first use and then reused.
     */
    private fun showAlbumDialog() {
        isDialogShowing = true
        findViewById<View>(R.id.view_overlay).setVisibility(View.VISIBLE)
        if (albumDialog == null)
            albumDialog = AlbumDialog(this@GalleryActivity, map, albumListener)
        // The popup is placed below the album header, shifted right and down by the _16sdp and
        // _6sdp sizes and aligned left.
        albumDialog!!.showAsDropDown(
            findViewById(R.id.view_album),
            resources.getDimensionPixelOffset(R.dimen._16sdp),
            resources.getDimensionPixelOffset(R.dimen._6sdp),
            Gravity.LEFT
        )
        // The dismiss listener is set again on every show; it hides the overlay that was shown
        // above.
        albumDialog!!.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                findViewById<View>(R.id.view_overlay).setVisibility(View.GONE)
                // Clear the flag a moment after dismissal so the same tap does not reopen the dialog
                val action = object : Runnable {
                    override fun run() {
                        Thread.sleep(100)
                        isDialogShowing = false
                    }
                }
                // The 100 ms wait runs on its own thread, so the main thread is never put to
                // sleep.
                Thread(action).start()
            }

        })
    }
}
