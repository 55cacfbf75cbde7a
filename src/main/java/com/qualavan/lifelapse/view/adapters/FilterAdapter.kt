/*
 * A RecyclerView adapter for a list of filter items, each shown with a name and a preview. The
 * preview first renders live through a PreviewTextureRender on a PreviewTextureView, then switches
 * to a cached bitmap loaded by Glide once previewIsReady reports it. The lists data, renders and
 * previews are parallel and indexed by adapter position, so setData must fill them before binding.
 * Selection is tracked by item id: selectItem tells the listener and emits the id through a
 * PublishProcessor that holders watch to recolor their cards. After clear, the preview threads are
 * stopped and setData does nothing.
 */
package com.qualavan.lifelapse.view.adapters

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.model.mediaCodec.PreviewTextureRender
import com.qualavan.lifelapse.view.widgets.PreviewTextureView
import io.reactivex.disposables.Disposable
import io.reactivex.processors.PublishProcessor
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.recycler_element_filter.*

class FilterAdapter: RecyclerView.Adapter<FilterAdapter.ViewHolder>(),
        PreviewTextureView.OnPreviewCompleted{

    // Kept the same size as renders and previews by setData, so one position indexes all three
    // lists.
    private val data = ArrayList<Item>()
    private val renders = ArrayList<PreviewTextureRender>()
    // A null entry means that position still shows the live render; a bitmap means the static
    // image is used.
    private val previews = ArrayList<Bitmap?>()
    private var listener: Listener? = null
    // Null until the first setData call; set to -1 when the data is empty.
    private var selectedItemId : Long? = null
    private val changeSelectItemPublish = PublishProcessor.create<Long>()
    // Each new holder overwrites this field, so it only keeps the most recently created holder's
    // subscription.
    internal var disposable: Disposable? = null
    // Collects every preview widget that has been bound, so that clear can stop their threads.
    private val previewViews = ArrayList<PreviewTextureView>()

    // Once clear sets this to false, later setData and clear calls are ignored.
    private var isNotCleared = true

    init {
        // Stable ids come from Item.id through getItemId, which throws if an id is null.
        setHasStableIds(true)
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun setData(context: Context, data: List<Item>?, selectedItem: Int, isHorizontal: Boolean) {
        if( isNotCleared ){
            val items = data ?: ArrayList()

            this.data.clear()
            renders.clear()
            previews.clear()
            this.data.addAll(items)
            // When there are items, selectedItem must be a valid index; for example, with 3 items,
            // index 3 throws.
            selectedItemId = if (this.data.isEmpty()) -1 else this.data[selectedItem].id


            val width = context.resources.getDimension(R.dimen.editor_screen_filter_element_width).toInt()
            // The preview height leaves out the text area, so the render fills only the image part
            // of the cell.
            val height = (context.resources.getDimension(R.dimen.editor_screen_filter_element_height) -
                    context.resources.getDimension(R.dimen.editor_screen_filter_element_text_height)).toInt()

            for(tmp in items){

                val render = PreviewTextureRender()
                render.setProjectParams( isHorizontal, width, height, tmp.preview)
                render.setParams(0,0,tmp.shader)

                renders.add(render)
                // A null placeholder keeps previews aligned with renders until each bitmap
                // arrives.
                previews.add(null)
            }

            notifyDataSetChanged()
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBind(getItem(position), position)
    }

    override fun getItemId(position: Int): Long {
        return getItem(position).id!!
    }

    override fun getItemCount() = data.size

    private fun getItem(position: Int): Item{
        return data[position]
    }

    fun selectItem(l: Long) {
        // Selecting the already selected id does nothing, so the listener is not called twice.
        if( selectedItemId == null || selectedItemId != l) {
            changeSelectItemPublish.onNext(l)
            listener?.changeSelectedItem(l)
            selectedItemId = l
            // The full rebind makes onBind recolor every card from the new selectedItemId.
            notifyDataSetChanged()
        }
    }

    inner class ViewHolder(parent: ViewGroup): RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context)
                    .inflate(R.layout.recycler_element_filter, parent, false)), LayoutContainer {

        override val containerView: View
            get() = itemView
        private var item: Item? = null
        private var holderDisposable: Disposable? = null

        fun onBind(itemFilter: Item, position: Int) {
            item = itemFilter

            // The check avoids duplicate entries when a recycled holder is bound again.
            if (!previewViews.contains(preview))
                previewViews.add(preview!!)

            if( selectedItemId == item!!.id ){
                lower_card_view?.setCardBackgroundColor(ContextCompat.getColor(itemView.context, R.color.filter_select_item_color))
            }else{
                lower_card_view?.setCardBackgroundColor(null)
            }

            name!!.text = item!!.name
            if( previews[position] == null ){
                // This guards against a position that has no renderer; the row then keeps whatever
                // it showed before.
                if( renders.isNotEmpty() && position < renders.size ) {
                    preview!!.visibility = View.VISIBLE
                    previewImage!!.visibility = View.GONE

                    preview!!.setRenderer(renders[position])
                    // Gives the view its position, so the finished bitmap comes back to
                    // previewIsReady at the right index.
                    preview!!.setCallback(this@FilterAdapter, position)
                    preview!!.setPaused(false)
                }
            }else{
                if( previewImage!!.visibility == View.GONE) {
                    preview!!.visibility = View.GONE
                    previewImage!!.visibility = View.VISIBLE
                }

                Glide
                        .with(itemView.context)
                        .load(previews[position])
                        .into(previewImage!!)
            }

            // Margins are in dp scaled by density; at density 2, 13dp gives 26px. A single-item
            // list takes the first branch, so it gets no right margin.
            if( position == 0 ) {
                itemView.layoutParams = (itemView.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    leftMargin = (13 * itemView.context.resources.displayMetrics.density).toInt()
                    rightMargin = 0
                }
            }else if( position == data.size - 1 ){
                itemView.layoutParams = (itemView.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    leftMargin = (5 * itemView.context.resources.displayMetrics.density).toInt()
                    rightMargin = (13 * itemView.context.resources.displayMetrics.density).toInt()
                }
            }else{
                itemView.layoutParams = (itemView.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    leftMargin = (5 * itemView.context.resources.displayMetrics.density).toInt()
                    rightMargin = 0
                }
            }
        }

        init {
            itemView.setOnClickListener {
                lower_card_view!!.setCardBackgroundColor(ContextCompat.getColor(
                        itemView.context, R.color.filter_select_item_color))
                // itemId is this holder's stable id from getItemId, not its position.
                this@FilterAdapter.selectItem(itemId)
            }

            // Each holder's subscription is disposed after the first selection change or error
            holderDisposable = changeSelectItemPublish.subscribe(
                    {
                        // Every holder gets the emitted id, and only the one with the matching id
                        // keeps the highlight.
                        if (itemId!=it) {
                            lower_card_view!!.setCardBackgroundColor(null)
                        } else {
                            lower_card_view!!.setCardBackgroundColor(ContextCompat.getColor(
                                    itemView.context, R.color.filter_select_item_color))
                        }
                        holderDisposable?.dispose()
                    },
                    {
                        holderDisposable?.dispose()
                    })
            // This keeps only the latest holder's subscription reachable from the adapter.
            disposable = holderDisposable
        }
    }

    interface Listener{
        fun changeSelectedItem(id: Long)
    }

    interface Item {
        val id: Long?
        val name: String?
        val preview: Bitmap?
        val shader: String?
    }

    fun clear(){
        if( isNotCleared ) {
            isNotCleared = false

            for( view in previewViews ){
                // Each bound view's rendering thread is stopped, so no more preview callbacks are
                // started.
                view.stopThread()
            }
            previewViews.clear()
        }
    }

    override fun previewIsReady(bitmap: Bitmap, index: Int) {
        // Posting to the main looper keeps the write to previews and notifyItemChanged on the UI
        // thread, whatever thread the callback arrives on.
        Handler(Looper.getMainLooper()).post {
            previews[index] = bitmap
            // The rebind now finds a non-null bitmap, hides the texture view and shows the image
            // through Glide.
            notifyItemChanged(index)
        }
    }
}
