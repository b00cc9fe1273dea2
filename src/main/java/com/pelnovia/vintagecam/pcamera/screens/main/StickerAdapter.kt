/*
 * Shows a list of asset file paths as sticker thumbnails in a RecyclerView and tracks one selected
 * index. Each bind loads the image from the app assets through Glide, gives the row matching
 * indexSticker the selected background, and sets a click handler. That handler updates the index,
 * tells the listener and redraws every row. The listener must be set before a new row is tapped,
 * because it is dereferenced with !!.
 */
package com.pelnovia.vintagecam.pcamera.screens.main

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelnovia.vintagecam.pcamera.R
import com.bumptech.glide.Glide

class StickerAdapter(var context: Context,private val listSticker: List<String>) :
    RecyclerView.Adapter<StickerAdapter.StickerViewHolder>() {
    class StickerViewHolder(view: View) : RecyclerView.ViewHolder(view)
    var listener: StickerAdapterListener? = null
    /**
     * Starts at 0, so the first entry shows as selected before any tap.
     */
    var indexSticker = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false)
        return StickerViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listSticker.size
    }

    override fun onBindViewHolder(holder: StickerViewHolder, position: Int) {
        Glide.with(context)
            .load(Uri.parse("file:///android_asset/" + listSticker[position]))
            .into(holder.itemView.findViewById<AppCompatImageView>(R.id.img_thumb_sticker))
        if (indexSticker == position) {
            holder.itemView.findViewById<AppCompatImageView>(R.id.img_thumb_sticker)
                .setBackgroundResource(R.drawable.background_tab_selected)
        } else {
            holder.itemView.findViewById<AppCompatImageView>(R.id.img_thumb_sticker).background =
                null
        }
        holder.itemView.setOnClickListener {
            // adapterPosition is read when the tap happens, not when the row is bound. Tapping the
            // row that is already selected does nothing.
            if (indexSticker != holder.adapterPosition) {
                indexSticker = holder.adapterPosition
                listener!!.onClickView(indexSticker)
                // A full refresh is needed so the previously selected row also rebinds and clears
                // its background.
                notifyDataSetChanged()
            }
        }
    }


    interface StickerAdapterListener {
        fun onClickView(position: Int)
    }
}
