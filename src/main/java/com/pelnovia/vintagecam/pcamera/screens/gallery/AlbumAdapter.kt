/*
 * Shows one row per album from a map of album key to its gallery items, using the first item's
 * album name and path for the label and thumbnail. Row order comes from keys, a copy of the map's
 * keys taken at construction. Taps report that row's key through listener. The context is captured
 * when a holder is created and reused by Glide during binding.
 */
package com.pelnovia.vintagecam.pcamera.screens.gallery

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelnovia.vintagecam.pcamera.R
import com.pelnovia.vintagecam.pcamera.models.GalleryModel
import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.item_album.view.*

class AlbumAdapter(
    var albumMap: Map<String, List<GalleryModel>>
) : RecyclerView.Adapter<AlbumAdapter.AlbumHolder>() {

    class AlbumHolder(view: View) : RecyclerView.ViewHolder(view)

    private var context: Context? = null
    var listener: AlbumListener? = null
    // Copied once, so if albumMap is reassigned, keys must be reassigned too or positions will
    // point at the wrong albums.
    var keys = albumMap.keys.toMutableList()

    override fun getItemCount() = albumMap.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumHolder {
        context = parent.context
        return AlbumHolder(
            LayoutInflater.from(context).inflate(R.layout.item_album, parent, false)
        )
    }

    override fun onBindViewHolder(holder: AlbumHolder, position: Int) {
        val albumKey = keys[position]
        // Each album list must be non-empty, because item 0 supplies both the name and the
        // thumbnail.
        val album = albumMap[albumKey] ?: error("")

        holder.itemView.tv_album_name.text = album[0].albumName
        Glide.with(context!!)
            .load((albumMap[albumKey] ?: error(""))[0].path)
            .into(holder.itemView.img_thumb)

        // Only the last row hides its divider; with 3 albums, position 2 gets INVISIBLE and
        // positions 0 and 1 get VISIBLE.
        if (position == albumMap.size - 1) {
            holder.itemView.view_line.visibility = View.INVISIBLE
        } else {
            holder.itemView.view_line.visibility = View.VISIBLE
        }

        holder.itemView.setOnClickListener {
            // Reads adapterPosition at tap time rather than the bound position, and needs listener
            // set before any tap.
            listener!!.onClick(keys[holder.adapterPosition])
        }
    }

    interface AlbumListener {
        fun onClick(key: String)
    }
}
