/*
 * Shows a project's items as a grid of fixed-size preview cards and tracks tap, multi-select and
 * drag-reorder state for them. Glide loads the previews into cards sized from the screen width.
 * The holder's onBind sets the loading spinner and the selection look, and its tap handlers update
 * selectedIdList and call the adapter's listeners. Drag reorder runs in two steps: onItemMove
 * swaps list entries as the drag passes each position, then onItemMoved rewrites ids over the
 * moved range and saves them through ProjectItemsDao. Removing items bumps a signature version
 * that changes the Glide cache key.
 */
package com.qualavan.lifelapse.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.model.entities.ProjectItem;
import com.qualavan.lifelapse.model.entities.ProjectItemsType;
import com.qualavan.lifelapse.model.store.db.dao.ProjectItemsDao;
import com.qualavan.lifelapse.tools.heavy_tools.DateAndTimeUtils;
import com.qualavan.lifelapse.tools.view_tools.RecyclerMoveTools;
import com.qualavan.lifelapse.tools.view_tools.ViewTools;

import java.util.ArrayList;
import java.util.Collections;

import javax.annotation.Nullable;

public class ProjectItemsRecyclerAdapter
        extends RecyclerView.Adapter<ProjectItemsRecyclerAdapter.ProjectItemViewHolder>
        implements RecyclerMoveTools.OnItemMoveListener {

    private ArrayList<ProjectItem> projectItems = new ArrayList<>();
    /**
     * True from the binding of the last item until that item's preview loads, or until it fails on
     * a file whose name lacks "tmp".
     */
    private boolean isItemLoading = false;
    /**
     * While true, taps toggle selection instead of opening an item.
     */
    public boolean isSelectingMode = false;
    /**
     * Guards against opening an item twice. It is lowered when an item opens and raised again by
     * resetClickedFlag or by the next tap.
     */
    private boolean itemWasNotClicked = true;
    /**
     * Drag range in adapter positions, with -1 meaning none. swapFrom keeps the first fromPosition
     * of a drag, while swapTo follows the latest toPosition.
     */
    private int swapFrom = -1;
    private int swapTo = -1;
    /**
     * Whether the last finished drag began or ended at position 0.
     */
    private boolean firstItemWasSwapped = false;
    /**
     * Counts removals; each removal gives the Glide options a new signature.
     */
    private int signatureVersion = 0;
    /**
     * A change to this flag redraws only the items marked as imports.
     */
    private boolean isStoreLock = true;
    /**
     * Selected items by id, in the order they were selected; each id appears once, because tapping
     * a selected id removes it.
     */
    private ArrayList<Long> selectedIdList = new ArrayList<>();
    private OnProjectItemsClickListener listener;
    private OnProjectItemsSelectListener selectListener;
    private OnItemsUpdatedListener itemsUpdatedListener;
    private int padding;
    private int cardWidth;
    private int cardHeight;
    private RequestManager glide;
    private RequestOptions options;

    public ProjectItemsRecyclerAdapter(Context context, ArrayList<ProjectItem> items,
                                       OnProjectItemsClickListener itemsClickListener,
                                       OnProjectItemsSelectListener itemsSelectListener,
                                       OnItemsUpdatedListener itemsUpdatedListener) {
        projectItems.addAll(items);
        listener = itemsClickListener;
        selectListener = itemsSelectListener;
        this.itemsUpdatedListener = itemsUpdatedListener;
        int margin = context.getResources().getDimensionPixelSize(R.dimen.project_item_screen_recycler_element_margin);
        padding = ViewTools.dpToPixels(context, 2);
        // The context must be an Activity; any other Context fails this cast.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Four cards per row with a 9:16 aspect ratio
        cardWidth = (size.x - margin * 5) / 4;
        // Example: a 1080-pixel-wide screen with an 8-pixel margin gives (1080 - 40) / 4 = 260
        // wide and 16 * 260 / 9 = 462 high, since integer division drops the remainder.
        cardHeight = (16 * cardWidth / 9);
        glide = Glide.with(context);
        // Previews skip both Glide caches and are decoded at card size; the signature starts at
        // version 0.
        options = new RequestOptions()
                .override(cardWidth, cardHeight)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .signature(new MediaStoreSignature("", signatureVersion, 0));
    }

    public ArrayList<ProjectItem> getProjectItems() {
        return projectItems;
    }

    public boolean isLoading() {
        return isItemLoading;
    }

    public void setStoreIsLock(boolean value) {
        // Only import items are redrawn, and only when the value actually changes.
        if (isStoreLock != value) {
            isStoreLock = value;
            if (!projectItems.isEmpty()) {
                for (int i = 0; i < projectItems.size(); i++) {
                    if (projectItems.get(i).isImport()) {
                        notifyItemChanged(i);
                    }
                }
            }
        }
    }

    public int[] getCardSize() {
        // Width first, then height, in pixels.
        return new int[]{cardWidth, cardHeight};
    }

    public boolean wasFirstItemSwapped() {
        return firstItemWasSwapped;
    }

    @Override
    public ProjectItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_element_project_item, parent, false);
        return new ProjectItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProjectItemViewHolder holder, int position) {
        // The second argument flags the last position, which drives isItemLoading in onBind.
        holder.onBind(projectItems.get(position), (projectItems.size() - 1) == position);
    }

    @Override
    public int getItemCount() {
        return projectItems.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Called once for each step of a drag, e.g. 2 to 3 and then 3 to 4; swapFrom keeps 2 while
        // swapTo ends at 4.
        if (swapFrom == -1) swapFrom = fromPosition;
        swapTo = toPosition;

        // Adjacent swaps shift the entries in between by one slot: moving 1 to 3 on [a, b, c, d]
        // gives [a, c, d, b].
        if (fromPosition < toPosition)
            for (int i = fromPosition; i < toPosition; i++)
                Collections.swap(projectItems, i, i + 1);
        else
            for (int i = fromPosition; i > toPosition; i--)
                Collections.swap(projectItems, i, i - 1);

        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemMoved() {
        // Runs when the drag ends. A drag that returned to its start, or no drag at all, skips the
        // save.
        if (swapFrom != -1 && swapTo != -1 && swapFrom != swapTo) {
            // Deselects the dragged item, now at swapTo, while it still carries its old id.
            onItemNotSelected(swapTo);
            // Shift the ids along the moved range so the stored order follows the new positions
            long startId = projectItems.get(swapTo).getId();
            if (swapFrom > swapTo) {
                for (int i = swapTo; i < swapFrom; i++) {
                    projectItems.get(i).setId(projectItems.get(i + 1).getId());
                }
            } else {
                // Example: after dragging 1 to 3 over ids 11, 12, 13, the items hold 12, 13, 11.
                // startId is 11, the loop gives positions 3 and 2 the ids 13 and 12, and position
                // 1 then gets 11, so ids rise with position again.
                for (int i = swapTo; i > swapFrom; i--) {
                    projectItems.get(i).setId(projectItems.get(i - 1).getId());
                }
            }
            // The slot at swapFrom takes the id first read at swapTo, which closes the rotation.
            projectItems.get(swapFrom).setId(startId);
            // Saves only the moved range, both ends included. Success is ignored, and a failure
            // resets firstItemWasSwapped.
            ProjectItemsDao.INSTANCE.updateItems(projectItems.subList(Math.min(swapFrom, swapTo), Math.max(swapFrom, swapTo) + 1)).subscribe(o -> {
            }, throwable -> {
                firstItemWasSwapped = false;
            });
            itemsUpdatedListener.onItemsUpdated();
        }
        // Set even when nothing was saved; the drag state is then reset for the next drag.
        firstItemWasSwapped = swapFrom == 0 || swapTo == 0;
        swapFrom = -1;
        swapTo = -1;
        // Ending a drag in selecting mode drops the whole selection and leaves the mode.
        if (isSelectingMode) {
            clearSelectedList();
        }
    }

    private void onItemNotSelected(int position) {
        long id = projectItems.get(position).getId();
        // id is boxed here, so this removes by value and not by index.
        selectedIdList.remove(id);
        if (selectListener != null) {
            selectListener.onItemSelected(selectedIdList);
        }
        notifyItemChanged(position);
    }

    public void updateDate(ArrayList<ProjectItem> items) {
        // Replaces the whole list and redraws every card.
        projectItems.clear();
        projectItems.addAll(items);
        notifyDataSetChanged();
    }

    public void resetClickedFlag() {
        // Lets the next tap open an item again after the click listener has handled one.
        itemWasNotClicked = true;
    }

    public void addItem(ProjectItem item) {
        this.projectItems.add(item);
        notifyItemInserted(this.projectItems.size() - 1);
    }

    public void addItemsRange(ArrayList<ProjectItem> items) {
        int prevIndex = this.projectItems.size();
        this.projectItems.addAll(items);
        // A full refresh is used instead of a range insert when the list was empty.
        if (prevIndex > 0) {
            notifyItemRangeInserted(prevIndex, items.size());
        } else {
            notifyDataSetChanged();
        }
    }

    public void removeItems(ArrayList<ProjectItem> items) {
        for (ProjectItem item : items) {
            // Matching uses indexOf, so ProjectItem's equals decides; items not in the list are
            // skipped.
            int position = this.projectItems.indexOf(item);
            if (position != -1) {
                this.projectItems.remove(position);
                notifyItemRemoved(position);
                // Each removal changes the signature, so previews loaded afterwards get a new
                // Glide cache key.
                signatureVersion++;
                options = options.signature(new MediaStoreSignature("", signatureVersion, 0));
            }
        }
    }

    public void removeItemById(long itemId) {
        for (int i = 0; i < projectItems.size(); i++) {
            // Removes only the first item with that id.
            if (projectItems.get(i).getId() == itemId) {
                projectItems.remove(i);
                notifyItemRemoved(i);
                signatureVersion++;
                options = options.signature(new MediaStoreSignature("", signatureVersion, 0));
                break;
            }
        }
    }

    public void clearSelectedList() {
        // Leaves selecting mode, reports the empty list and redraws all cards.
        isSelectingMode = false;
        selectedIdList.clear();
        if (selectListener != null) {
            selectListener.onItemSelected(selectedIdList);
        }
        notifyDataSetChanged();
    }

    public void updateItems(ArrayList<ProjectItem> items) {
        for (ProjectItem item : items) {
            // Replaces matching entries in place and ignores items not already present, unlike
            // addNewItem, which appends them.
            int position = projectItems.indexOf(item);
            if (position != -1) {
                projectItems.set(position, item);
                notifyItemChanged(position);
            }
        }
    }

    public void addNewItem(ProjectItem item) {
        int position = projectItems.indexOf(item);
        if (position != -1) {
            projectItems.set(position, item);
            notifyItemChanged(position);
        } else {
            projectItems.add(item);
            notifyItemInserted(projectItems.size() - 1);
        }
    }

    public ProjectItemsType getProjectType() {
        if (getItemCount() > 0) {
            // The first item's type stands for the whole project; an empty list gives NONE.
            return projectItems.get(0).getType();
        }
        return ProjectItemsType.NONE;
    }

    public ArrayList<String> getSelectedItemsPath() {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < projectItems.size(); i++) {
            ProjectItem item = projectItems.get(i);
            // Paths come out in list order, not in selection order.
            if (selectedIdList.contains(item.getId())) {
                paths.add(item.getFilePath());
            }
        }
        return paths;
    }

    public boolean getFirstImageReady() {
        // True when the list is empty or when the first item has a non-empty file path.
        return (getItemCount() <= 0) || (projectItems.get(0).getFilePath() != null && !projectItems.get(0).getFilePath().isEmpty());
    }

    public ProjectItem getLastItem() {
        if (getItemCount() > 0) {
            return projectItems.get(getItemCount() - 1);
        } else {
            return null;
        }
    }

    public int getItemIndexById(Long itemId) {
        int index = -1;
        for (int i = 0; i < projectItems.size(); i++) {
            // itemId is unboxed for this comparison, so it must not be null; the method returns -1
            // when no item matches.
            if (projectItems.get(i).getId() == itemId) {
                index = i;
                break;
            }
        }
        return index;
    }

    public boolean needClearGlideCache() {
        // True once any item has been removed since this adapter was built.
        return signatureVersion > 0;
    }

    public void clear() {
        // Calls clear on each item but keeps the items in the list.
        for (ProjectItem item : projectItems) {
            item.clear();
        }
    }

    public class ProjectItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.projectItemRecyclerElementLayout)
        protected CardView card;
        @BindView(R.id.projectItemRecyclerElementPreview)
        protected ImageView ivPreview;
        @BindView(R.id.projectItemRecyclerElementDate)
        protected TextView tvDate;
        @BindView(R.id.projectItemRecyclerProgress)
        protected FrameLayout flLoad;
        @BindView(R.id.projectItemRecyclerElementPro)
        protected ImageView ivPro;
        @BindView(R.id.projectItemRecyclerSelectedImage)
        protected ImageView ivSelected;
        private RequestListener<Drawable> imageListener;

        ProjectItemViewHolder(View itemView) {
            super(itemView);
            // Card size is fixed once per holder from the values the adapter constructor computed;
            // the card's layout params must be GridLayoutManager ones.
            ButterKnife.bind(this, itemView);
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) card.getLayoutParams();
            layoutParams.width = cardWidth;
            layoutParams.height = cardHeight;
            card.setLayoutParams(layoutParams);
        }

        void onBind(ProjectItem item, boolean isLastItem) {
            // Binding the last item marks loading again. Only the last item's load clears
            // isItemLoading; a failed load of a "tmp" file keeps it.
            flLoad.setVisibility(View.VISIBLE);
            if (isLastItem) isItemLoading = true;

            // A new listener is made for each bind and captures that bind's isLastItem;
            // getImageListener hands it to the Glide request.
            imageListener = new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                            Target<Drawable> target, boolean isFirstResource) {
                    if (model instanceof String) {
                        // Takes the name from the last slash onward, e.g. ".../tmp_3.jpg" gives
                        // "/tmp_3.jpg", and such a name keeps the spinner shown.
                        String fileName = ((String) model).substring(((String) model).lastIndexOf("/"));
                        if (!fileName.contains("tmp")) {
                            flLoad.setVisibility(View.GONE);
                            if (isLastItem) isItemLoading = false;
                        }
                    }
                    // Returning false leaves Glide's normal handling of the target in place.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model,
                                               Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    flLoad.setVisibility(View.GONE);
                    if (isLastItem) isItemLoading = false;
                    return false;
                }
            };

            String filePath = item.getFilePath();
            // With no file on disk, the preview and date are cleared and the spinner stays.
            if (filePath != null && !filePath.isEmpty() && item.getFile() != null && item.getFile().exists()) {
                glide.load(filePath)
                        .apply(options)
                        .listener(getImageListener())
                        .into(ivPreview);
                tvDate.setText(DateAndTimeUtils.getFormattedToMDYDate(item.getCreateAt(), true));
                // A loaded preview hides the pro badge; the else branch leaves the badge as it
                // was.
                ivPro.setVisibility(View.GONE);
            } else {
                glide.clear(ivPreview);
                tvDate.setText("");
            }
            // Selected cards show the check image and a coloured frame, made by padding the
            // preview over a coloured background.
            if (selectedIdList.contains(item.getId())) {
                ivSelected.setVisibility(View.VISIBLE);
                ivPreview.setPadding(padding, padding, padding, padding);
                ivPreview.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.recycler_item_selected_color));
            } else {
                ivSelected.setVisibility(View.GONE);
                ivPreview.setPadding(0, 0, 0, 0);
                ivPreview.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), android.R.color.white));
            }
        }

        @OnClick(R.id.projectItemRecyclerElementLayout)
        protected void itemClicked() {
            // A tap while the flag is down only raises it again, so the next tap can open an item.
            if (itemWasNotClicked) {
                if (isSelectingMode) {
                    itemTapForSelecting();
                } else if (listener != null) {
                    // An item opens only once its preview has finished loading, that is, once the
                    // spinner is hidden.
                    if (flLoad.getVisibility() == View.GONE) {
                        itemWasNotClicked = false;
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onItemClicked(position);
                        } else {
                            // With no adapter position, the flag is raised again so that a later
                            // tap still works.
                            itemWasNotClicked = true;
                        }
                    }
                }
            } else {
                itemWasNotClicked = true;
            }
        }

        protected boolean itemLongClick() {
            // A long press always enters selecting mode and then toggles this item.
            isSelectingMode = true;
            return itemTapForSelecting();
        }

        private boolean itemTapForSelecting() {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                long itemId = projectItems.get(position).getId();
                if (selectedIdList.contains(itemId)) {
                    selectedIdList.remove(itemId);
                } else {
                    selectedIdList.add(itemId);
                }
                // With a payload the same holder is rebound, so a drag that this long press
                // started keeps its card.
                notifyItemChanged(position, itemId);
            }
            // The listener is told even when the position was invalid and nothing changed.
            if (selectListener != null) {
                selectListener.onItemSelected(selectedIdList);
            }
            return true;
        }

        public void setImageAlpha(float value) {
            // Sets only the preview's alpha, not the card's.
            ivPreview.setAlpha(value);
        }

        RequestListener<Drawable> getImageListener() {
            return imageListener;
        }
    }

    public interface OnProjectItemsClickListener {
        /**
         * Receives the adapter position of the tapped item.
         */
        void onItemClicked(int position);
    }

    public interface OnProjectItemsSelectListener {
        /**
         * Receives the adapter's own selection list, not a copy.
         */
        void onItemSelected(ArrayList<Long> selectedList);
    }

    public interface OnItemsUpdatedListener {
        void onItemsUpdated();
    }
}
