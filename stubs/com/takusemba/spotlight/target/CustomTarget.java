// Stand-in for Spotlight 1.x (com.takusemba.spotlight): a target with its own overlay view, only the members this app calls.
package com.takusemba.spotlight.target;

import android.app.Activity;
import android.graphics.PointF;
import android.view.View;

import com.takusemba.spotlight.OnTargetStateChangedListener;
import com.takusemba.spotlight.shape.Shape;

/**
 * Holds a target's centre, hole shape, overlay view and listener, all set through the builder.
 */
public class CustomTarget {
    private final PointF point;
    private final Shape shape;
    private final View overlay;
    private final OnTargetStateChangedListener<CustomTarget> listener;

    private CustomTarget(Builder builder) {
        point = builder.point;
        shape = builder.shape;
        overlay = builder.overlay;
        listener = builder.listener;
    }

    public PointF getPoint() {
        return point;
    }

    public Shape getShape() {
        return shape;
    }

    public View getOverlay() {
        return overlay;
    }

    public OnTargetStateChangedListener<CustomTarget> getListener() {
        return listener;
    }

    public static class Builder {
        private PointF point = new PointF();
        private Shape shape;
        private View overlay;
        private OnTargetStateChangedListener<CustomTarget> listener;

        /**
         * The activity is ignored in this stub, unlike Spotlight, whose builder keeps it as the
         * target's context.
         */
        public Builder(Activity activity) {
        }

        public Builder setPoint(View view) {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            point = new PointF(location[0] + view.getWidth() / 2f, location[1] + view.getHeight() / 2f);
            return this;
        }

        public Builder setShape(Shape shape) {
            this.shape = shape;
            return this;
        }

        public Builder setOverlay(View overlay) {
            this.overlay = overlay;
            return this;
        }

        public Builder setOnSpotlightStartedListener(OnTargetStateChangedListener<CustomTarget> listener) {
            this.listener = listener;
            return this;
        }

        public CustomTarget build() {
            return new CustomTarget(this);
        }
    }
}
