/*
 * Lists a fixed catalogue of eleven lighting and setup videos, numbering each row from 1 and
 * showing its stored duration. Tapping a row passes that video's id to the listener. The catalogue
 * lives in the companion object, so every adapter instance shows the same rows, and getItemCount
 * and bindItem both index into it. Click handlers from all rows are collected in one
 * CompositeDisposable.
 */
package com.qualavan.lifelapse.view.activities.academy.fragments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.model.entities.YoutubeVideo
import com.qualavan.lifelapse.tools.ext.safeClick

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.item_lighting_modal_list.view.*

class LightingModalAdapter(
    val listener: (youtubeId: String) -> Unit
) : RecyclerView.Adapter<LightingModalAdapter.LightingModalViewHolder>() {

    // Shared by the click handlers of every bound row.
    private val compositeDisposable = CompositeDisposable()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LightingModalViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_lighting_modal_list, parent, false)
        return LightingModalViewHolder(view)
    }

    override fun onBindViewHolder(holder: LightingModalViewHolder, position: Int) {
        holder.bindItem(position)
    }

    override fun getItemCount(): Int {
        return YOUTUBE_VIDEOS.size
    }

    inner class LightingModalViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun bindItem(pos: Int) = with(itemView) {
            val youtubeVideo = YOUTUBE_VIDEOS[pos]
            // The number comes from the position, not from the data: position 0 shows "1. Intro to
            // Lighting". Reordering the list renumbers the rows.
            lightingItemTitle.text = "${pos + 1}. ${youtubeVideo.title}"
            // Shown exactly as stored, e.g. "0:26m", with no parsing.
            lightingItemTime.text = youtubeVideo.time

            // Set again on each bind, so a reused row reports the id of its current video.
            itemView.safeClick(compositeDisposable) { listener(youtubeVideo.id) }
        }
    }

    companion object {
        /**
         * Display order and numbering follow this order. Each id is passed to the listener
         * unchanged.
         */
        private val YOUTUBE_VIDEOS = listOf(
            YoutubeVideo(
                id = "Hv5xWrkt1eY",
                title = "Intro to Lighting",
                time = "0:26m"
            ),
            YoutubeVideo(
                id = "UzEVS51xD8A",
                title = "Why to avoid shooting with daylight",
                time = "2:48m"
            ),
            YoutubeVideo(
                id = "JIjz6fUa5gs",
                title = "How to light with household lamps",
                time = "5:40m"
            ),
            YoutubeVideo(
                id = "Tvdhnf_-Y_g",
                title = "Our favorite video light from Amazon",
                time = "2:39m"
            ),
            YoutubeVideo(
                id = "RwYwF7ivw2I",
                title = "Hard vs Soft Light",
                time = "1:10m"
            ),
            YoutubeVideo(
                id = "5gbKQYL8uk0",
                title = "How to Avoid Casting Shadows",
                time = "1:21m"
            ),
            YoutubeVideo(
                id = "LHNquJoU8n0",
                title = "Why you should NEVER handhold the camera while filming a stop motion",
                time = "1:28m"
            ),
            YoutubeVideo(
                id = "3W3sI4c3z2M",
                title = "Tripod Hacks (upright & overhead) ",
                time = "3:38m"
            ),
            YoutubeVideo(
                id = "KYGdHVDla_U",
                title = "Upright tripod Recommendation",
                time = "3:33m"
            ),
            YoutubeVideo(
                id = "e7Hp2slI0_g",
                title = "Overhead tripod recommendations",
                time = "1:49m"
            ),
            YoutubeVideo(
                id = "96vjBlB1VLs",
                title = "Backdrops/ DIY home studio",
                time = "6:19m"
            )
            )
    }
}
