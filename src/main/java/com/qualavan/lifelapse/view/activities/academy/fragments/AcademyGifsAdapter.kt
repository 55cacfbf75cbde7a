/*
 * Shows academy items as animated images loaded with Glide at a fixed square size, and tapping a
 * row passes that item's youtube id to the listener. The list starts empty and is replaced as a
 * whole by addAll. Each bind reads the adapter's current list by position. Every row registers its
 * click handler with one shared CompositeDisposable, which is disposed when the adapter is
 * detached from its RecyclerView. Recycled rows have their image request cleared.
 */
package com.qualavan.lifelapse.view.activities.academy.fragments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.model.entities.AcademyItem
import com.bumptech.glide.Glide as GlideApp
import com.qualavan.lifelapse.tools.ext.safeClick

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.item_academy_gifs.view.*

class AcademyGifsAdapter(
    val customSize: Int,
    val listener: (youtubeId: String) -> Unit
) : RecyclerView.Adapter<AcademyGifsAdapter.AcademyViewHolder>() {
    // Only a different value is stored and triggers a redraw of every row, so assigning the same
    // value again does nothing.
    var isPro: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }

    // Empty until the first addAll call, so getItemCount returns 0 before then.
    private var academyItems: List<AcademyItem> = emptyList()

    // Collects the click handlers of all bound rows so they can be disposed together in
    // onDetachedFromRecyclerView.
    private val compositeDisposable = CompositeDisposable()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AcademyViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_academy_gifs, parent, false)
        return AcademyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return academyItems.size
    }

    override fun onBindViewHolder(holder: AcademyViewHolder, position: Int) {
        holder.bindItem(position, listener)
    }

    fun addAll(academyItems: List<AcademyItem>) {
        // Keeps the caller's list reference and redraws all rows instead of working out item-level
        // changes.
        this.academyItems = academyItems
        notifyDataSetChanged()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        compositeDisposable.dispose()
    }

    override fun onViewRecycled(holder: AcademyViewHolder) {
        // Clearing the request for this view stops a slow or running GIF load from drawing into a
        // row that is being reused for another item.
        GlideApp.with(holder.itemView).clear(holder.itemView)
        super.onViewRecycled(holder)
    }

    inner class AcademyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItem(pos: Int, listener: (youtubeId: String) -> Unit) = with(itemView) {
            val academyItem = academyItems[pos]

            // Decoded at customSize by customSize pixels, so every cell gets the same square
            // bitmap. The memory cache is bypassed, while DiskCacheStrategy.ALL keeps both the
            // source and the resized data on disk.
            GlideApp.with(itemView)
                .load(academyItem.gifUrl)
                .override(customSize, customSize)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageViewAcademyGifs)

            // Registered again on every bind, so a reused row reports the id of the item it
            // currently shows.
            itemView.safeClick(compositeDisposable) { listener(academyItem.youtubeId) }

            // The label is shown for new items and hidden otherwise, so a recycled row does not
            // keep it.
            if (academyItem.isNew) {
                textLabelAcademy.text = itemView.context.getString(R.string.new_sign_academy)
                textLabelAcademy.visibility = View.VISIBLE

            } else {
                textLabelAcademy.visibility = View.GONE
            }

        }
    }
}
