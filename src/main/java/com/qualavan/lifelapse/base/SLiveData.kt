/*
 * Wraps SingleLiveData so data can be written from any thread: it is set directly on the main
 * looper and posted otherwise.
 */
package com.qualavan.lifelapse.base

import android.os.Looper
import com.shopify.livedataktx.SingleLiveData

@Deprecated(message = "Do not use this class. It will be removed soon. Stick to MVP")
open class SLiveData<T>(private val startData: T? = null) : SingleLiveData<T>() {

    /**
     * Correctly update value from diff threads
     */
    open var data: T?
        get() = value
        set(value) {
            if (Looper.myLooper() == Looper.getMainLooper())
                this.value = value
            else
                super.postValue(value)
        }

    /**
     * Seeding runs through the data setter, so a start value given off the main thread arrives
     * only once the post is delivered.
     */
    init {
        this.data = startData
    }


    fun update() {
        this.postValue(value)
    }

    fun reset() {
        this.postValue(startData)
    }
}
