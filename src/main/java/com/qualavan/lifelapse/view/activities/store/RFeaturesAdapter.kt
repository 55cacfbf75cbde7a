/*
 * Feeds a RecyclerView with feature rows that it asks its delegate for on every access rather than
 * storing. The delegate decides whether the full list is shown or only its first six items. Each
 * row shows the feature text and a check image chosen by the active flag, loaded through Glide.
 */
package com.qualavan.lifelapse.view.activities.store

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.qualavan.lifelapse.R

import kotlinx.android.extensions.LayoutContainer

class RFeaturesAdapter(private val delegate: RFeaturesAdapterDelegate) : RecyclerView.Adapter<RFeaturesAdapter.ProgramFeaturesHolder>() {

    interface RFeaturesAdapterDelegate {
        fun onFeaturesRequested(): List<ProgramFeature>
        fun isListExtended(): Boolean
    }

    /**
     * Recomputed on each read. When the list is not extended, subList(0, 6) needs at least six
     * features, so ten features give six rows and five would throw.
     */
    private val data: List<ProgramFeature>
    get()  {
        return if (delegate.isListExtended()) delegate.onFeaturesRequested()
        else delegate.onFeaturesRequested().subList(0, 6)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgramFeaturesHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_onboarding_recycler, parent, false)
        return ProgramFeaturesHolder(view)
    }

    /**
     * The count follows isListExtended on each call, so after the delegate's answer changes,
     * RecyclerView must be notified before it redraws.
     */
    override fun getItemCount() = data.count()

    override fun onBindViewHolder(holder: ProgramFeaturesHolder, position: Int) {
        holder.bindFeature(data[position])
    }

    inner class ProgramFeaturesHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {
        override val containerView: View
            get() = itemView

        fun bindFeature(item: ProgramFeature) {
            with(containerView) {
                findViewById<TextView>(R.id.tv_feature_name).text = item.featureText
                Glide
                    .with(itemView.context)
                    .load(if (item.active) R.drawable.ic_check_mint else R.drawable.ic_check_gray_not)
                    .into(findViewById<ImageView>(R.id.iv_feature_status))
            }
        }
    }
}
