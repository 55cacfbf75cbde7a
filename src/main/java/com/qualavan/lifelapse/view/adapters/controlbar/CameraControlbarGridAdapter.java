/*
 * Shows grid overlay choices as icon rows, each with a dot marking the selected one, and reports
 * taps to an OnCameraControlbarClickListener. One adapter serves two lists, GridType and
 * GridCustomType, and isCustomType picks which one supplies the row count, the bind path and the
 * click handling. A tap goes from itemClicked to gridModeClicked, which toggles the choice, tells
 * the listener and redraws all rows. setSelectedGrid writes the same fields that clicks change.
 */
package com.qualavan.lifelapse.view.adapters.controlbar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.model.entities.GridCustomType;
import com.qualavan.lifelapse.model.entities.GridType;
import com.qualavan.lifelapse.view.widgets.controlbar.interfaces.OnCameraControlbarClickListener;

public class CameraControlbarGridAdapter extends RecyclerView.Adapter<CameraControlbarGridAdapter.ImageViewHolder> {

    /**
     * Both list sizes are read once, when the adapter is built.
     */
    private int gridTypeListSize = GridType.getGridList().length;
    private int customGridTypeListSize = GridCustomType.getGridList().length;

    private GridType gridType;
    private GridCustomType gridCustomType;
    private boolean itemWasNotClicked = true;
    private boolean isCustomType = false;

    private OnCameraControlbarClickListener listener;

    public CameraControlbarGridAdapter(OnCameraControlbarClickListener listener) {
        this.listener = listener;
    }

    public void setGridListType(boolean isCustomType) {
        // An unchanged flag returns early, avoiding a full refresh.
        if (this.isCustomType == isCustomType) return;
        this.isCustomType = isCustomType;
        notifyDataSetChanged();
    }

    public void setSelectedGrid(GridType type) {
        // Neither setter refreshes rows; the caller must redraw for the dot to move.
        this.gridType = type;
    }

    public void setSelectedGrid(GridCustomType type) {
        this.gridCustomType = type;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new ImageViewHolder(layoutInflater.inflate(R.layout.recycler_view_camera_icon_with_dot, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        if (!isCustomType)
            holder.onBind(position);
        else
            holder.onBindCustom(position);
    }

    @Override
    public int getItemCount() {
        // The row count follows whichever list isCustomType selects, so toggling it changes the
        // number of rows.
        return !isCustomType ? gridTypeListSize : customGridTypeListSize;
    }

    public int getSelectedPosition() {
        // The selection for the current list must be set first, or this throws
        // NullPointerException. With the grid off the list starts at its first item.
        return Math.max(0, isCustomType ? gridCustomType.position : gridType.position);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.recycler_view_camera_dot)
        protected ImageView ivDot;

        @BindView(R.id.recycler_view_camera_icon)
        protected ImageView ivImage;

        ImageViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.recycler_view_camera_icon)
        protected void itemClicked() {
            // A row that is being removed or not yet laid out has no adapter position, so its
            // click is dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            gridModeClicked(getAdapterPosition());
        }

        private void onBind(final int position) {
            int imageRes;

            // Positions other than SMALL and NORMAL keep the image the view already shows; only
            // the dot is updated for them.
            if (position == GridType.SMALL.position)
                imageRes = R.drawable.ic_grid_small;
            else if (position == GridType.NORMAL.position)
                imageRes = R.drawable.ic_grid_normal;
            else
                imageRes = -1;

            boolean isSelected = GridType.getGridTypeByPosition(position) == CameraControlbarGridAdapter.this.gridType;
            ivDot.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);

            if (imageRes != -1) {
                ivImage.setImageResource(imageRes);
            }
        }

        private void onBindCustom(final int position) {

            int imageRes;
            // As in onBind: positions other than CUSTOM and CUSTOM_POINTER keep the current image,
            // and the dot follows gridCustomType.
            if (position == GridCustomType.CUSTOM.position)
                imageRes = R.drawable.ic_grid_custom;
            else if (position == GridCustomType.CUSTOM_POINTER.position)
                imageRes = R.drawable.ic_grid_custom_pointer;
            else
                imageRes = -1;

            boolean isSelected = GridCustomType.getGridTypeByPosition(position) == CameraControlbarGridAdapter.this.gridCustomType;
            ivDot.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);

            if (imageRes != -1) {
                ivImage.setImageResource(imageRes);
            }
        }
    }

    private void gridModeClicked(int position) {
        // itemWasNotClicked is cleared for the duration, so a click raised from inside the
        // listener callbacks is ignored.
        if (listener != null && itemWasNotClicked) {
            itemWasNotClicked = false;
            if (!isCustomType) {
                GridType newType = GridType.getGridTypeByPosition(position);
                // Tapping the selected item turns the grid off. With gridType SMALL, a tap on
                // SMALL gives OFF while a tap on NORMAL gives NORMAL. The listener receives the
                // resulting value in both cases.
                if (gridType != newType) {
                    gridType = newType;
                } else {
                    gridType = GridType.OFF;
                }
                listener.onGridSelected(gridType);
            } else {
                GridCustomType customType = GridCustomType.getGridTypeByPosition(position);
                if (gridCustomType != customType) {
                    gridCustomType = customType;
                } else {
                    // Same toggle for the custom list: tapping the selected custom type gives
                    // CUSTOM_OFF.
                    gridCustomType = GridCustomType.CUSTOM_OFF;
                }
                listener.onGridCustomSelected(gridCustomType);
            }
            // A full refresh moves the dot from the old row to the new one.
            notifyDataSetChanged();
            itemWasNotClicked = true;
        }
    }
}
