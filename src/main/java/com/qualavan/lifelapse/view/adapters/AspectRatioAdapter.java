/*
 * Shows a list of aspect-ratio choices and tracks one selected item by id. Each choice is drawn as
 * a preview box scaled to its ratio, with a label. setData replaces the list and picks the
 * starting selection. A tap calls selectItem, which emits the new id on a PublishProcessor and
 * then informs the Listener. Each holder listens to that processor only while attached and
 * restyles itself on every emission.
 */
package com.qualavan.lifelapse.view.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qualavan.lifelapse.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.processors.PublishProcessor;

import java.util.ArrayList;
import java.util.List;

public class AspectRatioAdapter extends RecyclerView.Adapter<AspectRatioAdapter.ViewHolder> {
    /**
     * Ids serve both as stable ids and as the selection key. getId must not return null, since
     * getItemId unboxes it, and items sharing an id are all highlighted together.
     */
    public interface Item {
        int getAspectRatioX();
        int getAspectRatioY();
        String getName();
        Long getId();
    }

    private final ArrayList<Item> data = new ArrayList<>();
    private Context context;
    private Listener listener;
    /**
     * Id of the highlighted item. It is null until setData or selectItem runs, and -1 after
     * setData with an empty list.
     */
    private Long selectedItemId;
    /**
     * Broadcasts each selection change to every attached holder so it can restyle without a
     * rebind.
     */
    private PublishProcessor<Long> changeSelectItemPublish = PublishProcessor.create();

    public interface Listener {
        void changeSelectedItem(Long item);
    }

    public AspectRatioAdapter(Context context) {
        this.context = context;
        setHasStableIds(true);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * selectedIndex must be a valid index into items whenever items is non-empty, or get throws. A
     * null list counts as empty. The new selection is stored without emitting or calling the
     * listener.
     */
    public void setData(List<Item> items, int selectedIndex) {
        if (items == null) {
            items = new ArrayList<>();
        }
        data.clear();
        data.addAll(items);
        if (data.isEmpty()) {
            selectedItemId = -1L;
        } else {
            selectedItemId = data.get(selectedIndex).getId();
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Item item = getItem(position);
        selectViewHolder(holder, selectedItemId.equals(item.getId()));
        holder.name.setText(item.getName());
        holder.setAspectRatio(item.getAspectRatioX(), item.getAspectRatioY());
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)holder.itemView.getLayoutParams();
        // The first row gets 13dp on the left, the last row 5dp left and 13dp right, and the
        // others 5dp left. With a single row only the first case applies, so it has no right
        // margin. At density 2.0, 13dp becomes 26px.
        if (position == 0)
        {
            layoutParams.leftMargin = (int) (13 * context.getResources().getDisplayMetrics().density);
            layoutParams.rightMargin = 0;
        }
        else if (position == data.size() - 1)
        {
            layoutParams.leftMargin = (int)(5 * context.getResources().getDisplayMetrics().density);
            layoutParams.rightMargin = (int) (13 * context.getResources().getDisplayMetrics().density);
        }
        else
        {
            layoutParams.leftMargin = (int) (5 * context.getResources().getDisplayMetrics().density);
            layoutParams.rightMargin = 0;
        }
        holder.itemView.setLayoutParams(layoutParams);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.subscribeSelection();
        // Detached holders are unsubscribed and miss emissions, so the current selection is
        // re-applied on attach.
        selectViewHolder(holder, selectedItemId != null && selectedItemId == holder.getItemId());
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.unsubscribeSelection();
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    private Item getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void selectItem(long itemId) {
        // Only a real change emits; reselecting the current id does nothing. Holders restyle
        // through the processor before the listener is called.
        if (selectedItemId == null || selectedItemId != itemId) {
            selectedItemId = itemId;
            changeSelectItemPublish.onNext(itemId);
            if (listener != null) listener.changeSelectedItem(itemId);
        }
    }

    private void selectViewHolder(@NonNull ViewHolder holder, boolean selected) {
        if (selected) {
            holder.name.setTextColor(Color.BLACK);
            holder.preview.setImageDrawable(context.getResources().getDrawable(R.drawable.aspect_icon_selected));
        } else {
            holder.name.setTextColor(context.getResources().getColor(R.color.recycler_element_aspect_color));
            holder.preview.setImageDrawable(context.getResources().getDrawable(R.drawable.aspect_icon));
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(com.lifelapse.R.id.name)
        TextView name;
        @BindView(com.lifelapse.R.id.preview)
        AppCompatImageView preview;
        @BindView(R.id.preview_container)
        FrameLayout previewContainer;
        private Disposable selectionSubscription;



        ViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(R.layout.recycler_element_aspect_ratio, parent, false));
            ButterKnife.bind(this, itemView);

            // getItemId is this holder's stable item id, which selectItem then broadcasts.
            itemView.setOnClickListener(view -> selectItem(getItemId()));
        }

        // Each attached holder restyles itself on any selection change. Old and new selections
        // therefore update without a notify call.
        void subscribeSelection() {
            // Subscribes only when no live subscription exists, so repeated attaches do not stack
            // subscriptions; a disposed one is replaced.
            if (selectionSubscription == null || selectionSubscription.isDisposed()) {
                selectionSubscription = changeSelectItemPublish.subscribe(newSelectedId -> {
                    selectViewHolder(this, getItemId() == newSelectedId);
                });
            }
        }

        void unsubscribeSelection() {
            if (selectionSubscription != null) {
                selectionSubscription.dispose();
            }
        }

        public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
            // The box is 65% of the container's layout height and square by default. Example: a
            // container of 200 gives 130x130. 16:9 keeps width 130 and sets height to 130/16*9,
            // truncated to 73. 9:16 gives width 73 and height 130.
            int height = (int)(previewContainer.getLayoutParams().height / 100.0f * 65);
            int width = (int)height;
            // Both zero is treated as 3:4, so a 130 box becomes 97 wide and 130 high.
            if (aspectRatioX == 0 && aspectRatioY == 0) {
                aspectRatioX = 3;
                aspectRatioY = 4;
            }
            if (aspectRatioY > aspectRatioX) {
                width = (int)(((float)width / (float)aspectRatioY) * (float)aspectRatioX);
            }
            else if (aspectRatioX > aspectRatioY) {
                height = (int)(((float)width / (float)aspectRatioX) * (float)aspectRatioY);
            }

            ViewGroup.LayoutParams layoutParams = preview.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            preview.setLayoutParams(layoutParams);
        }
    }
}
