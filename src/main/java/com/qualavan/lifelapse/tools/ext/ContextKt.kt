/*
 * Copies a raw resource into the app's internal files directory under the given name and returns
 * the copy's absolute path; getColorCompat only resolves a color through ContextCompat.
 */
package com.qualavan.lifelapse.tools.ext

import android.content.Context
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import java.io.FileOutputStream
import java.io.IOException

@Deprecated("Do not use it")
fun Context.getColorCompat(@ColorRes colorId: Int): Int {
    return ContextCompat.getColor(this, colorId)
}

@Deprecated("Do not use it")
@Throws(IOException::class)
fun Context.copyFiletoInternalStorage(resourceId: Int, resourceName: String): String {
    val path = this.filesDir.absolutePath + "/" + resourceName
    val inputStream = resources.openRawResource(resourceId)
    // FileOutputStream truncates any existing file here, so a repeated call overwrites the earlier
    // copy.
    val outputStream = FileOutputStream(path)

    val buffer = ByteArray(1024)
    var read: Int = -1
    try {
        read = inputStream.read(buffer)
        // read returns -1 at end of stream, which ends the loop.
        while (read > 0) {
            outputStream.write(buffer, 0, read)
            read = inputStream.read(buffer)
        }
    } finally {
        inputStream.close()
        outputStream.close()
    }
    return path
}
