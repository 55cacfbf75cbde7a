/*
 * Lists exposure compensation values as text rows and reports the tapped one to an
 * OnCameraControlbarClickListener. updateExpBounds fills expValues in steps of 0.5 between two
 * bounds and refreshes the list; until it runs the list is empty. expValue holds the current
 * choice, set at construction and on each click, and both onBind and getSelectedPosition compare
 * rows against it.
 */
package com.qualavan.lifelapse.view.adapters.controlbar;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.view.widgets.controlbar.interfaces.OnCameraControlbarClickListener;

import java.util.ArrayList;
import java.util.Locale;

public class CameraControlbarEXPRecyclerAdapter extends RecyclerView.Adapter<CameraControlbarEXPRecyclerAdapter.TextViewHolder> {

    private ArrayList<Float> expValues = new ArrayList<>();
    private float expValue;
    private OnCameraControlbarClickListener listener;

    /**
     * Cleared while the listener runs, so a click raised from inside onExpValueSelected is ignored
     * instead of nesting.
     */
    private boolean itemWasNotClicked = true;

    public CameraControlbarEXPRecyclerAdapter(float expValue, OnCameraControlbarClickListener listener) {
        this.expValue = expValue;
        this.listener = listener;
    }

    @NonNull
    @Override
    public TextViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new TextViewHolder(layoutInflater.inflate(R.layout.recycler_view_camera_text, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TextViewHolder holder, int position) {
        holder.onBind(position);
    }

    @Override
    public int getItemCount() {
        return expValues.size();
    }

    public void updateExpBounds(float min, float max) {
        expValues.clear();

        float step = 0.5F;
        // Both ends are included: min -2 and max 2 give (4 / 0.5) + 1 = 9 values, -2.0 up to 2.0,
        // and min equal to max gives one value. The cast truncates, so a range that is not a
        // multiple of 0.5 stops below max.
        int count = (int) ((max - min) / step) + 1;
        for (int i = 0; i < count; i++) {
            float next = min + step * i;
            expValues.add(next);
        }
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        // Returns -1 when expValue is not among the listed values, for instance before
        // updateExpBounds has run.
        return expValues.indexOf(expValue);
    }

    public class TextViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.recyclerViewCameraText)
        protected TextView tvText;

        TextViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.recyclerViewCameraText)
        protected void itemClicked() {
            // A row that is being removed or not yet laid out has no adapter position, so its
            // click is dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            if (listener != null && itemWasNotClicked) {
                itemWasNotClicked = false;
                // Rows are not re-bound here, so the highlight colour follows the new value only
                // when rows are next bound.
                expValue = expValues.get(getAdapterPosition());
                listener.onExpValueSelected(expValue);
                itemWasNotClicked = true;
            }
        }

        private void onBind(int position) {
            Float value = expValues.get(position);
            // Zero shows the auto label; other values get a sign and one decimal, so 1.5 shows as
            // +1.5, with the default locale's decimal mark.
            String text = value == 0
                    ? itemView.getContext().getString(R.string.camera_screen_exp_auto_text)
                    : String.format(Locale.getDefault(), "%+.1f", value);
            tvText.setText(text);

            boolean isSelected = value == CameraControlbarEXPRecyclerAdapter.this.expValue;
            if (isSelected) {
                tvText.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.recycler_item_selected_color));
            } else {
                tvText.setTextColor(Color.WHITE);
            }
        }
    }
}
