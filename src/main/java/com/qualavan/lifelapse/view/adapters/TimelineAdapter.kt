/*
 * Drives a horizontal RecyclerView timeline of project items. Each row shows an item's image, its
 * 1-based order and the total count, and the focused row is highlighted. A click either focuses
 * the item and opens a popup of actions, or, in selecting mode, toggles the item in
 * selectedItemIndexList. Popup buttons hand the actual work to TimelineAdapterDelegate. Every view
 * holder shares the adapter-level state (focus index, selection list, active popup and highlight
 * views), so one holder's click changes how the others bind. Drags arrive through onItemMove and
 * end in onItemMoved, and scroll offsets are tracked in pixels to choose the preview item.
 */
package com.qualavan.lifelapse.view.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.MediaStoreSignature
import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.model.entities.ProjectItem
import com.qualavan.lifelapse.tools.ext.safeClickShort
import com.qualavan.lifelapse.tools.view_tools.RecyclerMoveTools

import io.reactivex.disposables.CompositeDisposable

class TimelineAdapter(
    val delegate: TimelineAdapterDelegate,
    val parentContext: Context,
) : RecyclerView.Adapter<TimelineAdapter.TimelineViewHolder>(),
    RecyclerMoveTools.OnItemMoveListener {
    /**
     * The cast keeps the same list object the delegate returned. Drag moves reorder it in place,
     * so the delegate sees the new order without a copy.
     */
    val projectItems = delegate.onTimelinesDataRequested() as ArrayList<ProjectItem>
    /**
     * Snapshot of item ids in positional order, taken at construction and at the start of each
     * drag. onItemMoved writes these ids back by index, so ids stay tied to positions rather than
     * to the moved items.
     */
    val originIds = ArrayList<Long>()
    private val compositeDisposable = CompositeDisposable()
    /**
     * Popup content view currently shown, or last shown. Its button labels and counters are
     * updated while the popup stays open.
     */
    var activeMenu: View? = null
    var activePopup: PopupWindow? = null
    /**
     * Border and order box of the row last highlighted. When focus moves, they are hidden without
     * rebinding that row.
     */
    var activeBorder: View? = null
    var activeOrderBox: View? = null
    /**
     * Views of the first and last rows as last bound. They carry the half-screen edge margins that
     * a drag near either end removes.
     */
    var leftEdgeItem: View? = null
    var rightEdgeItem: View? = null
    var focusedItem: View? = null
    var focusedItemIndex = 0
    /**
     * Sum of every dx passed to timelineScrolled, in pixels. Dividing it by one item width gives
     * the item under the preview.
     */
    var scrolledTotalAmount = 0
    /**
     * True from the first onItemMove until onItemMoved. While set, resetScrollAmount and
     * setMaxScrollAmount leave the scroll total alone.
     */
    private var isDraggingAndDropping = false

    interface TimelineAdapterDelegate {
        fun onTimelinesDataRequested(): List<ProjectItem>

        fun onItemMoved(focusedIndex: Int)

        fun updatePreviewImage(index: Int)

        fun deleteItems(
            indexList: ArrayList<Int>,
            indexToShow: Int,
        )

        fun scrollToPosition(position: Int)

        fun enableDrugDrop()

        fun disableDrugDrop()

        fun showDuplicateModal()

        fun showMoveFramesModal()

        fun showFreezeModal()

        fun downloadItems(
            pathList: ArrayList<String>,
            idList: ArrayList<Long>,
        )

        fun updatePreview()

        fun onDataChanged()
    }

    /**
     * Adapter positions chosen in selecting mode, in click order and without duplicates. An empty
     * list means actions apply only to focusedItemIndex.
     */
    val selectedItemIndexList = ArrayList<Int>()
    var isSelecting = false
    /**
     * Set by select-all so that the next binding of the focused position reopens the popup with
     * updated labels. reopenPopup clears it again.
     */
    var selectedAll = false
    var options: RequestOptions
    val glide: RequestManager

    init {
        storeItemsOriginIdList()
        // Disk and memory caching are both turned off, so each bind reloads the file from its path
        // and edited frames appear instead of stale cached images.
        options =
            RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .signature(MediaStoreSignature("", 0, 0))
        glide = Glide.with(parentContext)
    }

    inner class TimelineViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        var bindingView: View? = null
        val thisViewHolder = this
        private val clickDisposable = CompositeDisposable()

        /**
         * Binding order matters here. Size and edge margins come first, then the image and labels,
         * then the focus highlight and selection filter. Finally the click handler captures this
         * position.
         */
        fun bindItem(position: Int): Boolean {
            val itemView = itemView
            bindingView = itemView

            // Once select-all has been pressed, the holder bound for the focused position rebuilds
            // the popup so it shows the unselect labels and counts.
            if (selectedAll) {
                reopenPopup(position, itemView.context)
            }

            customiseItemSize(itemView.context, itemView)

            // focusedItem follows whichever view is bound at the focus index, because recycling
            // can move the focused item onto another view.
            if (focusedItemIndex == position) {
                focusedItem = itemView
            }

            createItemView(position)
            switchHighlight(position)
            filterSelectedItem(position)

            // Clearing disposes whatever the previous binding added to clickDisposable before a
            // new handler is attached. This stops a recycled view from acting on an old position.
            clickDisposable.clear()
            return itemView.safeClickShort(clickDisposable) {
                if (isSelecting) {
                    clickItemOnSelecting(position)
                } else {
                    clickItemOnDefault(itemView.context, position)
                }
            }
        }

        private fun reopenPopup(
            index: Int,
            context: Context,
        ) {
            // Only the focused row reopens the popup, and selectedAll is reset first, so the popup
            // is rebuilt once rather than once for every bound row.
            if (index == focusedItemIndex) {
                selectedAll = false
                activePopup?.dismiss()
                popupMenu(context)
            }
        }

        private fun customiseItemSize(
            context: Context,
            itemView: View,
        ) {
            // The image card is made square, using the 58 dp width for both sides. The row is 58
            // dp wide and 68 dp tall, which leaves room below the image for the order label.
            val itemWidth = convertDpToPx(58f, context)
            val itemHeight = convertDpToPx(68f, context)
            val itemImage = itemView.findViewById<CardView>(R.id.image_card)
            itemImage.layoutParams.width = itemWidth
            itemImage.layoutParams.height = itemWidth

            val constraintLayout = itemView.findViewById<ConstraintLayout>(R.id.timeline_item_layout)
            constraintLayout.layoutParams.width = itemWidth
            constraintLayout.layoutParams.height = itemHeight
        }

        private fun createItemView(position: Int) {
            val filePath = projectItems[position].filePath
            bindingView?.findViewById<ImageView>(R.id.item_image)?.let {
                glide.load(filePath)
                    .apply(options)
                    .into(it)
            }

            // Positions are 0-based, so the label shown is 1-based. For example, position 0 shows
            // "1" and the count shows projectItems.size.
            val orderNumber = position + 1
            bindingView?.findViewById<TextView>(R.id.item_order)?.text = "$orderNumber"
            bindingView?.findViewById<TextView>(R.id.items_count)?.text = "${projectItems.size}"

            setEdgeMargin(position)
        }

        /**
         * The first and last rows get a left or right margin of half the screen width. This lets
         * either end scroll to the screen centre. With a 1080 px screen, the first row gets a 540
         * px left margin. Middle rows are reset to 0 because recycled views may still carry an
         * edge margin.
         */
        private fun setEdgeMargin(position: Int) {
            val isHead = if (position == 0) true else false
            // With a single item, the row is both head and last, so it gets both margins.
            val isLast = if (position == projectItems.lastIndex) true else false

            if (isHead) leftEdgeItem = bindingView
            if (isLast) rightEdgeItem = bindingView

            val itemLayout = bindingView?.findViewById<ConstraintLayout>(R.id.timeline_item_layout)
            val layoutParams = itemLayout?.layoutParams as? ViewGroup.MarginLayoutParams
            layoutParams?.let {
                val screenWidth = getScreenWidth() / 2
                val left = if (isHead) screenWidth else 0
                val right = if (isLast) screenWidth else 0

                it.setMargins(left, 0, right, 0)
                bindingView?.findViewById<ConstraintLayout>(R.id.timeline_item_layout)
                    ?.layoutParams = it
            }
        }

        private fun switchHighlight(position: Int) {
            if (position == focusedItemIndex) {
                highlightFocusedItem()
            } else {
                dismissHighlight()
            }
        }

        private fun highlightFocusedItem() {
            bindingView?.findViewById<ConstraintLayout>(R.id.item_border)?.visibility = View.VISIBLE
            bindingView?.findViewById<LinearLayout>(R.id.item_order_box)?.visibility = View.VISIBLE

            // Remembering these views lets dismissCurrentActiveViews hide this highlight later,
            // when another row takes focus.
            activeBorder = bindingView?.findViewById<ConstraintLayout>(R.id.item_border)
            activeOrderBox = bindingView?.findViewById<LinearLayout>(R.id.item_order_box)
        }

        private fun dismissHighlight() {
            bindingView?.findViewById<ConstraintLayout>(R.id.item_border)?.visibility = View.INVISIBLE
            bindingView?.findViewById<LinearLayout>(R.id.item_order_box)?.visibility = View.INVISIBLE
        }

        /**
         * Re-applying the filter on every bind keeps recycled views from showing a selection that
         * belongs to another position.
         */
        private fun filterSelectedItem(position: Int) {
            val isSelected = selectedItemIndexList.contains(position)

            bindingView?.findViewById<View>(R.id.select_item_filter)?.visibility =
                if (isSelected) View.VISIBLE else View.INVISIBLE
        }

        /**
         * Toggles this position. Removing the last selected position leaves selecting mode
         * entirely. The popup counters and the Freeze button are then refreshed from the new size.
         */
        fun clickItemOnSelecting(position: Int) {
            val needToRemove = selectedItemIndexList.contains(position)

            if (needToRemove) {
                selectedItemIndexList.remove(position)
                bindingView?.findViewById<View>(R.id.select_item_filter)?.visibility = View.INVISIBLE

                if (selectedItemIndexList.isEmpty()) {
                    finishSelectingMode()
                }
            } else {
                selectedItemIndexList.add(position)
                bindingView?.findViewById<View>(R.id.select_item_filter)?.visibility = View.VISIBLE
            }

            showSelectedItemsNumber(selectedItemIndexList.size.toString())
            // Freeze stays active only while fewer than two items are selected. For example, with
            // 2 selected it turns gray and loses its listener.
            activateFreezeButton(selectedItemIndexList.size < 2)
        }

        private fun activateFreezeButton(activation: Boolean) {
            activeMenu?.findViewById<TextView>(R.id.button_freeze)?.setTextColor(
                if (activation) Color.BLACK else Color.LTGRAY,
            )

            // The listener is detached rather than only recoloured, so a gray Freeze button does
            // nothing. onClick still rechecks the size.
            activeMenu?.findViewById<TextView>(R.id.button_freeze)?.setOnClickListener(
                if (activation) thisViewHolder else null,
            )
        }

        private fun dismissCurrentActiveViews(isFocusChanged: Boolean) {
            activePopup?.dismiss()
            if (isFocusChanged) {
                activeBorder?.visibility = View.INVISIBLE
                activeOrderBox?.visibility = View.INVISIBLE
            }
        }

        /**
         * Builds a fresh popup every time and sends all seven buttons to this holder's onClick. In
         * selecting mode, the Select and Select all buttons show their unselect labels.
         */
        private fun popupMenu(context: Context) {
            val popupMenu =
                LayoutInflater.from(context).inflate(R.layout.timeline_popup_menu, null)

            if (isSelecting) {
                popupMenu.findViewById<TextView>(R.id.button_select)?.text =
                    context.getString(R.string.unselect_on_timeline)
                popupMenu.findViewById<TextView>(R.id.button_select_all)?.text =
                    context.getString(R.string.unselect_all_on_timeline)
            }

            popupMenu.findViewById<TextView>(R.id.button_select_all).setOnClickListener(
                this,
            )
            popupMenu.findViewById<TextView>(R.id.button_select).setOnClickListener(this)
            popupMenu.findViewById<TextView>(R.id.button_freeze).setOnClickListener(this)
            popupMenu.findViewById<TextView>(R.id.button_duplicate).setOnClickListener(this)
            popupMenu.findViewById<TextView>(R.id.button_move_frames).setOnClickListener(this)
            popupMenu.findViewById<TextView>(R.id.button_download).setOnClickListener(this)
            popupMenu.findViewById<TextView>(R.id.button_delete).setOnClickListener(this)

            // The last argument makes the popup non-focusable, so touches outside it still reach
            // the timeline.
            val popup =
                PopupWindow(
                    popupMenu,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    false,
                )

            popup.isTouchable = true
            val xOffset = convertDpToPx(-10f, context)
            val yOffset = convertDpToPx(-380f, context)
            // showAsDropDown places the popup below the anchor. The negative offsets shift it 10
            // dp left and 380 dp up, so it sits above the row.
            popup.showAsDropDown(bindingView, xOffset, yOffset)

            activeMenu = popupMenu
            activePopup = popup

            // When items are already selected, the per-button counters are shown and filled, and
            // Freeze is enabled or disabled to match the count.
            if (selectedItemIndexList.isNotEmpty()) {
                setVisibilityOnSelectedNumbers(View.VISIBLE)

                showSelectedItemsNumber(selectedItemIndexList.size.toString())
                activateFreezeButton(selectedItemIndexList.size < 2)
            }
        }

        private fun setVisibilityOnSelectedNumbers(visibility: Int) {
            activeMenu?.apply {
                findViewById<TextView>(R.id.number_for_select_all)?.visibility = visibility
                findViewById<TextView>(R.id.number_for_select)?.visibility = visibility
                findViewById<TextView>(R.id.number_for_freeze)?.visibility = visibility
                findViewById<TextView>(R.id.number_for_duplicate)?.visibility = visibility
                findViewById<TextView>(R.id.number_for_move_frames)?.visibility = visibility
                findViewById<TextView>(R.id.number_for_download)?.visibility = visibility
                findViewById<TextView>(R.id.number_for_delete)?.visibility = visibility
            }
        }

        private fun showSelectedItemsNumber(selectedItemsNumber: String) {
            activeMenu?.apply {
                findViewById<TextView>(R.id.number_for_select_all)?.text = selectedItemsNumber
                findViewById<TextView>(R.id.number_for_select)?.text = selectedItemsNumber
                findViewById<TextView>(R.id.number_for_freeze)?.text = selectedItemsNumber
                findViewById<TextView>(R.id.number_for_duplicate)?.text = selectedItemsNumber
                findViewById<TextView>(R.id.number_for_move_frames)?.text = selectedItemsNumber
                findViewById<TextView>(R.id.number_for_download)?.text = selectedItemsNumber
                findViewById<TextView>(R.id.number_for_delete)?.text = selectedItemsNumber
            }
        }

        /**
         * Tapping a new row moves the highlight and focus to it and opens a new popup. Tapping the
         * focused row only reopens the popup if it was closed. Both paths update the preview.
         */
        fun clickItemOnDefault(
            context: Context,
            position: Int,
        ) {
            // Both values are read before dismissCurrentActiveViews, because dismissing changes
            // whether the popup is showing.
            val isFocusChanged = (focusedItemIndex != position)
            val isPopupShowing = (activePopup?.isShowing == true)

            dismissCurrentActiveViews(isFocusChanged)

            // This highlights the row through this holder's bindingView, and the old row's border
            // and order box were hidden just above through activeBorder and activeOrderBox.
            if (isFocusChanged) {
                highlightFocusedItem()

                focusedItemIndex = position
                focusedItem = bindingView
                popupMenu(context)
            } else if (!isPopupShowing) {
                popupMenu(context)
            }

            delegate.updatePreviewImage(position)
        }

        override fun onClick(v: View?) {
            if (v == null) return

            when (v.id) {
                R.id.button_select_all -> {
                    // Select all toggles. While selecting, it clears everything. Otherwise it
                    // selects every position and blocks drag and drop. In both cases the delegate
                    // is told that the data changed so rows rebind.
                    if (isSelecting) {
                        finishSelectingMode()
                    } else {
                        isSelecting = true
                        addAllIndex()
                        delegate.disableDrugDrop()
                    }
                    delegate.onDataChanged()
                }
                R.id.button_select -> {
                    if (isSelecting) {
                        finishSelectingMode()
                        delegate.onDataChanged()
                    } else {
                        startSelectingMode(v.context)
                    }
                }
                // The single-item list is built from the focus index before changeFocusByDelete
                // can clamp it. indexToShow then uses the clamped value.
                R.id.button_delete -> {
                    val selectedList = createSingleIndexList()
                    val isSelectedEmpty = selectedItemIndexList.isEmpty()
                    changeFocusByDelete()

                    delegate.deleteItems(
                        indexList = if (isSelectedEmpty) selectedList else selectedItemIndexList,
                        indexToShow = focusedItemIndex,
                    )
                    // This runs after deleteItems has received the list, because
                    // finishSelectingMode clears selectedItemIndexList, and that is the same
                    // object the delegate was given.
                    finishSelectingMode()
                }
                R.id.button_freeze -> {
                    if (selectedItemIndexList.size > 1) return
                    delegate.showFreezeModal()
                }
                R.id.button_duplicate -> {
                    delegate.showDuplicateModal()
                }
                R.id.button_move_frames -> {
                    delegate.showMoveFramesModal()
                }
                // Paths and ids are collected before selecting mode ends, since
                // finishSelectingMode empties the selection they are built from.
                R.id.button_download -> {
                    delegate.downloadItems(
                        pathList = getSelectedItemsPath(),
                        idList = getSelectedItemIdList(),
                    )
                    finishSelectingMode()
                    notifyDataSetChanged()
                }
            }
        }

        private fun createSingleIndexList(): ArrayList<Int> {
            val indexList = ArrayList<Int>()
            indexList.add(focusedItemIndex)

            return indexList
        }

        /**
         * Keeps the focus inside the list that will remain after the delete. For example, with 10
         * items (lastIndex 9) and 3 selected, canChangeMax is 6, so a focus of 8 moves to 6.
         * Without a selection, one item counts as deleted.
         */
        private fun changeFocusByDelete() {
            val selectedSize =
                if (selectedItemIndexList.isEmpty()) 1 else selectedItemIndexList.size
            // coerceAtLeast(0) keeps the focus at 0 when the delete removes all or nearly all
            // items.
            val canChangeMax = (projectItems.lastIndex - selectedSize).coerceAtLeast(0)
            if (focusedItemIndex > canChangeMax) {
                focusedItemIndex = canChangeMax
                focusedItem = null
            }
        }

        /**
         * Fills the selection with every position from 0 to lastIndex. An empty list leaves it
         * empty.
         */
        private fun addAllIndex() {
            selectedItemIndexList.clear()
            for (i in 0..projectItems.lastIndex) {
                selectedItemIndexList.add(i)
            }
            selectedAll = true
        }

        /**
         * Entering selecting mode selects the focused item at once and marks it through
         * focusedItem, so the counters start at 1.
         */
        private fun startSelectingMode(context: Context) {
            isSelecting = true
            activeMenu?.findViewById<TextView>(R.id.button_select)?.text =
                context.getString(R.string.unselect_on_timeline)
            activeMenu?.findViewById<TextView>(R.id.button_select_all)?.text =
                context.getString(R.string.unselect_all_on_timeline)

            selectedItemIndexList.add(focusedItemIndex)
            focusedItem?.findViewById<View>(R.id.select_item_filter)?.visibility = View.VISIBLE

            delegate.disableDrugDrop()

            setVisibilityOnSelectedNumbers(View.VISIBLE)

            showSelectedItemsNumber(selectedItemIndexList.size.toString())
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): TimelineViewHolder {
        val itemView =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.recycler_element_timeline, parent, false)
        return TimelineViewHolder(itemView)
    }

    override fun onBindViewHolder(
        holder: TimelineViewHolder,
        position: Int,
    ) {
        holder.bindItem(position)
    }

    override fun getItemCount() = projectItems.size

    /**
     * Maps the running scroll total to an item index and clamps it into the list. For example, at
     * density 2 an item is 116 px wide, so a total of 300 px gives position 2.
     */
    fun timelineScrolled(
        dx: Int,
        context: Context,
    ) {
        scrolledTotalAmount += dx
        val width = convertDpToPx(58f, context)
        var position = scrolledTotalAmount / width
        if (position < 0) position = 0

        // This check comes after the lower clamp but before lastIndex is used, because lastIndex
        // is -1 for an empty list.
        if (projectItems.isEmpty()) return

        if (position > projectItems.lastIndex) {
            position = projectItems.lastIndex
        }

        delegate.updatePreviewImage(position)
    }

    private fun convertDpToPx(
        dp: Float,
        context: Context,
    ) = (dp * context.resources.displayMetrics.density).toInt()

    fun resetScrollAmount() {
        if (isDraggingAndDropping) return
        scrolledTotalAmount = 0
    }

    fun setMaxScrollAmount() {
        if (isDraggingAndDropping) return
        // Sets the total to the full content width in pixels. For example, 10 items at 116 px each
        // give 1160.
        scrolledTotalAmount = convertDpToPx(58f, parentContext) * projectItems.size
    }

    private var positionMoveTo = -1

    /**
     * Called for each step of a drag. The first step snapshots the ids and leaves selecting mode.
     * Steps that touch either end strip that end's margin and reset the scroll total, and then the
     * item is moved within projectItems.
     */
    override fun onItemMove(
        fromPosition: Int,
        toPosition: Int,
    ): Boolean {
        if (isFirstCallOnItemMove) prepareForDragAndDrop()

        // only when head and last item is in action, recalculate scrolled amount.
        val isHeadEdge = (fromPosition == 0 || toPosition == 0)
        val isLastEdge = (
            fromPosition == projectItems.lastIndex ||
                toPosition == projectItems.lastIndex
        )
        // At the head end, the scroll total becomes half the screen width, matching the left
        // margin that was just removed.
        if (isHeadEdge) {
            setZeroMargin(leftEdgeItem)
            adjustScrolledAmountHead()
        }
        if (isLastEdge) {
            setZeroMargin(rightEdgeItem)
            adjustScrolledAmountLast()
        }

        val item = projectItems.removeAt(fromPosition)
        projectItems.add(toPosition, item)
        notifyItemMoved(fromPosition, toPosition)

        // Only the latest target is kept. onItemMoved uses it as the new focus and as the scroll
        // destination.
        positionMoveTo = toPosition
        return true
    }

    private var isFirstCallOnItemMove = true

    private fun prepareForDragAndDrop() {
        storeItemsOriginIdList()
        finishSelectingMode()
        isFirstCallOnItemMove = false
        isDraggingAndDropping = true
    }

    private fun setZeroMargin(focusedView: View?) {
        val itemLayout =
            focusedView?.findViewById<ConstraintLayout>(R.id.timeline_item_layout)
        val layoutParams = itemLayout?.layoutParams as? ViewGroup.MarginLayoutParams
        layoutParams?.let {
            it.setMargins(0, 0, 0, 0)
            focusedView?.findViewById<ConstraintLayout>(R.id.timeline_item_layout)?.layoutParams = it
        }
    }

    private fun adjustScrolledAmountHead() {
        val screenWidth = getScreenWidth()
        scrolledTotalAmount = screenWidth / 2
    }

    /**
     * Sets the total to the content width minus half the screen. For example, 10 items of 116 px
     * on a 1080 px screen give 1160 - 540 = 620.
     */
    private fun adjustScrolledAmountLast() {
        val screenWidth = getScreenWidth()
        val halfScreen = screenWidth / 2
        val width = convertDpToPx(58f, parentContext) * projectItems.size
        scrolledTotalAmount = width - halfScreen
    }

    private fun getScreenWidth(): Int {
        val screenSize = getScreenSize()
        return screenSize.x
    }

    /**
     * On API 30 and above, the size comes from the context's display. Older versions read it from
     * the WindowManager's default display. If display is null, the point stays at 0,0.
     */
    private fun getScreenSize(): Point {
        val screenSize = Point(0, 0)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            parentContext.display?.getRealSize(screenSize)
        } else {
            val windowManager = parentContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowManager.defaultDisplay.getRealSize(screenSize)
        }

        return screenSize
    }

    /**
     * Ends a drag. It re-arms the first-call flag, makes the drop target the focus, rebinds every
     * row and scrolls. It then puts the snapshot ids back by position, so the item now at index i
     * takes the id that index i held before the drag.
     */
    override fun onItemMoved() {
        // Without a drag in progress there is no snapshot to restore, so a call outside a drag
        // does nothing.
        if (!isDraggingAndDropping) return
        isFirstCallOnItemMove = true
        isDraggingAndDropping = false
        focusedItemIndex = positionMoveTo

        notifyDataSetChanged()
        setScroll()
        for (i in projectItems.iterator().withIndex()) {
            val projectItem = projectItems[i.index]
            projectItem.id = originIds[i.index]
        }

        delegate.onItemMoved(focusedItemIndex)
    }

    /**
     * Scrolls to the drop target and then resets it to -1, so a later call without a drag does
     * nothing.
     */
    private fun setScroll() {
        if (positionMoveTo < 0) return

        // Keep the scroll target off the first and last item
        if (positionMoveTo == 0) {
            positionMoveTo++
        }
        if (positionMoveTo == projectItems.lastIndex) {
            positionMoveTo--
        }

        delegate.scrollToPosition(positionMoveTo)
        positionMoveTo = -1
    }

    private fun storeItemsOriginIdList() {
        originIds.clear()
        for (item in projectItems) {
            originIds.add(item.id)
        }
    }

    /**
     * Clears the selection, closes the popup and lets drag and drop run again. Rows only lose
     * their selection filter when they are rebound.
     */
    fun finishSelectingMode() {
        isSelecting = false
        activePopup?.dismiss()
        selectedItemIndexList.clear()
        delegate.enableDrugDrop()
    }

    /**
     * Unlike finishSelectingMode, this also forgets every held view, returns focus to position 0
     * and disables drag and drop.
     */
    fun leaveFromTimeline() {
        activePopup?.dismiss()
        isSelecting = false
        activeMenu = null
        activePopup = null
        activeBorder = null
        activeOrderBox = null
        focusedItem = null
        focusedItemIndex = 0

        selectedItemIndexList.clear()
        delegate.disableDrugDrop()
    }

    /**
     * Returns the selected positions in ascending order, or just the focus index when nothing is
     * selected.
     */
    fun getSelectedItemsIndex(): ArrayList<Int> {
        val indexList = ArrayList<Int>()

        if (selectedItemIndexList.isEmpty()) {
            indexList.add(focusedItemIndex)
            return indexList
        }

        val sortedList = ArrayList(selectedItemIndexList.sorted())
        return sortedList
    }

    /**
     * Sorting in descending order of the negated index gives ascending indexes. For example, [4,
     * 1, 3] becomes 1, 3, 4. Positions at or beyond the list size are skipped.
     */
    fun getSelectedItemIdList(): ArrayList<Long> {
        val idList = ArrayList<Long>()

        if (selectedItemIndexList.isEmpty()) {
            if (projectItems.size > focusedItemIndex) {
                idList.add(projectItems[focusedItemIndex].id)
            }
            return idList
        }

        val sortedList = selectedItemIndexList.sortedByDescending { -1 * it }

        for (i in sortedList.iterator()) {
            if (projectItems.size > i) {
                idList.add(projectItems[i].id)
            }
        }
        return idList
    }

    /**
     * Paths come in ascending index order, matching getSelectedItemIdList, so the two lists line
     * up entry by entry for downloadItems.
     */
    fun getSelectedItemsPath(): ArrayList<String> {
        val pathList = ArrayList<String>()

        if (selectedItemIndexList.isEmpty()) {
            pathList.add(projectItems[focusedItemIndex].filePath)
            return pathList
        }

        val sortedList = selectedItemIndexList.sortedByDescending { -1 * it }

        for (i in sortedList.iterator()) {
            pathList.add(projectItems[i].filePath)
        }

        return pathList
    }

    /**
     * With the ascending sort, the last element is the largest selected index. For example, [4, 1,
     * 3] gives 4.
     */
    fun getLastSelectedIndex(): Int {
        if (selectedItemIndexList.isEmpty()) return focusedItemIndex

        val sortedList = selectedItemIndexList.sortedByDescending { -1 * it }

        return sortedList[sortedList.lastIndex]
    }

    companion object {
        /**
         * These constants hold the same 58 dp and 68 dp values as the literals used for item size
         * and scroll width.
         */
        const val ITEM_IMAGE_LENGTH_DP = 58f
        const val ITEM_LAYOUT_HEIGHT_DP = 68f
    }
}
