/*
 * Drives the camera control bar menu as a RecyclerView list. Each position is matched against
 * MenuType ids to pick one of five row layouts and holders, and every holder's onBind reads shared
 * adapter state to draw its row. That state covers white balance and exposure modes and locks,
 * time-lapse status, timer value, grid and visibility flags, and popup visibility. Public setters
 * update this state and call notifyItemChanged for the affected position so that row is rebound.
 * Row clicks pass through menuItemClicked, which lets one click through until resetClickedFlag is
 * called and forwards the action to OnCameraControlbarClickListener; popup clicks go straight to
 * the listener. A VideoTimer is attached to the timer row's text while no progress is shown, and
 * it is cleared when the adapter leaves its RecyclerView.
 */
package com.qualavan.lifelapse.view.adapters.controlbar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.otaliastudios.cameraview.WhiteBalance;
import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.model.entities.MenuType;
import com.qualavan.lifelapse.model.entities.TimerType;
import com.qualavan.lifelapse.tools.view_tools.VideoTimer;
import com.qualavan.lifelapse.view.custom.VerticalTextView;
import com.qualavan.lifelapse.view.widgets.controlbar.interfaces.OnCameraControlbarClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class CameraControlbarMenuRecyclerAdapter extends
        RecyclerView.Adapter<CameraControlbarMenuRecyclerAdapter.BaseMenuViewHolder> implements
        VideoTimer.OnVideoTimerFinishListener {

    /**
     * These are the time-lapse states held in timeLapseStatus. DISABLE is stored when the
     * constructor or changeTimeLapseStatus is told time-lapse is unsupported; the LOOP row is then
     * drawn with the disabled tint and ignores taps.
     */
    private final int TIME_LAPSE_ON = 0;
    private final int TIME_LAPSE_OFF = 1;
    private final int TIME_LAPSE_DISABLE = 2;

    /**
     * These view types are returned by getItemViewType and switched on in onCreateViewHolder; each
     * one maps to one layout and one holder class.
     */
    private final int ICON_TYPE = 0;
    private final int TEXT_TWO_LINE_TYPE = 1;
    private final int ICON_WITH_TEXT_AND_PROGRESS_TYPE = 2;
    private final int ICON_WITH_DOT_TYPE = 3;
    private final int ICON_WITH_POPUP = 4;

    // Values
    private VideoTimer videoTimer = null;
    /**
     * Click gate. menuItemClicked sets it to false on an accepted click and blocks later clicks
     * until resetClickedFlag, or a branch that does nothing, sets it back to true.
     */
    private boolean itemWasNotClicked = true;
    /**
     * Set from outside through setUiNotLocked. While it is false, menuItemClicked ignores every
     * row click.
     */
    private boolean isUiNotLocked = true;
    /**
     * True while the timer row shows its progress bar instead of text. It also stops
     * onViewAttachedToWindow from attaching the VideoTimer.
     */
    private boolean showProgress = false;
    /**
     * When lock is unsupported, the WB and EXP rows switch from icon-with-popup to two-line text
     * rows. These flags therefore change the view type as well as the drawing.
     */
    private boolean isWbLockSupported = true;
    private boolean isWbLock = false;
    private boolean isExpLockSupported = true;
    private boolean isExpLock = false;
    private boolean isGridSelected = false;
    private boolean isCustomGridSelected = false;
    private boolean isVisibilityDisabled = false;
    private boolean isVisibilitySelected = true;
    /**
     * A copy of MenuType.getMenuList(). Only its size is used, as the item count; rows are
     * identified by comparing positions with MenuType ids.
     */
    private ArrayList<MenuType> menuList = new ArrayList<MenuType>(Arrays.asList(MenuType
            .getMenuList()));
    /**
     * Shared by every holder. When it is true, each row shows its popup text and close button; it
     * changes only through changeAdapterPopUpVisibility.
     */
    private boolean popUpIsVisible = false;
    private int goodWidth = 0;


    private float expValue;
    private WhiteBalance wbMode;
    /**
     * Holds one of the TIME_LAPSE_* constants rather than a boolean, so the disabled case can be
     * drawn separately from off.
     */
    private int timeLapseStatus;
    private TimerType timerValue;
    private OnCameraControlbarClickListener listener;


    /**
     * Constructor
     * Init parameter value
     *
     * @param expValue         Current exposure value (0.0 - Auto)
     * @param wbMode           Current wb mode
     * @param timeLapseSupport True if format supported timelapse, false is not
     * @param timeLapseStatus  True - timelapse now is on, otherwise it`s false
     * @param timerValue       Current Timer Value
     * @param listener         Controlbar click listener
     */
    public CameraControlbarMenuRecyclerAdapter(float expValue, WhiteBalance wbMode,
                                               boolean timeLapseSupport, boolean timeLapseStatus,
                                               TimerType timerValue,
                                               OnCameraControlbarClickListener listener) {
        this.expValue = expValue;
        this.wbMode = wbMode;
        // Example: timeLapseSupport true with timeLapseStatus false gives TIME_LAPSE_OFF. With
        // timeLapseSupport false the status argument is ignored and TIME_LAPSE_DISABLE is stored.
        if (timeLapseSupport) {
            this.timeLapseStatus = !timeLapseStatus ? TIME_LAPSE_OFF : TIME_LAPSE_ON;
        } else {
            this.timeLapseStatus = TIME_LAPSE_DISABLE;
        }
        this.timerValue = timerValue;
        this.listener = listener;
    }

    @Override
    public BaseMenuViewHolder onCreateViewHolder(ViewGroup parent,
                                                 int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Each view type inflates its own layout without attaching it to parent, because
        // RecyclerView attaches rows itself. An unknown type falls back to the plain icon row.
        switch (viewType) {
            case ICON_TYPE: {
                View contractView = inflater.inflate(
                        R.layout.recycler_view_camera_icon, parent, false);
                return new ImageViewHolder(contractView);
            }
            case TEXT_TWO_LINE_TYPE: {
                View contractView = inflater.inflate(
                        R.layout.recycler_view_camera_text_two_line, parent, false);
                return new TwoLineTextViewHolder(contractView);
            }
            case ICON_WITH_TEXT_AND_PROGRESS_TYPE: {
                View contractView = inflater.inflate(
                        R.layout.recycler_view_camera_timer, parent, false);
                return new TimerViewHolder(contractView);
            }
            case ICON_WITH_DOT_TYPE: {
                View contractView = inflater.inflate(
                        R.layout.recycler_view_camera_icon_with_dot_and_popup, parent, false);
                return new ImageWithDotViewHolder(contractView);
            }
            case ICON_WITH_POPUP: {
                View contractView = inflater.inflate(
                        R.layout.recycler_view_camera_icon_with_popup, parent, false);
                return new PopUpViewHolder(contractView);
            }
            default:
                View contractView = inflater.inflate(
                        R.layout.recycler_view_camera_icon, parent, false);
                return new ImageViewHolder(contractView);
        }
    }

    @Override
    public void onBindViewHolder(BaseMenuViewHolder holder, int position) {
        // Binding is delegated to the holder, whose onBind reads the adapter's current fields, so
        // notifyItemChanged is enough to redraw a row after a setter changes its state.
        holder.onBind(position);
    }

    @Override
    public void onViewAttachedToWindow(BaseMenuViewHolder holder) {
        // The timer text is driven by VideoTimer only while a timer exists and progress is hidden.
        // The cast holds because the TIMER position always gets ICON_WITH_TEXT_AND_PROGRESS_TYPE
        // and therefore a TimerViewHolder.
        if (videoTimer != null && holder.getAdapterPosition() == MenuType.TIMER.id
                && !showProgress) {
            videoTimer.attachViewToTimer(((TimerViewHolder) holder).tvText, timerValue, holder.hashCode()
                    , this);
        }
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(BaseMenuViewHolder holder) {
        // Every holder that detaches, not only the timer row, is passed to detachViewFromTimer
        // while a timer exists.
        if (videoTimer != null) {
            videoTimer.detachViewFromTimer(holder);
        }
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public int getItemCount() {
        return menuList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with isWbLockSupported false, the WB position returns TEXT_TWO_LINE_TYPE and
        // shows the mode as text. With it true, the same position returns ICON_WITH_POPUP with a
        // lock icon. Positions not matched here get ICON_TYPE.
        if (position == MenuType.WB.id) {
            if (!isWbLockSupported) {
                return TEXT_TWO_LINE_TYPE;
            }
            return ICON_WITH_POPUP;
        } else if (position == MenuType.EXP.id) {
            if (!isExpLockSupported) {
                return TEXT_TWO_LINE_TYPE;
            }
            return ICON_WITH_POPUP;
        } else if (position == MenuType.LOOP.id) {
            return ICON_WITH_POPUP;
        } else if (position == MenuType.TIMER.id) {
            return ICON_WITH_TEXT_AND_PROGRESS_TYPE;
        } else if (position == MenuType.GRID.id) {
            return ICON_WITH_DOT_TYPE;
        } else if (position == MenuType.GRID_CUSTOM.id) {
            return ICON_WITH_DOT_TYPE;
        } else if (position == MenuType.VISIBILITY.id) {
            return ICON_WITH_DOT_TYPE;
        } else {
            return ICON_TYPE;
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // The timer is cleared before the superclass call. setShowProgress(false) is the only
        // place a new timer is created, so none exists again until that is called.
        clearTimer();
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Must be called after a menu click has been handled; otherwise menuItemClicked keeps ignoring
     * every row.
     */
    public void resetClickedFlag(){
        itemWasNotClicked = true;
    }

    public void setUiNotLocked(boolean uiNotLocked) {
        isUiNotLocked = uiNotLocked;
    }

    /**
     * Changing support can change the WB row's view type, and notifyItemChanged lets RecyclerView
     * rebind that position with a holder of the matching type.
     */
    public void setWbLockSupported(boolean supported, boolean isLock) {
        isWbLockSupported = supported;
        isWbLock = isLock;
        notifyItemChanged(MenuType.WB.id);
    }

    public void setWbMode(WhiteBalance whiteBalance) {
        wbMode = whiteBalance;
        notifyItemChanged(MenuType.WB.id);
    }

    public void setExpLockSupported(boolean supported, boolean isLock) {
        isExpLockSupported = supported;
        isExpLock = isLock;
        notifyItemChanged(MenuType.EXP.id);
    }

    public void setExpMode(float expValue) {
        this.expValue = expValue;
        notifyItemChanged(MenuType.EXP.id);
    }

    public void setTimerValue(TimerType timerValue) {
        // A null value is stored as TimerType.OFF. Turning the timer off while time-lapse is on
        // also switches time-lapse off and reports false through listener.onTimeLapseSet.
        this.timerValue = timerValue == null ? TimerType.OFF : timerValue;
        if (timerValue == TimerType.OFF && timeLapseStatus == TIME_LAPSE_ON) {
            timeLapseStatus = TIME_LAPSE_OFF;
            listener.onTimeLapseSet(false);
        }
        notifyItemChanged(MenuType.TIMER.id);
    }

    public void changeTimeLapseStatus(boolean support, boolean status) {
        if (support) {
            this.timeLapseStatus = !status ? TIME_LAPSE_OFF : TIME_LAPSE_ON;
        } else {
            this.timeLapseStatus = TIME_LAPSE_DISABLE;
        }
        // The listener receives true only when time-lapse is supported and status is true. An
        // unsupported format always reports false, whatever status says.
        if (listener != null) {
            listener.onTimeLapseSet(support
                                            && status);
        }
        notifyItemChanged(MenuType.LOOP.id);
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        // Leaving progress mode replaces any existing VideoTimer with a fresh one, which
        // onViewAttachedToWindow can attach when the timer row next attaches. Entering progress
        // mode leaves the current timer in place.
        if (!showProgress) {
            clearTimer();
            videoTimer = new VideoTimer();
        }
        notifyItemChanged(MenuType.TIMER.id);
    }

    private void clearTimer() {
        if (videoTimer != null) {
            videoTimer.clear();
            videoTimer = null;
        }
    }

    public void setSelectedGrid(boolean gridSelected) {
        // Notifies only when the value actually changes, so repeated calls with the same flag
        // cause no rebind.
        if (isGridSelected != gridSelected) {
            isGridSelected = gridSelected;
            notifyItemChanged(MenuType.GRID.id);
        }
    }

    public void setSelectedCustomGrid(boolean gridSelected) {
        if (isCustomGridSelected != gridSelected) {
            isCustomGridSelected = gridSelected;
            notifyItemChanged(MenuType.GRID_CUSTOM.id);
        }
    }

    public void setVisibilityDisabled(boolean visibilityDisabled) {
        isVisibilityDisabled = visibilityDisabled;
        notifyItemChanged(MenuType.VISIBILITY.id);
    }

    /**
     * Unlike the other setters, this stores the flag without notifyItemChanged, so the dot changes
     * only when the VISIBILITY row is next rebound.
     */
    public void setVisibilitySelected(boolean visibilitySelected) {
        isVisibilitySelected = visibilitySelected;
    }

    /**
     * VideoTimer callback. It drops the reference so the attach and detach hooks stop using the
     * finished timer until setShowProgress(false) creates a new one.
     */
    @Override
    public void onFinish() {
        videoTimer = null;
    }

    private void menuItemClicked(int position) {
        // A click passes only while itemWasNotClicked is true, the listener exists and the UI is
        // unlocked. The flag is then cleared until resetClickedFlag is called, except in branches
        // that act on nothing (an unknown position, or disabled time-lapse or visibility), which
        // restore it at once. Example: tapping GRID calls onGridClicked, and a second tap before
        // resetClickedFlag is ignored.
        if (listener != null && itemWasNotClicked && isUiNotLocked) {
            itemWasNotClicked = false;
            if (position == MenuType.WB.id) {
                onWbItemClicked();
            } else if (position == MenuType.EXP.id) {
                onExpItemClicked();
            } else if (position == MenuType.TIMER.id) {
                listener.onTimerClicked();
            } else if (position == MenuType.LOOP.id) {
                onTimeLapseClicked();
            } else if (position == MenuType.GRID.id) {
                listener.onGridClicked();
            } else if (position == MenuType.GRID_CUSTOM.id) {
                listener.onGridCustomClicked();
            } else if (position == MenuType.VISIBILITY.id) {
                onVisibilityClicked();
            } else {
                //Unknown Id, set the click flag to true
                itemWasNotClicked = true;
            }
        }
    }

    private void onWbItemClicked() {
        // With lock support, a tap toggles the WB lock locally and redraws the row. When exposure
        // is shown as a two-line row, that row is redrawn too, because TwoLineTextViewHolder greys
        // its EXP text by isWbLock. Without lock support, the listener is told the WB row was
        // tapped and is given the current exposure lock state.
        if (isWbLockSupported) {
            listener.onWbLockClicked();
            isWbLock = !isWbLock;
            notifyItemChanged(MenuType.WB.id);
            if (!isExpLockSupported) {
                notifyItemChanged(MenuType.EXP.id);
            }
        } else {
            listener.onWbClicked(isExpLock);
        }
    }

    private void onExpItemClicked() {
        // Mirrors onWbItemClicked. It toggles isExpLock when lock is supported and redraws the WB
        // two-line row, whose colour depends on isExpLock. Otherwise the listener gets the tap
        // together with the WB lock state.
        if (isExpLockSupported) {
            listener.onExpLockClicked();
            isExpLock = !isExpLock;
            notifyItemChanged(MenuType.EXP.id);
            if (!isWbLockSupported) {
                notifyItemChanged(MenuType.WB.id);
            }
        } else {
            listener.onExpClicked(isWbLock);
        }
    }

    private void onTimeLapseClicked() {
        // A disabled time-lapse consumes no click: the gate is reopened and nothing is sent.
        // Otherwise ON and OFF swap; for example OFF becomes ON and the listener receives true.
        if (timeLapseStatus == TIME_LAPSE_DISABLE) {
            itemWasNotClicked = true;
            return;
        }
        timeLapseStatus = timeLapseStatus == TIME_LAPSE_ON ? TIME_LAPSE_OFF : TIME_LAPSE_ON;
        listener.onTimeLapseSet(timeLapseStatus == TIME_LAPSE_ON);
        notifyItemChanged(MenuType.LOOP.id);
    }

    private void onVisibilityClicked() {
        // While visibility is disabled the tap is dropped and the click gate is reopened, so the
        // next row tap is accepted.
        if (!isVisibilityDisabled){
            listener.onVisibilityClicked();
        } else {
            itemWasNotClicked = true;
        }
    }

    public void changeAdapterPopUpVisibility(int visibility) {
        boolean needToUpdate = false;
        boolean isVisible = visibility == View.VISIBLE;
        // Rebinds every row only when the visibility actually changes, since each holder draws its
        // popup text and close button from popUpIsVisible. Any value other than View.VISIBLE
        // counts as hidden.
        if (popUpIsVisible != isVisible) {
            needToUpdate = true;
            popUpIsVisible = isVisible;
        }
        if (needToUpdate) {
            notifyDataSetChanged();
        }
    }

    private void setButtonNewWidth(VerticalTextView vtv, ImageView popupButton) {
        vtv.measure(1, 1);
        int width = vtv.getMeasuredCustomWidth();
        // When the vertical text reports a positive width, the close button is given the same
        // layout width. A zero or negative width leaves the button's width unchanged.
        if (width > 0) {
            popupButton.getLayoutParams().width = width;
        }
    }

    /**
     * Common base so the adapter can bind any row through onBind(position). The subclasses are
     * inner classes and read the adapter's fields directly.
     */
    public abstract class BaseMenuViewHolder extends RecyclerView.ViewHolder {
        BaseMenuViewHolder(View contractView) {
            super(contractView);
        }

        public abstract void onBind(int position);
    }

    public class ImageViewHolder extends BaseMenuViewHolder {
        @BindView(R.id.recycler_view_camera_icon) protected ImageView ivImage;

        ImageViewHolder(View contractView) {
            super(contractView);
            ButterKnife.bind(this, contractView);
        }

        @OnClick(R.id.recycler_view_camera_icon) protected void itemClicked() {
            // getAdapterPosition gives the row's current position, which menuItemClicked compares
            // with MenuType ids.
            menuItemClicked(getAdapterPosition());
        }

        @Override
        public void onBind(int position) {
            // Starts from the time-lapse-off icon in white and overrides it by position. Positions
            // with no icon here set drawable to -1, so only the tint is applied. For a disabled
            // LOOP row the off icon stays and the tint becomes the disabled colour.
            int drawable = R.drawable.ic_time_lapse_off;
            int color = android.R.color.white;
            if (position == MenuType.WB.id) {
                drawable = isWbLock ? R.drawable.ic_awb_lock : R.drawable.ic_awb_unlock;
            } else if (position == MenuType.EXP.id) {
                drawable = isExpLock ? R.drawable.ic_exp_lock : R.drawable.ic_exp_unlock;
            } else if (position == MenuType.LOOP.id) {
                switch (timeLapseStatus) {
                    case TIME_LAPSE_ON: {
                        drawable = R.drawable.ic_time_lapse_on;
                        break;
                    }
                    case TIME_LAPSE_OFF: {
                        break;
                    }
                    case TIME_LAPSE_DISABLE: {
                        color = R.color.camera_icon_disabled_color;
                        break;
                    }
                    default: {
                        drawable = -1;
                    }
                }
            } else {
                drawable = -1;
            }
            ImageViewCompat.setImageTintList(ivImage,
                                             ContextCompat
                                                     .getColorStateList(itemView.getContext(),
                                                                        color));
            if (drawable != -1) {
                ivImage.setImageResource(drawable);
            }
        }
    }

    public class ImageWithDotViewHolder extends BaseMenuViewHolder {
        @BindView(R.id.recycler_view_camera_icon) protected ImageView ivImage;
        @BindView(R.id.recycler_view_camera_dot) protected ImageView ivDot;
        @BindView(R.id.tv_popup_text) protected VerticalTextView tvPopupText;
        @BindView(R.id.btn_close_popup) protected ImageView btnPopup;

        ImageWithDotViewHolder(View contractView) {
            super(contractView);
            ButterKnife.bind(this, contractView);
        }

        @OnClick(R.id.lot_recycler_view_camera_icon_with_dot) protected void itemClicked() {
            menuItemClicked(getAdapterPosition());
        }

        /**
         * Popup text and close button clicks bypass the click gate and the UI lock. They go
         * straight to the listener with the tapped view, so the receiver can tell which one was
         * pressed.
         */
        @OnClick({R.id.tv_popup_text, R.id.btn_close_popup}) protected void itemClicked(View v) {
            listener.onPopupItemClicked(v, getAdapterPosition());
        }

        @Override
        public void onBind(int position) {
            int drawable = -1;
            int color = android.R.color.white;
            boolean isSelected = false;

            if (position == MenuType.GRID.id) {
                drawable = R.drawable.ic_grid_normal;
                isSelected = isGridSelected;
                tvPopupText.setText(itemView.getContext()
                                            .getString(R.string
                                                               .camera_popup_grid));
            } else if (position == MenuType.GRID_CUSTOM.id) {
                drawable = R.drawable.ic_grid_custom;
                isSelected = isCustomGridSelected;
                tvPopupText.setText(itemView.getContext()
                                            .getString(R.string
                                                               .camera_popup_custom_grid));
            } else if (position == MenuType.VISIBILITY.id) {
                drawable = R.drawable.ic_visibility;
                color = isVisibilityDisabled
                        ? R.color.camera_icon_disabled_color
                        : android.R.color.white;
                isSelected = isVisibilitySelected;
                tvPopupText.setText(itemView.getContext()
                                            .getString(R.string.camera_popup_visibility));
            }

            if (popUpIsVisible) {
                tvPopupText.setVisibility(View.VISIBLE);
                btnPopup.setVisibility(View.VISIBLE);
                setButtonNewWidth(tvPopupText, btnPopup);
            } else {
                tvPopupText.setVisibility(View.GONE);
                btnPopup.setVisibility(View.GONE);
            }
            if (drawable != -1) {
                ivImage.setImageResource(drawable);
            }
            // The same colour tints both the dot and the icon, so a disabled VISIBILITY row greys
            // both. The dot is set INVISIBLE rather than GONE when not selected, so it keeps its
            // space in the row.
            ImageViewCompat.setImageTintList(ivDot,
                                             ContextCompat
                                                     .getColorStateList(itemView.getContext(),
                                                                        color));
            ImageViewCompat.setImageTintList(ivImage,
                                             ContextCompat
                                                     .getColorStateList(itemView.getContext(),
                                                                        color));
            ivDot.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public class TwoLineTextViewHolder extends BaseMenuViewHolder {
        @BindView(R.id.recycler_view_camera_text_title) protected TextView tvTitle;
        @BindView(R.id.recycler_view_camera_text_value) protected TextView tvValue;
        @BindView(R.id.tv_popup_text) protected VerticalTextView tvPopupText;
        @BindView(R.id.btn_close_popup) protected ImageView btnPopup;

        TwoLineTextViewHolder(View contractView) {
            super(contractView);
            ButterKnife.bind(this, contractView);
        }

        @OnClick(R.id.lot_recycler_view_camera_text_two_line) protected void itemClicked() {
            menuItemClicked(getAdapterPosition());
        }

        @OnClick({R.id.tv_popup_text, R.id.btn_close_popup}) protected void itemClicked(View v) {
            listener.onPopupItemClicked(v, getAdapterPosition());
        }

        @Override
        public void onBind(int position) {
            // Each lock row greys its text by the other lock: the WB text uses isExpLock and the
            // EXP text uses isWbLock.
            if (position == MenuType.WB.id) {
                //White balance
                int color = ContextCompat
                        .getColor(itemView.getContext(), isExpLock ? R.color.disableImageColor :
                                android.R.color.white);
                tvTitle.setTextColor(color);
                tvValue.setTextColor(color);
                tvTitle.setText(itemView.getContext().getString(R.string
                                                                        .camera_screen_toolbar_wb_title));
                tvPopupText.setText(itemView.getContext().getString(R.string
                                                                            .camera_popup_white_balance_lock));
                // Incandescent is replaced by a synonym string from resources; every other mode
                // shows its enum name in upper case.
                String text = wbMode.name().toUpperCase();
                if (text.equals(WhiteBalance.INCANDESCENT.name().toUpperCase())) {
                    text = itemView.getContext()
                            .getString(R.string.camera_screen_toolbar_incandescent_synonym)
                            .toUpperCase();
                }
                tvValue.setText(text);
            } else if (position == MenuType.EXP.id) {
                //Exposure Value
                int color = ContextCompat
                        .getColor(itemView.getContext(), isWbLock ? R.color.disableImageColor :
                                android.R.color.white);
                tvTitle.setTextColor(color);
                tvValue.setTextColor(color);
                tvPopupText.setText(itemView.getContext().getString(
                        R.string.camera_popup_exposure_lock));
                // Exposure 0 shows the auto text. Any other value is shown with a sign and one
                // decimal in the default locale; for example 0.66 becomes +0.7 and -1.0 stays
                // -1.0.
                String text = expValue == 0f
                        ? itemView.getContext()
                        .getString(R.string.camera_screen_exp_auto_text)
                        : String.format(Locale.getDefault(), "%+.1f", expValue);
                tvTitle.setText(itemView.getContext().getString(R.string.camera_screen_toolbar_exp_title));
                tvValue.setText(text);
            }
            if (popUpIsVisible) {
                tvPopupText.setVisibility(View.VISIBLE);
                btnPopup.setVisibility(View.VISIBLE);
                setButtonNewWidth(tvPopupText, btnPopup);
            } else {
                tvPopupText.setVisibility(View.GONE);
                btnPopup.setVisibility(View.GONE);
            }
        }
    }

    public class PopUpViewHolder extends BaseMenuViewHolder {
        @BindView(R.id.iv_recycler_view_camera_with_popup_icon) protected ImageView ivImage;
        @BindView(R.id.tv_popup_text) protected VerticalTextView tvPopupText;
        @BindView(R.id.btn_close_popup) protected ImageView btnPopup;

        PopUpViewHolder(View contractView) {
            super(contractView);
            ButterKnife.bind(this, contractView);
        }

        @OnClick(R.id.iv_recycler_view_camera_with_popup_icon) protected void itemClicked() {
            menuItemClicked(getAdapterPosition());
        }

        @OnClick({R.id.tv_popup_text, R.id.btn_close_popup}) protected void itemClicked(View v) {
            listener.onPopupItemClicked(v, getAdapterPosition());
        }

        @Override
        public void onBind(int position) {

            // refreshDrawableState, invalidate and requestLayout around the update make the reused
            // row redraw and re-measure after its icon, text and popup button width may have
            // changed.
            itemView.refreshDrawableState();
            int drawable = -1;
            int color = android.R.color.white;
            if (position == MenuType.WB.id) {
                drawable = isWbLock ? R.drawable.ic_awb_lock : R.drawable.ic_awb_unlock;
                tvPopupText.setText(itemView.getContext().getString(R.string
                                                                            .camera_popup_white_balance_lock));
            } else if (position == MenuType.EXP.id) {
                drawable = isExpLock ? R.drawable.ic_exp_lock : R.drawable.ic_exp_unlock;
                tvPopupText.setText(itemView.getContext().getString(
                        R.string.camera_popup_exposure_lock));
            } else if (position == MenuType.LOOP.id) {
                // Unlike ImageViewHolder, every time-lapse state sets an icon here, so a reused
                // view does not keep the previous state's drawable.
                switch (timeLapseStatus) {
                    case TIME_LAPSE_ON: {
                        drawable = R.drawable.ic_time_lapse_on;
                        break;
                    }
                    case TIME_LAPSE_OFF: {
                        drawable = R.drawable.ic_time_lapse_off;
                        break;
                    }
                    case TIME_LAPSE_DISABLE: {
                        drawable = R.drawable.ic_time_lapse_off;
                        color = R.color.camera_icon_disabled_color;
                        break;
                    }
                    default: {
                        drawable = -1;
                    }
                }
                tvPopupText.setText(itemView.getContext().getString(
                        R.string.camera_popup_interval_timer));
            }
            itemView.invalidate();
            if (popUpIsVisible) {
                tvPopupText.setVisibility(View.VISIBLE);
                btnPopup.setVisibility(View.VISIBLE);
                setButtonNewWidth(tvPopupText, btnPopup);
            } else {
                tvPopupText.setVisibility(View.GONE);
                btnPopup.setVisibility(View.GONE);
            }
            ImageViewCompat.setImageTintList(ivImage,
                                             ContextCompat
                                                     .getColorStateList(itemView.getContext(),
                                                                        color));
            if (drawable != -1) {
                ivImage.setImageResource(drawable);
            }
            itemView.requestLayout();
            itemView.refreshDrawableState();
        }
    }

    public class TimerViewHolder extends BaseMenuViewHolder {
        @BindView(R.id.recycler_view_camera_image) protected ImageView ivImage;
        @BindView(R.id.recycler_view_camera_image_text) protected TextView tvText;
        @BindView(R.id.recycler_view_camera_image_progress) protected ProgressBar pbWait;
        @BindView(R.id.tv_popup_text) protected VerticalTextView tvPopupText;
        @BindView(R.id.btn_close_popup) protected ImageView btnPopup;

        TimerViewHolder(View contractView) {
            super(contractView);
            ButterKnife.bind(this, contractView);
        }

        @OnClick(R.id.lot_camera_timer_layout) protected void itemClicked() {
            menuItemClicked(getAdapterPosition());
        }

        @OnClick({R.id.tv_popup_text, R.id.btn_close_popup}) protected void itemClicked(View v) {
            listener.onPopupItemClicked(v, getAdapterPosition());
        }

        @Override
        public void onBind(int position) {
            // The icon is reset to the timer icon first, so a reused row that showed ic_timer_off
            // returns to the normal icon. While progress is shown only the bar is visible and the
            // timer text is left unchanged. A null timer value shows empty text.
            ivImage.setScaleType(ImageView.ScaleType.FIT_END);
            ivImage.setImageResource(R.drawable.ic_timer);
            if (showProgress) {
                pbWait.setVisibility(View.VISIBLE);
                tvText.setVisibility(View.GONE);
            } else {
                pbWait.setVisibility(View.GONE);
                tvText.setVisibility(View.VISIBLE);
                if (timerValue != null) {
                    tvText.setText(timerValue.name);
                    if (timerValue == TimerType.OFF) {
                        ivImage.setImageResource(R.drawable.ic_timer_off);
                    }
                } else {
                    tvText.setText("");
                }
            }
            if (popUpIsVisible) {
                tvPopupText.setVisibility(View.VISIBLE);
                btnPopup.setVisibility(View.VISIBLE);
                setButtonNewWidth(tvPopupText, btnPopup);
            } else {
                tvPopupText.setVisibility(View.GONE);
                btnPopup.setVisibility(View.GONE);
            }
        }
    }
}
