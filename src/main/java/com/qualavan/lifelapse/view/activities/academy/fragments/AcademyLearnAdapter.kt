/*
 * Shows a fixed list of six learning topics, each with a title, an optional lesson count, an
 * optional duration and a cover image, and reports the tapped row's LearnType to the listener. The
 * rows are built once per adapter, while its properties are initialised, with titles read through
 * fragment.getString, so the fragment needs an attached context when the adapter is created.
 * Binding reads these rows by position. Every click handler goes into one CompositeDisposable.
 */
package com.qualavan.lifelapse.view.activities.academy.fragments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.model.entities.AcademyLearnItem
import com.qualavan.lifelapse.model.entities.LearnType
import com.qualavan.lifelapse.tools.ext.safeClick

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.item_academy_learn.view.*

class AcademyLearnAdapter(
    val fragment: Fragment,
    val listener: (learnType: LearnType) -> Unit
) : RecyclerView.Adapter<AcademyLearnAdapter.LearnViewHolder>() {

    // Receives the click handler of each bound row.
    private val compositeDisposable = CompositeDisposable()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LearnViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_academy_learn, parent, false)
        return LearnViewHolder(view)
    }

    override fun onBindViewHolder(holder: LearnViewHolder, position: Int) {
        holder.bindItem(position, listener)
    }

    override fun getItemCount(): Int {
        return rows.size
    }

    inner class LearnViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItem(pos: Int, listener: (learnType: LearnType) -> Unit) = with(itemView) {
            val learnItem = rows[pos]
            // Each optional field other than the duration is written only when non-null, so a null
            // leaves the view's current content untouched.
            learnItem.title?.let { learn_item_title.text = it }
            learnItem.lesson?.let { learn_lessons.text = it}
            // PREPARING rows carry no lesson count, so this placeholder is the only lesson text
            // they get. For example, the editing row shows the coming_soon string.
            if ( learnItem.type == LearnType.PREPARING ) { learn_lessons.text = fragment.getString(R.string.coming_soon)}
            // Always written: "31m" becomes "・31m", and a null duration gives an empty string, so
            // a reused row does not keep an earlier duration.
            learn_time.text = learnItem.time?.let { "\u30FB$it" } ?: ""
            learnItem.imageResource?.let { learn_image.setImageResource(it)}

            // Both PREPARING rows report the same type, so the listener cannot tell them apart.
            itemView.safeClick(compositeDisposable) { listener(learnItem.type) }
        }
    }


    // List order is display order. Titles come from string resources, but the lesson counts are
    // fixed text.
    private val rows = listOf(
        AcademyLearnItem(
            type = LearnType.LIGHTING,
            title = fragment.getString(R.string.learn_title_lighting),
            lesson = "11 Lessons",
            time = "31m",
            imageResource = R.drawable.lighting_101
        ),
        AcademyLearnItem(
            type = LearnType.ANIMATION,
            title = fragment.getString(R.string.learn_title_animation),
            lesson = "12 Lessons",
            time = "59m",
            imageResource = R.drawable.animate_cover
        ),
        AcademyLearnItem(
            type = LearnType.TRIPOD,
            title = fragment.getString(R.string.learn_title_tripod),
            lesson = "1 Lesson",
            imageResource = R.drawable.tripod_hacks_cover
        ),
        AcademyLearnItem(
            type = LearnType.TOOLS,
            title = fragment.getString(R.string.learn_title_tools),
            lesson = "1 Lesson",
            imageResource = R.drawable.tools_cover
        ),
        AcademyLearnItem(
            type = LearnType.PREPARING,
            title = fragment.getString(R.string.learn_title_techniques),
            imageResource = R.drawable.techniques_cover
        ),
        AcademyLearnItem(
            type = LearnType.PREPARING,
            title = fragment.getString(R.string.learn_title_editing),
            imageResource = R.drawable.editing_cover
        )
    )
}
