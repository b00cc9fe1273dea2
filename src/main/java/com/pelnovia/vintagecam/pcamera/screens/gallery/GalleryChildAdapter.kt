/*
 * Shows gallery items as thumbnails loaded from their file paths, adding a play badge to any item
 * that is not an image. Taps are forwarded to a listener with the tapped thumbnail view and the
 * file's absolute path. The parent adapter creates one per group and passes in its shared
 * listener, which must be set before a tap.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy

import kotlinx.android.synthetic.main.item_gallery_child.view.*

import java.io.File

class GalleryChildAdapter(
    var context: Context,
    var listGallery: List<GalleryModel>
) : RecyclerView.Adapter<GalleryChildAdapter.GalleryHolder>() {
    var listener: GalleryAdapterListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryHolder {
        return GalleryHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_gallery_child, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return listGallery.size
    }

    override fun onBindViewHolder(holder: GalleryHolder, position: Int) {
        val item = listGallery[position]
        // With disk and memory caching both off, every bind decodes the file again, so a file
        // replaced at the same path shows its new content.
        Glide.with(context)
            .load(File(item.path))
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .into(holder.itemView.img_gallery)
        // A photo hides the play overlay; any other type shows it.
        holder.itemView.img_play.visibility = if (item.type == GalleryModel.GalleryType.TYPE_IMAGE) View.GONE else View.VISIBLE
        holder.itemView.setOnClickListener {
            // Looks up the file with the position captured at bind time and resolves it to an
            // absolute path before reporting it.
            val file = File(listGallery[position].path)
            listener!!.onClick(holder.itemView.img_gallery, file.absolutePath)
        }
    }

    class GalleryHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * This adapter only calls onClick(view, path), but implementers must still supply all three
     * members.
     */
    interface GalleryAdapterListener {
        fun onLongClick(position: Int)
        fun onClick(position: Int)
        fun onClick(view: View, path: String)
    }

}
