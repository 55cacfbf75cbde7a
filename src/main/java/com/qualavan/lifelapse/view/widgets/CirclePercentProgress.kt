/*
 * Wraps a circular progress layout in a FrameLayout and drives its child views by id. Each
 * constructor calls init, which inflates the layout and reads two boolean XML attributes once, to
 * tint the container background and to show the hint text. Afterwards, callers set the progress
 * and its percent label, set the hint text, and show or hide the bar and label together. The
 * setters find their child views again on every call instead of keeping references to them.
 */
package com.qualavan.lifelapse.view.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.qualavan.lifelapse.R

class CirclePercentProgress : FrameLayout {

    constructor(context: Context) : super(context) { init(null) }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { init(attrs) }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context,
        attrs, defStyleAttr) { init(attrs) }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int,
                defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) { init(attrs) }

    private fun init(attributeSet: AttributeSet?) {
        // Passing this as the root attaches the inflated views as children, so every later
        // findViewById call can find them.
        inflate(context, R.layout.view_circle_progress, this)

        var transparentBackground = false
        var showHint = false

        // With zero default style attribute and resource, only values on the tag or its style
        // apply; both flags fall back to false.
        context.theme.obtainStyledAttributes(
            attributeSet,
            R.styleable.CirclePercentProgress,
            0, 0).apply {
            try {
                transparentBackground = getBoolean(R.styleable.CirclePercentProgress_transparentBackground, false)
                showHint = getBoolean(R.styleable.CirclePercentProgress_withHint, false)
            } finally {
                // Recycling in finally releases the TypedArray even if a read throws.
                recycle()
            }
        }

        if (transparentBackground) {
            findViewById<FrameLayout>(R.id.viewCircularProgressContainer)
                .setBackgroundColor(
                    ContextCompat.getColor(context, R.color.circle_percent_progress_transparent_background)
                )
        }

        if (showHint) {
            findViewById<TextView>(R.id.viewCircularProgressHint).visibility = View.VISIBLE
        }
    }

    /**
     * The bar and the label get the same number; ProgressBar clamps to its max, but the label does
     * not, so 150 shows "150%".
     */
    fun setProgress(progress: Int) {

        val p = findViewById<ProgressBar>(R.id.viewCircularProgressProgress)
        p.progress = progress

        val progressText = "$progress%"
        findViewById<TextView>(R.id.viewCircularProgressPercent).text = progressText
    }

    /**
     * The argument is a string resource id, resolved by TextView.setText(Int).
     */
    fun setHintText(text: Int) {
        findViewById<TextView>(R.id.viewCircularProgressHint).setText(text)
    }

    fun switchProgressVisibility(visible: Boolean) {
        if (visible) {
            findViewById<ProgressBar>(R.id.viewCircularProgressProgress).visibility = View.VISIBLE
            findViewById<TextView>(R.id.viewCircularProgressPercent).visibility = View.VISIBLE
        } else {
            // GONE rather than INVISIBLE, so the hidden views take up no layout space.
            findViewById<ProgressBar>(R.id.viewCircularProgressProgress).visibility = View.GONE
            findViewById<TextView>(R.id.viewCircularProgressPercent).visibility = View.GONE
        }
    }
}
