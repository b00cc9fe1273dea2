/*
 * Shows gallery items grouped under a heading key, with each group rendering a nested two-column
 * grid through its own GalleryChildAdapter. keys mirrors galleryMap's iteration order and is
 * rebuilt in addGallery after each change. All child grids share one RecycledViewPool, so item
 * views are reused across groups. galleryChildListener must be set before rows bind, because each
 * bind copies it into a new child adapter.
 */
package com.pelnovia.vintagecam.pcamera.screens.gallery

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnovia.vintagecam.pcamera.R
import com.pelnovia.vintagecam.pcamera.models.GalleryModel

import kotlinx.android.synthetic.main.item_gallery_parent.view.*

import kotlin.Pair

class GalleryParentAdapter(
    var context: Context,
    var galleryMap: MutableMap<String, List<GalleryModel>>
) : RecyclerView.Adapter<GalleryParentAdapter.GalleryParentHolder>() {


    class GalleryParentHolder(view: View) : RecyclerView.ViewHolder(view)

    var galleryChildListener: GalleryChildAdapter.GalleryAdapterListener? = null
    /**
     * If galleryMap is changed without going through addGallery, this list goes stale.
     */
    private var keys = galleryMap.keys.toMutableList()
    private var viewPool: RecyclerView.RecycledViewPool = RecyclerView.RecycledViewPool()

    /**
     * Adding an existing key replaces its list in place and reports that row changed. Keys are
     * rebuilt from the map, so the insert notice at the last index assumes a new key iterates last.
     */
    fun addGallery(gallery: Pair<String, List<GalleryModel>>) {
        // put returns the previous list, so a non-null result means the key already existed.
        val replaced = galleryMap.put(gallery.first, gallery.second) != null
        keys = galleryMap.keys.toMutableList()
        // With keys [A, B], adding B notifies a change at index 1, while adding a new C notifies
        // an insert at index 2.
        if (replaced) notifyItemChanged(keys.indexOf(gallery.first)) else notifyItemInserted(galleryMap.size - 1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryParentHolder {
        return GalleryParentHolder(LayoutInflater.from(context).inflate(R.layout.item_gallery_parent, parent, false))
    }

    /**
     * Logs the count at error level on every call.
     */
    override fun getItemCount() = galleryMap.size.also { Log.e("SIZE_LIST", it.toString()) }

    override fun onBindViewHolder(holder: GalleryParentHolder, position: Int) {
        val key = keys[position]
        holder.itemView.tv_date.text = key
        val rvChild = holder.itemView.rv_gallery_child
        // Each bind creates a new layout manager and child adapter, so a recycled row never keeps
        // the previous group's grid state.
        rvChild.layoutManager = GridLayoutManager(rvChild.context, 2)
        // Copies the group's list, and throws if the key has no entry in the map.
        val childAdapter = GalleryChildAdapter(rvChild.context, galleryMap[key]?.toMutableList()?: error(""))
        childAdapter.listener = galleryChildListener
        rvChild.adapter = childAdapter
        rvChild.setRecycledViewPool(viewPool)
        // The fall-down animation is reapplied on every bind and plays when the child grid next
        // lays out.
        rvChild.layoutAnimation = AnimationUtils.loadLayoutAnimation(rvChild.context, R.anim.layout_animation_fall_down)
    }
}
