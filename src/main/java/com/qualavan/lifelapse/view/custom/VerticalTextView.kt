/*
 * Draws its text as a vertical run of glyphs, centred in the view. onMeasure fills the shared
 * bounds rect from the text, and both measure helpers and onDraw read it, so drawing depends on an
 * earlier measure pass. The text's height sets the view's width and its width sets the view's
 * height. onDraw then draws the text along a straight path that runs down or up.
 */
package com.qualavan.lifelapse.view.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Rect
import android.text.TextPaint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.qualavan.lifelapse.R

/**
 * Text view that draws its text vertically along a path, top-down or bottom-up.
 */
class VerticalTextView(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {

    private val bounds = Rect()
    /**
     * Starts as the current text colour and is replaced by verticalTextColor when that attribute
     * is set; onDraw applies it to the paint each time.
     */
    private var color = currentTextColor
    private var textPaint: TextPaint = paint
    /**
     * Holds the width chosen by the latest measureWidth call.
     */
    var measuredCustomWidth = 0
    private val topDown: Boolean

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.VerticalTextView)
        text = ta.getString(R.styleable.VerticalTextView_verticalText)
        topDown =  ta.getBoolean(R.styleable.VerticalTextView_verticalTopDown, false)

        color = ta.getColor(R.styleable.VerticalTextView_verticalTextColor, color)
        // Falls back to 11 when verticalTextSize is absent.
        textSize = ta.getDimension(R.styleable.VerticalTextView_verticalTextSize, 11f)
        ta.recycle()
    }

     override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
         // Bounds come from a copy in which every '(', '|' and ')' becomes two underscores, so the
         // measured box is that of the substituted text.
         val  textCopy = text.replace("[(|)]".toRegex(), "__")
         textPaint.getTextBounds(textCopy, 0, textCopy.length, bounds)
         val width = measureWidth(widthMeasureSpec)
         val height = measureHeight(heightMeasureSpec)
         setMeasuredDimension(width, height)
    }

    // The text is rotated, so its height defines the view width.
    private fun measureWidth(measureSpec: Int): Int {
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)
        val result = when (specMode) {
            MeasureSpec.EXACTLY -> {
                specSize
            }
            // AT_MOST caps the need at the limit: bounds height 14 plus 2 px top and bottom
            // padding needs 18, and a 10 px limit gives 10.
            MeasureSpec.AT_MOST -> {
                minOf(bounds.height() + paddingTop + paddingBottom , specSize)
            }
            else -> {
                bounds.height()  + paddingTop + paddingBottom
            }
        }
        measuredCustomWidth = result
        return result
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

    private fun measureHeight(measureSpec: Int): Int {
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)
        val result = when (specMode) {
            MeasureSpec.EXACTLY -> {
                specSize
            }
            MeasureSpec.AT_MOST -> {
                // Horizontal padding is added to the height here, and vertical padding to the
                // width above, matching the swapped axes.
                minOf(bounds.width() + paddingLeft + paddingRight , specSize)
            }
            else -> {
                bounds.width()  + paddingLeft + paddingRight
            }
        }

        return result
    }

    override fun onDraw(canvas: Canvas) {

        canvas.save()
        val path = Path()
        if (topDown){
            // In the top-down case the baseline runs down the left edge of the centred box and the
            // glyph tops face right. With width 20, bounds height 14, height 100 and bounds width
            // 60, the line goes from (3, 20) to (3, 80); shr 1 halves and rounds down.
            val startX = (width - bounds.height()) shr 1
            val startY = (height - bounds.width()) shr 1
            val endX = (width - bounds.height()) shr 1
            val endY = (height + bounds.width()) shr 1
            path.moveTo(startX.toFloat(), startY.toFloat())
            path.lineTo(endX.toFloat(), endY.toFloat())
        } else {
            // In the bottom-up case the baseline runs up the right edge of the centred box. With
            // the same numbers the line goes from (17, 80) to (17, 20).
            val startX = (width + bounds.height()) shr 1
            val startY = (height + bounds.width()) shr 1
            val endX = (width + bounds.height()) shr 1
            val endY = (height - bounds.width()) shr 1
            path.moveTo(startX.toFloat(), startY.toFloat())
            path.lineTo(endX.toFloat(), endY.toFloat())
        }
        paint.color = color
        canvas.drawTextOnPath(text as String, path, 0f, 0f, paint)
        canvas.restore()
    }


}
