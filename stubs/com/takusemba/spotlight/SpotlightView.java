// Stand-in for Spotlight 1.x (com.takusemba.spotlight): the overlay layer, coloured, with the current target's
// shape cut out and its overlay view on top.
package com.takusemba.spotlight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.widget.FrameLayout;

import com.takusemba.spotlight.target.CustomTarget;

class SpotlightView extends FrameLayout {
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int overlayColor;
    private CustomTarget target;

    SpotlightView(Context context, int overlayColor) {
        super(context);
        this.overlayColor = overlayColor;
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setWillNotDraw(false);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    void show(CustomTarget target) {
        removeAllViews();
        this.target = target;
        if (target != null && target.getOverlay() != null) {
            addView(target.getOverlay());
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(overlayColor);
        if (target != null && target.getShape() != null) {
            // The hole is cut at its full size on the first draw; Spotlight grows it with an
            // animation instead.
            target.getShape().draw(canvas, target.getPoint(), holePaint);
        }
    }
}
