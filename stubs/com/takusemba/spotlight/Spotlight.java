// Stand-in for Spotlight 1.x (com.takusemba.spotlight): an overlay on the activity's decor view that shows the
// first target; closeSpotlight() ends that target and the whole spotlight. Only the members this app calls.
package com.takusemba.spotlight;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.takusemba.spotlight.target.CustomTarget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Spotlight {
    private final Activity activity;
    private final List<CustomTarget> targets = new ArrayList<>();
    private int overlayColor;
    private long duration;
    private TimeInterpolator animation;
    private OnSpotlightStateChangedListener listener;
    private SpotlightView view;
    private CustomTarget current;

    private Spotlight(Activity activity) {
        this.activity = activity;
    }

    public static Spotlight with(Activity activity) {
        return new Spotlight(activity);
    }

    public Spotlight setOverlayColor(int colorRes) {
        overlayColor = ContextCompat.getColor(activity, colorRes);
        return this;
    }

    public Spotlight setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public Spotlight setAnimation(TimeInterpolator animation) {
        this.animation = animation;
        return this;
    }

    public Spotlight setTargets(CustomTarget... targets) {
        this.targets.clear();
        this.targets.addAll(Arrays.asList(targets));
        return this;
    }

    public Spotlight setOnSpotlightStateListener(OnSpotlightStateChangedListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        if (view != null || targets.isEmpty()) {
            return;
        }
        view = new SpotlightView(activity, overlayColor);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(duration).setInterpolator(animation);
        if (listener != null) {
            listener.onStarted();
        }
        current = targets.get(0);
        view.show(current);
        if (current.getListener() != null) {
            current.getListener().onStarted(current);
        }
    }

    public void closeSpotlight() {
        if (view == null) {
            return;
        }
        SpotlightView closing = view;
        CustomTarget target = current;
        view = null;
        current = null;
        closing.animate().cancel();
        closing.show(null);
        ((ViewGroup) activity.getWindow().getDecorView()).removeView(closing);
        if (target.getListener() != null) {
            target.getListener().onEnded(target);
        }
        if (listener != null) {
            listener.onEnded();
        }
    }
}
