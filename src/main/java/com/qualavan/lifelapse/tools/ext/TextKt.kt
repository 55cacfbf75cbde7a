/*
 * Helpers that open a URL through a view intent and pick a DecimalFormat pattern by string length.
 */
package com.qualavan.lifelapse.tools.ext

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.text.DecimalFormat

@Deprecated(message = "Do not use it")
fun Context.openURL(url: String) {
    val i = Intent(Intent.ACTION_VIEW)
    i.data = Uri.parse(url)
    startActivity(i)
}

@Deprecated(message = "Do not use it")
fun String.setDecimalFormat() : DecimalFormat {
    // Fraction digits are four minus the length, floored at zero: "12" gives "#.##".
    return when (this.length) {
        0 -> DecimalFormat("#.####")
        1 -> DecimalFormat("#.###")
        2 -> DecimalFormat("#.##")
        3 -> DecimalFormat("#.#")
        else -> DecimalFormat("#")
    }
}
