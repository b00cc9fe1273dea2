/*
 * Backs a RecyclerView with item_filter rows, but since it reports zero items, RecyclerView never
 * asks it to create or bind a holder.
 */
package com.pelnovia.vintagecam.pcamera.screens

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelnovia.vintagecam.pcamera.R

class TempAdapter : RecyclerView.Adapter<TempAdapter.TempViewHolder>() {

    override fun getItemCount(): Int {
        // A count of zero keeps the list empty whatever data exists elsewhere.
        return 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TempViewHolder {
        return TempViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_filter, parent, false)
        )
    }

    override fun onBindViewHolder(holder: TempViewHolder, position: Int) {

    }

    class TempViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
