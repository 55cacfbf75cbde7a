/*
 * Image view that scales its drawable to cover the view area inside the padding, anchored at the
 * top-left, and then shifts the image up by a fixed dimension resource. init forces the MATRIX
 * scale type so the custom matrix is used. The matrix is rebuilt on every frame change and every
 * layout pass.
 */
package com.qualavan.lifelapse.view.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.qualavan.lifelapse.R;

public class TopCropImageView extends AppCompatImageView {

    /**
     * Number of pixels the image is moved up; it is read from resources once, in init.
     */
    private int offsetY = 0;

    public TopCropImageView(Context context) {
        super(context);
        init(context);
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TopCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        // Runs before super applies the new bounds, so getWidth and getHeight still hold the old
        // size here; the onLayout pass recomputes with the new size.
        recomputeImgMatrix();
        return super.setFrame(left, top, right, bottom);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        recomputeImgMatrix();
    }

    private void init(Context context) {
        setScaleType(ImageView.ScaleType.MATRIX);
        offsetY = (int) context.getResources().getDimension(R.dimen.shop_subscriptions_screen_bg_y_offset);
    }

    /**
     * Scales the image to cover the whole view bounds and shifts it up by the configured offset
     */
    private void recomputeImgMatrix() {
        final Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        final Matrix matrix = getImageMatrix();
        final float scaleFactor;

        final int viewWidth = getWidth() - this.getPaddingLeft() - this.getPaddingRight();
        final int viewHeight = getHeight() - this.getPaddingTop() - this.getPaddingBottom();
        final int drawableWidth = d.getIntrinsicWidth();
        final int drawableHeight = d.getIntrinsicHeight();

        // Picks the larger of the two scale ratios so the image covers both dimensions. For a
        // 1000x500 drawable in a 400x400 view, 400000 > 200000, so the scale is 400/500 = 0.8,
        // giving 800x400 with the right side cropped.
        if (drawableWidth * viewHeight > drawableHeight * viewWidth) {
            scaleFactor = (float) viewHeight / (float) drawableHeight;
        } else {
            scaleFactor = (float) viewWidth / (float) drawableWidth;
        }

        matrix.setScale(scaleFactor, scaleFactor);
        // postTranslate is applied after the scale, so offsetY is measured in view pixels, not
        // drawable pixels.
        matrix.postTranslate(0f, -offsetY);
        setImageMatrix(matrix);
    }

}
