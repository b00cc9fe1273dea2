/*
 * A popup window that lists albums. It inflates the album layout and wraps the map of string keys
 * to GalleryModel lists in an AlbumAdapter that carries the given listener. That adapter is shown
 * in a vertical RecyclerView. The window sizes itself to its content and can be dismissed by
 * touching outside it. Constructing it does not show it.
 */
package com.pelnovia.vintagecam.pcamera.dialogs

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnovia.vintagecam.pcamera.R
import com.pelnovia.vintagecam.pcamera.models.GalleryModel
import com.pelnovia.vintagecam.pcamera.screens.gallery.AlbumAdapter

class AlbumDialog(context: Context, var albumMap: Map<String, List<GalleryModel>>, var albumAdapterListener: AlbumAdapter.AlbumListener) : PopupWindow(context){

    var context: Context
    var adapter: AlbumAdapter? = null

    init {
        this.context = context
        contentView = LayoutInflater.from(this.context).inflate(R.layout.layout_popup_album, null)
        width = WindowManager.LayoutParams.WRAP_CONTENT
        height = WindowManager.LayoutParams.WRAP_CONTENT

        // The adapter must exist before setUpUI runs, because setUpUI attaches it to the
        // RecyclerView; swapping these calls would attach null.
        setUpAdapter()
        setUpUI()


        // elevation exists only from API 21, so older devices get no shadow.
        if (Build.VERSION.SDK_INT >= 21) {
            elevation = 10.0f
        }
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    private fun setUpAdapter() {
        adapter = AlbumAdapter(albumMap)
        adapter!!.listener = albumAdapterListener
    }

    private fun setUpUI(){
        contentView.findViewById<RecyclerView>(R.id.rv_album).setHasFixedSize(true)
        contentView.findViewById<RecyclerView>(R.id.rv_album).layoutManager = LinearLayoutManager(context)
        contentView.findViewById<RecyclerView>(R.id.rv_album).adapter = adapter
    }
}
