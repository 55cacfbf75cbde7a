/*
 * Collects a one-line description of the app and device plus the recent system log, writes both to
 * a file in the cache directory, and passes the description and a FileProvider content URI for
 * that file to the callback.
 */
package com.qualavan.lifelapse.view.activities.academy.custom

import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File

object LogHelper {

    fun collectInfo(context: Context, onCollectLog: (info: String, uri: Uri) -> Unit) {
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        val info = "App $version, Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT}), ${Build.MANUFACTURER} ${Build.MODEL}"
        val log = try {
            // With -t, logcat prints the last 1000 lines and exits instead of streaming; any
            // failure leaves the log part blank.
            val process = Runtime.getRuntime().exec(arrayOf("logcat", "-d", "-t", "1000"))
            try { process.inputStream.bufferedReader().use { it.readText() } } finally { process.destroy() }
        } catch (e: Exception) {
            ""
        }
        val file = File(context.cacheDir, "feedback_log.txt")
        // The file is overwritten on each call.
        file.writeText(info + "\n\n" + log)
        onCollectLog(info, FileProvider.getUriForFile(context, "com.lifelapse.fileprovider", file))
    }
}
