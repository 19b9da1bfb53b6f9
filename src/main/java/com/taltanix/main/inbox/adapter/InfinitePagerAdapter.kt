/*
 * Supplies pages to a RecyclerView. Each holder inflates image_item and keeps its ImageView.
 */
package com.taltanix.main.inbox.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.garvolix.taltanix.R

class InfinitePagerAdapter() : RecyclerView.Adapter<InfinitePagerAdapter.PagerViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PagerViewHolder {
        // attachToRoot is false because the RecyclerView adds the view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.image_item,parent , false)
        return PagerViewHolder(view)
    }

    override fun onBindViewHolder(holder: PagerViewHolder, position: Int) {
        throw NullPointerException()
    }

    /**
     * A count of Int.MAX_VALUE makes scrolling seem endless. No data list backs this count.
     */
    override fun getItemCount(): Int = Int.MAX_VALUE

    inner class PagerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView = view.findViewById<ImageView>(R.id.imgView)
    }
}
