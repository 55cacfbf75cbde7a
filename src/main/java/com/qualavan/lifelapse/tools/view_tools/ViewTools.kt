/*
 * Converts density-independent pixels to whole pixels, rounded; e.g., 2 dp at density 2.75 gives
 * 5.5, so 6.
 */
package com.qualavan.lifelapse.tools.view_tools

import android.content.Context

object ViewTools {
    @JvmStatic
    fun dpToPixels(context: Context, dp: Int): Int =
        Math.round(dp * context.resources.displayMetrics.density)
}
