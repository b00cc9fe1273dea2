/*
 * Lists camera styles with a thumbnail, a name and badges, and keeps the selected index. In
 * favorite mode the list holds only styleFavorite entries, nothing starts selected (-1), and every
 * row shows a tag icon. A tap on a different row saves the previous index in oldIndex, stores the
 * new index and styleRes, calls the listener and redraws. It then ignores further taps for about
 * one second. resetDataReward can later roll the selection back to oldIndex.
 */
package com.pelnovia.vintagecam.pcamera.screens.main

import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelnovia.vintagecam.pcamera.R
import com.pelnovia.vintagecam.pcamera.models.StyleModel
import com.pelnovia.vintagecam.pcamera.utils.AppPreferences
import com.pelnovia.vintagecam.pcamera.utils.generate.StyleGenerate
import com.pelnovia.vintagecam.pcamera.widgets.TextViewBold
import com.bumptech.glide.Glide

class StyleAdapter(private val context: Context, var favorite: Boolean = false) :
    RecyclerView.Adapter<StyleAdapter.StyleViewHolder>() {
    class StyleViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Built once at construction, so styles favorited later are not picked up until a new adapter
     * is created.
     */
    var listStyle: MutableList<StyleModel> =
        if (favorite) StyleGenerate.getListStyle(context)
            .filter { it.styleFavorite }.toMutableList() else StyleGenerate.getListStyle(context)
    var styleIndex: Int = if (favorite) -1 else 0
    var oldIndex: Int = if (favorite) -1 else 0
    var styleRes: Int = R.raw.camera_fragment_glitch
    /**
     * The getter reads listStyle[styleIndex] on every access, so the initializer only fills the
     * backing field. Reading this property needs styleIndex to be inside the list.
     */
    var styleModel: StyleModel =
        if (favorite) StyleGenerate.getStyleDefault(context) else listStyle[styleIndex]
        get() = listStyle[styleIndex]
    var listener: StyleAdapterListener? = null
    /**
     * Set to true on an accepted tap and cleared by a background thread 1000 ms later. Any tap in
     * between is ignored.
     */
    var isWaitClick = false
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StyleViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_filter, parent, false)
        return StyleViewHolder(view)
    }

    override fun getItemCount(): Int = listStyle.size

    override fun onBindViewHolder(holder: StyleViewHolder, position: Int) {
        val model = listStyle[position]
        holder.itemView.findViewById<TextViewBold>(R.id.tv_filter_name).text = model.styleName

        Glide.with(context).load(Uri.parse("file:///android_asset/" + model.styleThumb))
            .into(holder.itemView.findViewById<AppCompatImageView>(R.id.img_thumb_filter))
        if (favorite) {
            holder.itemView.findViewById<ImageView>(R.id.img_tag).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<ImageView>(R.id.img_tag).visibility = View.GONE
        }
        Log.e("POS_ADAPTER", "$styleIndex $position")
        // Only the row at styleIndex gets the tick. With -1 in favorite mode, no row shows it.
        if (styleIndex == position) {
            holder.itemView.findViewById<ImageView>(R.id.img_tick).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<ImageView>(R.id.img_tick).visibility = View.GONE
        }
        // Locked styles show the ad badge unless unlocked within the last 24 hours
        if (model.styleLock) {
            // Example: a style unlocked 23 hours ago gives 82,800,000 ms, which is not above
            // 86,400,000, so the badge stays hidden.
            if (System.currentTimeMillis() - AppPreferences.getTimeUnLock(model.styleRes) > 86400000L) {
                holder.itemView.findViewById<ImageView>(R.id.img_ads).visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<ImageView>(R.id.img_ads).visibility = View.GONE
            }
        } else {
            holder.itemView.findViewById<ImageView>(R.id.img_ads).visibility = View.GONE
        }

        holder.itemView.setOnClickListener {
            try {
                if (!isWaitClick) {
                    if (styleIndex != holder.adapterPosition) {
                        isWaitClick = true
                        // The old index is saved before it is overwritten, so resetDataReward can
                        // restore it.
                        oldIndex = styleIndex
                        styleIndex = holder.adapterPosition
                        styleRes = listStyle[holder.adapterPosition].styleRes
                        listener!!.onItemClick(holder.adapterPosition)
                        notifyDataSetChanged()
                        Thread {
                            Thread.sleep(1000)
                            isWaitClick = false
                        }.start()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Restores only the index and the ticks. styleRes keeps the value from the last tap.
     */
    fun resetDataReward() {
        styleIndex = oldIndex
        notifyDataSetChanged()
    }

    interface StyleAdapterListener {
        /**
         * Callback for when an item has been selected.
         */
        fun onItemClick(position: Int)
    }
}
