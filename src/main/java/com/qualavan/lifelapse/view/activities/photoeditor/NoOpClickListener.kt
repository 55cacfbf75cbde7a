/*
 * Click listener that does nothing, for views whose clicks are ignored.
 */
package com.qualavan.lifelapse.view.activities.photoeditor

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(view: View?) = Unit
}
