/*
 * Runs a countdown on the main thread, rewriting the attached TextView every 100 ms with the whole
 * seconds left and finally with the timer's name. The first attachViewToTimer call fixes the end
 * time; later calls only swap the view, key and listener. detachViewFromTimer drops the view when
 * the holder's hash matches the key, and clear stops the ticks.
 */
package com.qualavan.lifelapse.tools.view_tools;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.qualavan.lifelapse.model.entities.TimerType;

/**
 * Counts a timer down into a TextView. The view may be detached and attached again (a recycled
 * list row); the count goes on from where it is and ends with one onFinish call.
 */
public class VideoTimer {

    public interface OnVideoTimerFinishListener {
        void onFinish();
    }

    private static final long TICK_MS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView textView;
    private int key;
    private TimerType timer;
    private OnVideoTimerFinishListener listener;
    /**
     * attachViewToTimer starts the count only while this is still -1, and clear leaves it as it
     * is.
     */
    private long endTime = -1;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // uptimeMillis is the clock the Handler's delays use, and it does not jump when the
            // wall clock is changed.
            long left = endTime - SystemClock.uptimeMillis();
            if (left <= 0) {
                if (textView != null) textView.setText(timer.name);
                OnVideoTimerFinishListener l = listener;
                // The listener is kept in a local first because clear nulls it; onFinish runs
                // after the ticks have stopped.
                clear();
                if (l != null) l.onFinish();
                return;
            }
            // Rounds up: 1 to 1000 ms left shows 1s, 1001 ms shows 2s.
            if (textView != null) textView.setText((left + 999) / 1000 + "s");
            handler.postDelayed(this, TICK_MS);
        }
    };

    public void attachViewToTimer(TextView textView, TimerType timer, int key, OnVideoTimerFinishListener listener) {
        this.textView = textView;
        this.key = key;
        this.listener = listener;
        if (endTime == -1) {
            this.timer = timer;
            endTime = SystemClock.uptimeMillis() + timer.ms;
            // The first tick runs at once, so the view shows the count without waiting 100 ms.
            tick.run();
        }
    }

    public void detachViewFromTimer(Object holder) {
        // Only the holder that attached last, matched by its hash code, can detach the view; the
        // count keeps running either way.
        if (textView != null && holder.hashCode() == key) {
            textView = null;
        }
    }

    public void clear() {
        handler.removeCallbacks(tick);
        textView = null;
        listener = null;
    }
}
