/*
 * Parses JSON into a reified type, keeping generic arguments through an anonymous TypeToken.
 */
package com.qualavan.lifelapse.tools.ext

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

@Deprecated(message = "Do not use it")
inline fun <reified T> Gson.fromJson(json: String?) : T {
    return this.fromJson(json, object : TypeToken<T>() {}.type)
}
