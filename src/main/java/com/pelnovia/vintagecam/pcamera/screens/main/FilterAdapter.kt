/*
 * Shows camera filters as thumbnails in a RecyclerView, optionally limited to favourites, and
 * tracks which one is selected. A click saves the previous index in oldIndex, updates filterIndex
 * and filterRes, tells the listener and redraws so only the selected row shows its tick.
 * resetDataReward rolls the selection back to oldIndex. filterRes starts at a default raw resource
 * before any click.
 */
package com.pelnovia.vintagecam.pcamera.screens.main

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelnovia.vintagecam.pcamera.R
import com.pelnovia.vintagecam.pcamera.models.FilterModel
import com.pelnovia.vintagecam.pcamera.utils.AppPreferences
import com.pelnovia.vintagecam.pcamera.utils.generate.FilterGenerate
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.item_filter.view.*

class FilterAdapter(private val context: Context, var favorite: Boolean = false) : RecyclerView.Adapter<FilterAdapter.FilterViewHolder>() {

    // In favourite mode the list holds only filters with filterFavorite set.
    var listFilter: List<FilterModel> =
        if (favorite) FilterGenerate.getListFilter(context).filter { it.filterFavorite }.toMutableList() else FilterGenerate.getListFilter(context)
    // -1 matches no row, so in favourite mode no tick shows until a click; otherwise the first
    // filter starts ticked.
    var filterIndex = if (favorite) -1 else 0
    // Holds the selection from before the latest click, for resetDataReward.
    var oldIndex = if (!favorite) 0 else -1
    var listener: FilterAdapterListener? = null
    // Resource of the chosen filter; it keeps this default until a click or reset changes it.
    var filterRes = R.raw.camera_fragment_filter

    interface FilterAdapterListener {
        fun onItemClick(position: Int)
    }

    class FilterViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        return FilterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_filter, parent, false))
    }

    override fun getItemCount(): Int {
        return listFilter.size
    }

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        val filterModel = listFilter[position]

        holder.itemView.tv_filter_name.text = filterModel.filterName

        // Glide loads the thumbnail from the app's assets folder, using the path in filterThumb.
        Glide.with(context).load(Uri.parse("file:///android_asset/" + filterModel.filterThumb))
            .into(holder.itemView.img_thumb_filter)

        if (favorite) holder.itemView.img_tag.visibility = View.VISIBLE else holder.itemView.img_tag.visibility = View.GONE

        // Each rebound row compares its position with filterIndex, so after notifyDataSetChanged
        // only the selected row shows the tick.
        if (filterIndex == position) {
            holder.itemView.img_tick.visibility = View.VISIBLE
        } else {
            holder.itemView.img_tick.visibility = View.GONE
        }
        // Locked filters show the ad badge unless they were unlocked within the last 24 hours
        holder.itemView.img_ads.visibility =
            if (filterModel.filterLock && System.currentTimeMillis() - AppPreferences.getTimeUnLock(filterModel.filterRes) > 24 * 60 * 60 * 1000) View.VISIBLE else View.GONE

        holder.itemView.setOnClickListener {
            try {
                // The previous index must be saved before filterIndex is overwritten.
                oldIndex = filterIndex
                filterIndex = holder.adapterPosition
                filterRes = listFilter[holder.adapterPosition].filterRes
                // With no listener set, the throw jumps to the catch, so the list is not redrawn
                // even though the index and filterRes have already changed.
                listener?.run {
                    onItemClick(holder.adapterPosition)
                } ?: run { throw NullPointerException() }
                notifyDataSetChanged()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Restores the index and filter saved by the last click and redraws, so a cancelled locked
    // filter is not left as the one a capture uses.
    fun resetDataReward() {
        filterIndex = oldIndex
        filterRes = listFilter[oldIndex].filterRes
        // Redrawing moves the tick back to the restored row.
        notifyDataSetChanged()
    }

}
