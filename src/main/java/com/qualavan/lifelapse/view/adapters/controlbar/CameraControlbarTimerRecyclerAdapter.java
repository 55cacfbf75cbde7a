/*
 * Lists timer choices as text rows for either a photo or a video session and reports selections to
 * an OnCameraControlbarClickListener. It keeps one list and one current value per session type,
 * and isPhotoSession decides which pair every count, bind, lookup and click uses. Taps report with
 * a second argument of true, while the calls made from setSessionType and setTimeLapseTimer pass
 * false.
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
import com.qualavan.lifelapse.model.entities.TimerType;
import com.qualavan.lifelapse.view.widgets.controlbar.interfaces.OnCameraControlbarClickListener;

import java.util.ArrayList;
import java.util.Arrays;

public class CameraControlbarTimerRecyclerAdapter extends RecyclerView.Adapter<CameraControlbarTimerRecyclerAdapter.TextViewHolder> {

    /**
     * Built once at construction, one list per session type; row positions index into the list of
     * the current type.
     */
    private ArrayList<TimerType> videoTimers = new ArrayList<>(Arrays.asList(TimerType.getVideoTimerType()));
    private ArrayList<TimerType> photoTimers = new ArrayList<>(Arrays.asList(TimerType.getPhotoTimerType()));

    private boolean isPhotoSession;
    private TimerType timerPhotoValue;
    private TimerType timerVideoValue;

    private boolean itemWasNotClicked = true;
    private OnCameraControlbarClickListener listener;

    public CameraControlbarTimerRecyclerAdapter(boolean isPhotoSession, TimerType timerPhotoValue, TimerType timerVideoValue, OnCameraControlbarClickListener listener) {
        this.isPhotoSession = isPhotoSession;
        this.timerPhotoValue = timerPhotoValue;
        this.timerVideoValue = timerVideoValue;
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
        holder.onBind(getTimer(position));
    }

    @Override
    public int getItemCount() {
        return isPhotoSession ? photoTimers.size() : videoTimers.size();
    }

    /**
     * Rows are refreshed first, then the value kept for the new session type is reported.
     * Switching back therefore restores that type's earlier choice.
     */
    public void setSessionType(boolean isPhotoSession) {
        this.isPhotoSession = isPhotoSession;
        notifyDataSetChanged();
        if (listener != null) {
            listener.onTimerValueSelected(getSelectedTimer(), false);
        }
    }

    public void setTimeLapseTimer() {
        // Only a photo session whose timer is OFF changes, and it changes to SECOND_1. The
        // listener is called without a null check here, so it must be set. Rows are not refreshed.
        if (isPhotoSession && timerPhotoValue == TimerType.OFF) {
            timerPhotoValue = TimerType.SECOND_1;
            listener.onTimerValueSelected(timerPhotoValue, false);
        }
    }

    private TimerType getTimer(int position) {
        return isPhotoSession ? photoTimers.get(position) : videoTimers.get(position);
    }

    private TimerType getSelectedTimer() {
        return isPhotoSession ? timerPhotoValue : timerVideoValue;
    }

    public int getSelectedPosition() {
        // Returns -1 when the current value is not in that session's list.
        return isPhotoSession ? photoTimers.indexOf(timerPhotoValue) : videoTimers.indexOf(timerVideoValue);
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
            int position = getAdapterPosition();
            // A row that is being removed or not yet laid out has no adapter position, so its
            // click is dropped.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The flag is cleared while the listener runs, so a click raised from inside the
            // callback is ignored. Rows are not re-bound here, so the highlight follows the new
            // value only on the next bind.
            if (listener != null && itemWasNotClicked) {
                itemWasNotClicked = false;
                if (isPhotoSession) {
                    timerPhotoValue = photoTimers.get(position);
                    listener.onTimerValueSelected(timerPhotoValue, true);
                } else {
                    timerVideoValue = videoTimers.get(position);
                    listener.onTimerValueSelected(timerVideoValue, true);
                }
                itemWasNotClicked = true;
            }
        }

        private void onBind(TimerType type) {
            tvText.setText(type.name);

            // Compared by identity with the value for the current session type only.
            boolean isSelected = type == getSelectedTimer();
            if (isSelected) {
                tvText.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.recycler_item_selected_color));
            } else {
                tvText.setTextColor(Color.WHITE);
            }
        }
    }
}
