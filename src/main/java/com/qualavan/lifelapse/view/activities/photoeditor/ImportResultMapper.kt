/*
 * Pairs an activity result with the image URI strings read from its "images" extra, and gives an
 * empty list when there is no extra.
 */
package com.qualavan.lifelapse.view.activities.photoeditor

import android.app.Activity
import com.google.gson.Gson
import io.reactivex.functions.Function
import kotlin.Pair
import rx_activity_result2.Result

object ImportResultMapper : Function<Result<Activity>, Pair<Result<Activity>, List<String>>> {

    override fun apply(it: Result<Activity>): Pair<Result<Activity>, List<String>> {
        val intent = it?.data()
        val imagesListUris = intent?.extras?.get("images").let { list ->
            if (List::class.java == Int::class.javaPrimitiveType ||
                List::class.java == Boolean::class.javaPrimitiveType ||
                List::class.java == Long::class.javaPrimitiveType ||
                List::class.java == String::class.java
            ) {
                return@let list as? MutableList<String>
            }

            // Non-primitive extras are stored as JSON strings
            return@let list?.let { Gson().fromJson<List<String>>(list as String, ImagesListToken().type) }
        }
        return (it) to (imagesListUris ?: arrayListOf())
    }
}
