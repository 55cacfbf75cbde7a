/*
 * Shows projects as cards in a RecyclerView, with example projects first and the rest by
 * descending id. setItems replaces the list. onBindViewHolder fills each card's name, item count,
 * type icon, preview bitmap and bottom margin. Card clicks go through the view holder to the
 * optional listener with the project's id, name and photo flag. Every bound holder is kept in
 * setViews so that deleteProject and firstView can find the view at a given adapter position.
 */
package com.qualavan.lifelapse.view.adapters

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.model.entities.Project
import com.qualavan.lifelapse.model.entities.ProjectItemsType
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.recycler_element_project.view.*

class ProjectsAdapter(private val context: Context, private val listener: OnProjectClickListener?) : RecyclerView.Adapter<ProjectsAdapter.ProjectViewHolder>() {

    // Set in init to the screen width minus the left and right card margins, e.g. 1080 px minus 16
    // and 16 px gives 1048.
    var cardWidth = -1
    var cardHeight = -1
    private val projects: ArrayList<Project> = ArrayList()

    // 10 dp in pixels, e.g. density 3.0 gives 30 px; it is used only as the bottom margin of the
    // last card.
    private var margin: Int = (context.resources.displayMetrics.density * 10).toInt()
    // Holders are added on every bind and never removed, so lookups must match on each holder's
    // current adapterPosition.
    private val setViews = HashSet<ProjectViewHolder>()


    init {
        cardWidth = (context.resources.displayMetrics.widthPixels
            - context.resources.getDimension(R.dimen.projects_screen_recycler_card_margin_left)
            - context.resources.getDimension(R.dimen.projects_screen_recycler_card_margin_right)).toInt()
        cardHeight = context.resources.getDimension(R.dimen.projects_screen_recycler_card_height).toInt()
    }

    fun setItems(projects: List<Project>) {
        this.projects.clear()
        // Example projects first, the rest ordered by newest id
        this.projects.addAll(projects.sortedByDescending { it.id }.sortedBy { it.example != true })
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProjectViewHolder {
        return ProjectViewHolder(parent)
    }

    override fun onBindViewHolder(holder: ProjectViewHolder, position: Int) {
        val item = projects[position]

        val name = item.name
        // An empty name and the default name both display as "New project".
        holder.containerView.project_name.text = if(name.isEmpty() || name == "Project Grid")"New project" else name

        // A project with no items hides the whole count and type row.
        if (projects[position].itemCount > 0) {
            holder.containerView.asset_count.text = projects[position].itemCount.toString()

            // Every type other than VIDEO gets the photo icon.
            if (item.type == ProjectItemsType.VIDEO) {
                Glide.with(context)
                    .load(R.drawable.ic_video_icon)
                    .into(holder.containerView.project_type)
            } else {
                Glide.with(context)
                    .load(R.drawable.ic_photo_icon)
                    .into(holder.containerView.project_type)
            }
            holder.containerView.projectItemsInfoLayout.visibility = View.VISIBLE
        } else {
            holder.containerView.projectItemsInfoLayout.visibility = View.GONE
        }

        // A null preview clears the image so a reused holder does not keep the previous project's
        // bitmap.
        projects[position].listPreview?.apply {
            holder.containerView.project_image.setImageDrawable(BitmapDrawable(context.resources, this))
        } ?: {
            holder.containerView.project_image.setImageDrawable(null)
        }()

        // Both branches set the margin because holders are reused, and a holder that was once last
        // would otherwise keep its extra margin.
        if (position == itemCount - 1) {
            val lp = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
            lp.bottomMargin = margin
            holder.itemView.layoutParams = lp
        } else {
            val lp = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
            lp.bottomMargin = 0
            holder.itemView.layoutParams = lp
        }

        // The position is read at click time in cardClicked, so removals after binding do not send
        // a stale index.
        holder.containerView.projectRecyclerElementCard.setOnClickListener { holder.cardClicked() }

        setViews.add(holder)
    }

    override fun getItemCount(): Int = projects.size

    fun getProjectId(position: Int): Long {
        // An out-of-range position yields -1, which deleteProject then ignores.
        return if (position in 0 until projects.size) projects[position].id else -1L
    }

    fun deleteProject(index: Int) {
        if (index == -1) return
        // The view's image is cleared before the bitmap is recycled so that it is never drawn
        // after recycling.
        setViews.find { it.adapterPosition == index }?.containerView?.project_image?.setImageDrawable(null)
        projects[index].listPreview?.let { if (!it.isRecycled) it.recycle() }
        projects.removeAt(index)
        notifyItemRemoved(index)
    }

    fun firstView(): ProjectViewHolder? {
        return setViews.find { it.adapterPosition == 0 }
    }

    interface OnProjectClickListener {
        fun projectClicked(context: Context, itemId: Long, name: String, isPhotoProject: Boolean)
    }

    inner class ProjectViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.recycler_element_project, parent, false)), LayoutContainer {
        override val containerView: View
            get() = itemView

        fun cardClicked() {
            val position = adapterPosition
            // -1 means the holder is no longer tied to an adapter position, for example just after
            // its item was removed.
            if (position != -1) {
                val project = projects[position]
                listener?.projectClicked(context, project.id, project.name, project.type == ProjectItemsType.PHOTO)
            }
        }
    }
}
