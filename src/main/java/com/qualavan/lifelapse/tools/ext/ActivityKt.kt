/*
 * Passes values through Intent extras and Fragment arguments: Int, Boolean, Long and String travel
 * natively, while any other object travels as a Gson JSON string. Intent.putExtra writes values in
 * that form. extra and both extraNotNull variants read them back, and the reified type T decides
 * between a direct cast and JSON parsing.
 */
package com.qualavan.lifelapse.tools.ext

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

@Deprecated("Do not use it")
inline fun <reified T : Any> Intent?.extra(key: String, default: T? = null): T? {
    if (this == null) return default
    val value = extras?.get(key)
    return if (T::class.java in listOf<Class<*>>(
            Int::class.java, Boolean::class.java, Long::class.java, String::class.java,
            Int::class.javaObjectType, Boolean::class.javaObjectType, Long::class.javaObjectType
        )
    ) {
        // A type mismatch yields default instead of an error, for example a Long stored under the
        // key when T is Int.
        value as? T ?: default
    } else if (value != null) {
        // Other types are stored as JSON strings
        Gson().fromJson<T>(value as String, object : TypeToken<T>() {}.type)
    } else {
        default
    }
}

@Deprecated("Do not use it")
inline fun <reified T : Any> Activity.extraNotNull(key: String, default: T? = null) = lazy {
    val value = intent?.extras?.get(key)

    val result = if (T::class.java in listOf<Class<*>>(
            Int::class.java, Boolean::class.java, Long::class.java, String::class.java,
            Int::class.javaObjectType, Boolean::class.javaObjectType, Long::class.javaObjectType,
            String::class.javaObjectType
        )
    ) {

        value as? T ?: default
    } else if (value != null) {
        Gson().fromJson<T>(value as String, object : TypeToken<T>() {}.type)
    } else {
        default
    }
    // Throws IllegalArgumentException when neither the extra nor default supplies a value.
    requireNotNull(result)
}

@Deprecated("Do not use it")
inline fun <reified T : Any> Fragment.extraNotNull(key: String, default: T? = null) = lazy {
    // Same lookup as the Activity version, but over the fragment's arguments, and also resolved on
    // first access.
    val value = arguments?.get(key)

    val result = if (T::class.java in listOf<Class<*>>(
            Int::class.java, Boolean::class.java, Long::class.java, String::class.java,
            Int::class.javaObjectType, Boolean::class.javaObjectType, Long::class.javaObjectType,
            String::class.javaObjectType
        )
    ) {
        value as? T ?: default
    } else if (value != null) {
        Gson().fromJson<T>(value as String, object : TypeToken<T>() {}.type)
    } else {
        default
    }
    requireNotNull(result)
}

@Deprecated("Do not use it")
fun Intent.putExtra(vararg params: Pair<String, Any>): Intent {
    params.forEach {
        when (it.second) {
            is Int -> putExtra(it.first, it.second as Int)
            is Boolean -> putExtra(it.first, it.second as Boolean)
            is Long -> putExtra(it.first, it.second as Long)
            is String -> putExtra(it.first, it.second as String)
            is List<*>, is Set<*> -> {
                // Lists, sets and all other values are stored as JSON, so the reader must request
                // the same type to parse them back.
                val value = Gson().toJson(it.second)
                putExtra(it.first, value)
            }
            else -> {
                val value = Gson().toJson(it.second)
                putExtra(it.first, value)
            }
        }
    }
    return this
}
