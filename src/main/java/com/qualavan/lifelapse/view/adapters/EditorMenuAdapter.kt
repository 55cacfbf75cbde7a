/*
 * Builds a horizontal editor menu of icon-and-label items, highlights one selected item and tells
 * a listener about taps. Which items appear depends on whether the project is a photo project. A
 * tap goes through selectItem, which updates selectedItemId and pushes the id through a
 * PublishProcessor. Every view holder subscribes to that processor and refreshes its icon, so all
 * visible highlights change together. When the last item is bound for the first time, the adapter
 * works out a per-item width from the display width and rebinds everything so the items share that
 * width.
 */
package com.qualavan.lifelapse.view.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.qualavan.lifelapse.R
import io.reactivex.disposables.Disposable
import io.reactivex.processors.PublishProcessor
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.recycler_element_editor_menu.view.*

class EditorMenuAdapter(context: Context,
                        isPhotoProject: Boolean,
                        private val displayWidth: Int,
                        private val listener: OnEditorMenuSelectListener?
) : RecyclerView.Adapter<EditorMenuAdapter.MenuViewHolder>() {

    // These ids are used both as stable item ids and as selection keys. They are not list
    // positions, because the order of items in the list differs from this numbering.
    companion object {
        const val ID_ACTION_FILTER = 0
        const val ID_ACTION_MUSIC = 1
        const val ID_ACTION_ASPECT = 2
        const val ID_ACTION_BOOMERANG = 3
        const val ID_ACTION_SPEED = 4
        const val ID_ACTION_ADJUST = 6
        const val ID_ACTION_SHARE = 5 //not visible
        const val ID_ACTION_TILT = 7
        const val ID_ACTION_REVERSE = 8
        const val ID_ACTION_TIMELINE = 9
    }

    private val data = ArrayList<Item>()
    // Timeline is added only for photo projects, so in other projects no item starts highlighted,
    // since setIcon matches items against this id.
    var selectedItemId = ID_ACTION_TIMELINE

    // A value of -1 means the width has not been computed yet, and setIcon skips resizing while it
    // holds.
    private var itemWidth = -1
    private var isFirstInit = true

    // The emitted id only triggers a refresh; each holder re-reads selectedItemId through setIcon.
    private val changeSelectItemPublish: PublishProcessor<Int> = PublishProcessor.create()

    private val colorStateList: ColorStateList

    init {

        val itemDefaultColor = ContextCompat.getColor(context, R.color.recycler_item_normal_color)
        val itemSelectedColor = ContextCompat.getColor(context, R.color.recycler_item_selected_color)

        // ColorStateList uses the first state spec that matches, so the selected entry must come
        // before its negation.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_selected),
            intArrayOf(-android.R.attr.state_selected))

        val colors = intArrayOf(itemSelectedColor, itemDefaultColor)

        colorStateList = ColorStateList(states, colors)

        // Stable ids come from getItemId, which returns Item.id, and each id is added at most once
        // below.
        setHasStableIds(true)
        // Photo projects get nine items in this order: timeline, music, adjust, speed, aspect,
        // boomerang, tilt, filter, reverse. Other projects get only music, aspect and filter.
        if(isPhotoProject){
            data.add(
                Item(ID_ACTION_TIMELINE,
                    R.drawable.ic_menu_item_timeline,
                    R.string.editor_menu_adapter_timeline))
        }
        data.add(
            Item(ID_ACTION_MUSIC,
                R.drawable.ic_menu_item_music,
                R.string.editor_menu_adapter_music))
        if(isPhotoProject) {
            data.add(
                Item(ID_ACTION_ADJUST, R.drawable.ic_menu_item_adjust_2,
                    R.string.editor_menu_adapter_adjust, true))
            data.add(
                Item(ID_ACTION_SPEED,
                    R.drawable.ic_menu_item_speed,
                    R.string.editor_menu_adapter_speed))
        }
        data.add(
            Item(ID_ACTION_ASPECT,
                R.drawable.ic_menu_item_aspect,
                R.string.editor_menu_adapter_aspect_ratio))
        if(isPhotoProject) {
            data.add(
                Item(ID_ACTION_BOOMERANG,
                    R.drawable.ic_menu_item_boomerang,
                    R.string.editor_menu_adapter_boomerang))
            data.add(
                Item(ID_ACTION_TILT, R.drawable.ic_menu_item_tilt,
                    R.string.editor_menu_adapter_tilt, true))
        }
        data.add(
            Item(ID_ACTION_FILTER,
                R.drawable.ic_menu_item_filter,
                R.string.editor_menu_adapter_filter))
        if(isPhotoProject) {
            data.add(
                Item(ID_ACTION_REVERSE,
                    R.drawable.ic_menu_item_reverse,
                    R.string.editor_menu_adapter_reverse))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder{
        val inflater = LayoutInflater.from(parent.context)
        val root = inflater.inflate(R.layout.recycler_element_editor_menu, parent,false)
        return MenuViewHolder(root)
    }

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        val item = getItem(position)
        holder.setItem(item)
        // Once the last item is bound, spread the items over the display width and rebind
        if(isFirstInit && position == data.size-1) {
            isFirstInit = false
            // With displayWidth 1080 and nine items, this gives 1080 / 9 - 9 = 111. With three
            // items it gives 360 - 3 = 357.
            itemWidth = displayWidth / data.size - data.size
            // The call is posted so the full rebind runs after the current bind pass instead of
            // inside it.
            holder.itemView.post {notifyDataSetChanged()}
        }
    }

    override fun getItemId(position: Int): Long = getItem(position).id.toLong()

    override fun getItemCount(): Int = data.size

    internal fun getItem(position: Int) : Item  = data[position]

    // Tapping the already selected item does nothing. Share and reverse act as one-shot actions:
    // the listener is told, but the selection and highlight stay as they were. Because
    // selectedItemId never becomes reverse, every tap on reverse reaches the listener.
    internal fun selectItem(item: Item) {
        if(selectedItemId != item.id) {
            if (item.id != ID_ACTION_SHARE && item.id != ID_ACTION_REVERSE) {
                selectedItemId = item.id
                changeSelectItemPublish.onNext(item.id)
            }
            listener?.changeSelectedItem(item.id)
        }
    }

    inner class MenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {

        override val containerView: View
            get() = itemView

        init {
            itemView.menuImage.imageTintList = colorStateList
            itemView.setOnClickListener {
                // adapterPosition is NO_POSITION while the holder has no valid position, for
                // example during pending updates, so such clicks are ignored.
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) selectItem(getItem(position))
            }
            // The disposable is captured by the lambdas so the error and completion handlers can
            // end this holder's subscription.
            var disposable: Disposable? = null
            disposable = changeSelectItemPublish.subscribe(
                {
                    val position = adapterPosition
                    if (position != RecyclerView.NO_POSITION) setIcon(getItem(position))
                }, {
                    disposable?.dispose()
                }, {
                    disposable?.dispose()
                })
        }

        fun setItem(item: Item) {
            itemView.menuName.setText(item.nameRes)
            setIcon(item)

            // A null listener counts as not pro, so items that need pro then always show the
            // badge.
            val isNeedPro = item.needPro && (listener?.isPro() != true)
            itemView.im_pro.visibility = if(isNeedPro) View.VISIBLE else View.GONE
        }

        internal fun setIcon(item: Item) {
            itemView.menuImage.setImageDrawable(null)
            itemView.menuImage.setImageResource(item.imageRes)
            itemView.menuImage.isSelected = item.id == selectedItemId

            // A view that has not been laid out yet has width 0, so it gets the computed width.
            // Views already wider than itemWidth are left unchanged.
            if(itemView.width <= itemWidth && itemWidth != -1) {
                val params = itemView.layoutParams as RecyclerView.LayoutParams
                params.width = itemWidth
                itemView.layoutParams = params
            }
        }
    }

    inner class Item(val id: Int, val imageRes: Int, val nameRes: Int, val needPro: Boolean = false)

    // changeSelectedItem receives every tapped id that differs from the current selection,
    // including share and reverse.
    interface OnEditorMenuSelectListener {
        fun changeSelectedItem(id: Int)
        fun isPro(): Boolean
    }
}
