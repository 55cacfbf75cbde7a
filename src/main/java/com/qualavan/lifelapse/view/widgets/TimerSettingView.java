/*
 * Collapsible timer picker. When collapsed, it shows only the selected timer's label in
 * activeTimer. A click on root calls open(), which widens root, fades the label out and fades the
 * row of choices in. A click on a choice stores it in selectedTimer, reports it through
 * TimerSettingListener.changeSelectedItem and calls close(), which runs the reverse animations.
 * setVideoMode switches between the video and photo choice sets and rebuilds the row. The opened
 * flag is read by every click handler and changes as soon as open() or close() runs, not when the
 * animations end; each of those calls also reports the new state through changeState.
 */
package com.qualavan.lifelapse.view.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.model.entities.TimerType;

public class TimerSettingView extends FrameLayout implements View.OnClickListener {

    @BindView(R.id.layoutItems)
    LinearLayout itemsLayout;
    @BindView(R.id.TextViewActiveTimer)
    TextView activeTimer;
    @BindView(R.id.root)
    View root;
    /**
     * True from the start of open() until close() runs. Clicks on choices are ignored while it is
     * false.
     */
    private boolean opened = false;
    /**
     * Starts as OFF, which is one of the photo choices; setVideoMode replaces it with whatever
     * value the caller passes.
     */
    private TimerType selectedTimer = TimerType.OFF;
    private boolean videoMode = false;
    /**
     * The order of each array is the order in which its choice views are added to the row.
     */
    private TimerType[] videoTimers = {TimerType.SECOND_0_25, TimerType.SECOND_0_5, TimerType.SECOND_1, TimerType.SECOND_2, TimerType.SECOND_3};
    private TimerType[] photoTimers = {TimerType.OFF, TimerType.SECOND_3, TimerType.SECOND_10};
    private TimerSettingListener timerSettingListener;
    /**
     * Width of root when collapsed, captured after the first layout. It stays 0 until then, so an
     * open or close before that animates from or to 0.
     */
    private int originWidth;

    public TimerSettingView(@NonNull Context context) {
        super(context);
        init();
    }

    public TimerSettingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimerSettingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TimerSettingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Rebuilds the row and label at once, even while opened, and does not call the listener.
     */
    public void setVideoMode(boolean videoMode, TimerType selectedTimer) {
        this.videoMode = videoMode;
        this.selectedTimer = selectedTimer;
        buildItemsLayout();
    }

    private void init() {
        // Inflates into this view, so ButterKnife.bind must come after it or the required views
        // cannot be found.
        inflate(getContext(), R.layout.timer_setting, this);
        ButterKnife.bind(this);

        // The cast assumes root's params are FrameLayout params; gravity CENTER keeps root centred
        // as its width animates.
        FrameLayout.LayoutParams layoutParams = (LayoutParams) root.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        root.setLayoutParams(layoutParams);
        // videoMode is still false here, so the photo set is built first.
        buildItemsLayout();
        root.setOnClickListener(this);

        // Remember the collapsed width once the root has been laid out
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A width of 0 means root has not been laid out yet. The listener stays registered
                // until it sees a non-zero width, then removes itself so later expanded widths
                // never overwrite originWidth.
                if (root.getWidth() != 0) {
                    originWidth = root.getWidth();

                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    private void buildItemsLayout() {
        // Clearing first makes repeated calls replace the row instead of appending to it.
        itemsLayout.removeAllViews();
        // The row alternates separators and choices, starting and ending with a separator. For
        // example, the photo set gives 7 children: sep, OFF, sep, 3s, sep, 10s, sep.
        itemsLayout.addView(buildSeparator());

        TimerType[] timerTypes = videoMode ? videoTimers : photoTimers;
        activeTimer.setText(selectedTimer.name);
        for (TimerType timerType : timerTypes) {
            itemsLayout.addView(buildTextView(timerType));
            itemsLayout.addView(buildSeparator());
        }

    }

    public void setTimerSettingListener(TimerSettingListener timerSettingListener) {
        this.timerSettingListener = timerSettingListener;
    }

    public TimerType getSelectedTimer() {
        return selectedTimer;
    }

    /**
     * Starts three animations together with the default duration: root shrinks from this view's
     * current width to originWidth, the label fades in, and the row fades out and then becomes
     * GONE.
     */
    public void close() {
        // The label is refreshed first so it shows the choice made by the click that triggered
        // close().
        activeTimer.setText(selectedTimer.name);

        ValueAnimator valueAnimator = ValueAnimator.ofInt(getWidth(), originWidth);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
                // Each frame writes the animated width into root's params; setLayoutParams makes
                // root lay out again at that width.
                layoutParams.width = (int) animation.getAnimatedValue();
                root.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.start();

        ValueAnimator activeAlphaAnimator = ValueAnimator.ofFloat(0, 1);
        activeAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                activeTimer.setAlpha((Float) animation.getAnimatedValue());
            }
        });

        activeAlphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Sets alpha to 0 and makes the label visible before the first frame, because
                // open() left it GONE.
                activeTimer.setAlpha(0f);
                activeTimer.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                activeTimer.setAlpha(1f);
                activeTimer.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        activeAlphaAnimator.start();

        ValueAnimator itemsAlphaAnimator = ValueAnimator.ofFloat(1, 0);
        itemsAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                itemsLayout.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        itemsAlphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                itemsLayout.setAlpha(1f);
                itemsLayout.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                itemsLayout.setAlpha(0f);
                // GONE rather than just transparent, so the hidden choices take no space and
                // receive no taps.
                itemsLayout.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        itemsAlphaAnimator.start();

        // Set immediately, so a second choice click during the closing animation is ignored.
        opened = false;

        if (timerSettingListener != null) {
            timerSettingListener.changeState(false);
        }
    }

    public boolean isOpened() {
        return opened;
    }

    public void open() {
        // Reverse of close(): root grows from originWidth to this outer view's current width.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(originWidth, getWidth());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
                layoutParams.width = (int) animation.getAnimatedValue();
                root.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.start();

        ValueAnimator activeAlphaAnimator = ValueAnimator.ofFloat(1, 0);
        activeAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                activeTimer.setAlpha((Float) animation.getAnimatedValue());
            }
        });

        activeAlphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                activeTimer.setAlpha(1f);
                activeTimer.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                activeTimer.setAlpha(0f);
                // Becomes GONE once faded, so the label takes no space while the row is open.
                activeTimer.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        activeAlphaAnimator.start();

        ValueAnimator itemsAlphaAnimator = ValueAnimator.ofFloat(0, 1);
        itemsAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                itemsLayout.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        itemsAlphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The row is made visible at alpha 0 so it can fade in after close() left it GONE.
                itemsLayout.setAlpha(0f);
                itemsLayout.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                itemsLayout.setAlpha(1f);
                itemsLayout.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        itemsAlphaAnimator.start();

        // Set before the animations end, so the choices respond to taps at once.
        opened = true;

        if (timerSettingListener != null) {
            timerSettingListener.changeState(true);
        }
    }

    TextView buildTextView(@NonNull TimerType timerType) {
        TextView textView = new TextView(getContext());
        // Each choice has a fixed width of 30dp converted to pixels; at a density of 3.0 that is
        // 90 px.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (30 * getResources().getDisplayMetrics().density), LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER);
        textView.setText(timerType.name);
        textView.setTextColor(Color.WHITE);
        textView.setOnClickListener(v -> {
            // Taps that arrive while collapsed do nothing.
            if (!opened) {
                return;
            }
            // Stored before notifying the listener, so a listener that calls getSelectedTimer sees
            // the new value; close() then shows it as the label.
            selectedTimer = timerType;
            if (timerSettingListener != null) {
                timerSettingListener.changeSelectedItem(timerType);
            }
            close();
        });

        return textView;
    }

    View buildSeparator() {
        View view = new View(getContext());
        // Zero width with weight 1 makes every separator take an equal share of the row's leftover
        // space, which spaces the fixed-width choices evenly.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        view.setLayoutParams(layoutParams);
        return view;
    }

    @Override
    public void onClick(View v) {
        // This only opens the view. A click on root while it is open does nothing, so closing
        // happens through a choice or an outside call to close().
        if (!opened) {
            open();
        }
    }

    /**
     * For a choice click, changeSelectedItem is called before the changeState(false) that comes
     * from the close() that follows.
     */
    public interface TimerSettingListener {

        void changeSelectedItem(TimerType timerType);

        void changeState(boolean open);
    }
}
