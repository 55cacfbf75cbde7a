/*
 * Stores values as JSON strings in SharedPreferences, each with an expiry time kept under the tag
 * plus "deltaTime", and reads them back paired with whether that time has passed. Both keys are
 * written in one asynchronous apply; the loaders return null when parsing throws or yields null.
 */
package com.qualavan.lifelapse.tools.kit

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qualavan.lifelapse.MainApplication
import java.util.Date

class CacheKit {

    var mPrefs: SharedPreferences
    val gson: Gson = Gson()
    
    constructor(name: String) : this(MainApplication.appComponent.context.getSharedPreferences(name, Context.MODE_PRIVATE))

    constructor(mPrefs: SharedPreferences) {
        this.mPrefs = mPrefs
    }

    fun <T>saveToLocale(x: T, tag: String, timeExists: Long = 0) {

        // Expiry is absolute: timeExists 60000 at time 1000 stores 61000, while zero or negative
        // stores -1, meaning no expiry.
        val l = if(timeExists > 0) Date().time + timeExists else -1L

        val editor = mPrefs.edit()

        editor.putString(tag, gson.toJson(x))
        editor.putLong(tag + "deltaTime", l)

        editor.apply()
    }


    inline fun<reified T:Any>loadAndChechExperation(tag: String):Pair<T,Boolean>? = try {
        val x = mPrefs.getString(tag, " ")
        val l = mPrefs.getLong(tag + "deltaTime", -1)

        // The reified T lets the TypeToken keep generic arguments, such as List<Foo>, for
        // non-primitive targets.
        val json: T? =  when (T::class.java) {
            Int::class.java, Boolean::class.java, Long::class.java, Float::class.java, String::class.java -> gson.fromJson(x, T::class.java)
            else ->  x?.let{ Gson().fromJson(it, object : TypeToken<T>() {}.type) }
        }

        // True when no expiry was stored (-1 or absent) or when the stored time has been reached.
        val canShow = l <= 0 || l <= Date().time

        json?.let {
            json to canShow
        }
    }catch (e: Exception) {
        null
    }



    inline fun <reified T>loadAndChechExperation2(tag: String, token: TypeToken<T>? = null):Pair<T,Boolean>? = try {
        val x = mPrefs.getString(tag, " ")
        val l = mPrefs.getLong(tag + "deltaTime", -1)
        val gson = Gson()
        val json: T? = if (token == null) gson.fromJson(x, object : TypeToken<T>() {}.type) else gson.fromJson(x, token.type)

        val canShow = l <= 0 || l <= Date().time

        json?.let {
            json to canShow
        }
    }catch (e: Exception) {
        null
    }


}
