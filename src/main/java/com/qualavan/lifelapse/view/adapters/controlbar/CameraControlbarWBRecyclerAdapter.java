/*
 * Lists white balance modes as icon rows, tinting the selected one, and reports taps to an
 * OnCameraControlbarClickListener. wbMode holds the current mode, set in the constructor and
 * replaced by wbModeClicked, and both onBind and getSelectedPosition compare against it. A tap
 * passes from itemClicked, which drops clicks on rows without an adapter position, to
 * wbModeClicked.
 */
package com.qualavan.lifelapse.view.adapters.controlbar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.otaliastudios.cameraview.WhiteBalance;
import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.view.widgets.controlbar.interfaces.OnCameraControlbarClickListener;

import java.util.ArrayList;
import java.util.Arrays;

public class CameraControlbarWBRecyclerAdapter extends RecyclerView.Adapter<CameraControlbarWBRecyclerAdapter.ImageViewHolder>{
    /**
     * Built once from WhiteBalance.getList(); row positions are indexes into it.
     */
    private final ArrayList<WhiteBalance> wbList = new ArrayList<>(Arrays.asList(WhiteBalance.getList()));

    private WhiteBalance wbMode;
    private OnCameraControlbarClickListener listener;

    private boolean itemWasNotClicked = true;

    public CameraControlbarWBRecyclerAdapter(WhiteBalance wb, OnCameraControlbarClickListener listener) {
        this.wbMode = wb;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new ImageViewHolder(layoutInflater.inflate(R.layout.recycler_view_camera_icon, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        holder.onBind(wbList.get(position));
    }

    public int getSelectedPosition() {
        // Returns -1 when wbMode is not in the list.
        return wbList.indexOf(wbMode);
    }

    @Override
    public int getItemCount() {
        return wbList.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.recycler_view_camera_icon)
        protected ImageView ivImage;

        ImageViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.recycler_view_camera_icon)
        protected void itemClicked() {
            // A row that is being removed or not yet laid out has no adapter position, so its
            // click is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            wbModeClicked(getAdapterPosition());
        }

        private void onBind(WhiteBalance wb) {
            int tempRes;
            // Modes without an icon here keep the image the view already shows; only the tint is
            // updated for them.
            if (wb == WhiteBalance.AUTO)
                tempRes = R.drawable.ic_wb_auto;
            else if (wb == WhiteBalance.DAYLIGHT)
                tempRes = R.drawable.ic_wb_daylight;
            else if (wb == WhiteBalance.CLOUDY)
                tempRes = R.drawable.ic_wb_cloudy;
            else if (wb == WhiteBalance.INCANDESCENT)
                tempRes = R.drawable.ic_wb_incandescent;
            else if (wb == WhiteBalance.FLUORESCENT)
                tempRes = R.drawable.ic_wb_fluorescent;
            else
                tempRes = -1;

            // The selected mode is tinted with the selection colour and the others have their
            // filter cleared. Clearing matters because row views are reused for other modes.
            boolean isSelected = CameraControlbarWBRecyclerAdapter.this.wbMode == wb;
            if (isSelected) {
                ivImage.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.recycler_item_selected_color));
            } else {
                ivImage.clearColorFilter();
            }

            if (tempRes != -1) {
                ivImage.setImageResource(tempRes);
            }
        }
    }

    private void wbModeClicked(int position) {
        if (listener != null && itemWasNotClicked) {
            // The flag blocks clicks raised from inside onWbValueSelected. Rows are not re-bound
            // here, so the tint moves only on the next bind.
            itemWasNotClicked = false;
            wbMode = wbList.get(position);
            listener.onWbValueSelected(wbMode);
            itemWasNotClicked = true;
        }
    }
}
