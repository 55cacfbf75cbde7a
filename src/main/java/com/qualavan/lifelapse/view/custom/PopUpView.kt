/*
 * Lays out an inflated text element and draws it a quarter turn round. Children are measured
 * normally, then the layout reports swapped dimensions. A static child transformation rotates each
 * child about its bottom centre: clockwise when popUpTopDown is true, counter-clockwise otherwise.
 */
package com.qualavan.lifelapse.view.custom

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.View
import android.view.animation.Transformation
import android.widget.LinearLayout
import android.widget.TextView
import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.tools.ext.setMargins

/**
 * Layout whose content is drawn rotated by 90 degrees; the measured width and height are swapped.
 */
class PopUpView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    private val textView: TextView
    private val topDown: Boolean

    init {
        // Without this the framework never calls getChildStaticTransformation, so children would
        // draw unrotated.
        setStaticTransformationsEnabled(true);
        inflate(context, R.layout.custom_rotated_popup_element, this)
        textView = findViewById(R.id.tv_popup_name)
        textView.setPadding(0, 0, 0, 0)
        textView.setMargins(0, 0, 0, 0)
        val ta = context.obtainStyledAttributes(attrs, R.styleable.PopUpView)
        textView.text = ta.getString(R.styleable.PopUpView_popUpText)
        topDown = ta.getBoolean(R.styleable.PopUpView_popUpTopDown, false)
        ta.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Content measured 80 wide by 20 high is reported as 20 wide by 80 high.
        setMeasuredDimension(this.measuredHeight, this.measuredWidth);
    }

    override fun getChildStaticTransformation(child: View?, t: Transformation?): Boolean {
        t?.transformationType = Transformation.TYPE_MATRIX
        val m = t?.matrix ?: Matrix()
        m.reset()
        if (topDown) {
            // The pivot is the child's bottom centre, so an 80 by 20 child turns about (40, 20).
            child?.let { m.postRotate(90f, (it.width / 2).toFloat(), (it.height).toFloat()) }
        } else {
            child?.let { m.postRotate(-90f, (it.width / 2).toFloat(), (it.height).toFloat()) }
        }
        // Returning true makes the framework apply the matrix.
        return true
    }


}
