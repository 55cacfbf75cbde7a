/*
 * Shows a recycler list of program feature texts, one row per feature, each inflated from the
 * congrats item layout. Every read of data asks the delegate again, so the delegate owns the list.
 * Each new view holder stores its row's layout height in itemHeight.
 */
package com.qualavan.lifelapse.view.activities.welcome.custom

import android.view.View
import android.widget.TextView

import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.base.view.BaseRecyclerAdapter
import com.qualavan.lifelapse.view.activities.store.ProgramFeature

class RFeaturesWelcomeAdapter(
    private val delegate: RFeaturesWelcomeAdapterDelegate
) : BaseRecyclerAdapter<ProgramFeature>() {

    interface RFeaturesWelcomeAdapterDelegate {
        fun onProgramFeaturesDataRequested(): List<ProgramFeature>
    }

    /**
     * Stays 0 until the first holder is built, and each later holder overwrites it; the value may
     * be a negative layout sizing constant rather than pixels.
     */
    var itemHeight: Int = 0

    // Data always comes from the delegate; assigned values are ignored
    override var data: List<ProgramFeature>
        get() = delegate.onProgramFeaturesDataRequested()
        set(value) = Unit
    override var layoutMainId: Int
        get() = R.layout.item_welcome_congrats
        set(value) = Unit

    override fun getViewHolder(view: View, viewType: Int): BaseRecyclerAdapter<ProgramFeature>.BaseRViewHolder {
        val holder = object : BaseRViewHolder(view) {
            override fun bind(item: ProgramFeature) {
                view.findViewById<TextView>(R.id.tv_item1).text = item.featureText
            }
        }
        itemHeight = holder.itemView.layoutParams.height
        return holder
    }
}
