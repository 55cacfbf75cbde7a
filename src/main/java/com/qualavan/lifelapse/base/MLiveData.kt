/*
 * Wraps MutableLiveData so a value can be written from any thread: it is set at once on the main
 * looper and posted otherwise. The value starts from startValue, and update and reset post the
 * current or the starting value.
 */
package com.qualavan.lifelapse.base

import android.os.Looper
import androidx.lifecycle.MutableLiveData

@Deprecated(message = "Do not use this class. It will be removed soon. Stick to MVP")
open class MLiveData<T>(open val startValue: T? = null) : MutableLiveData<T>() {

    /**
     * Correctly update value from diff threads
     */
    open var vl: T
        get() = this.value!!
        set(value) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                this.value = (value)
            } else {
                super.postValue(value)
            }
        }

    /**
     * If the object is built off the main thread, the start value is only posted, so value stays
     * unset until the main looper runs that post.
     */
    init {
        @Suppress("UNCHECKED_CAST")
        vl = this.startValue as T
    }

    /**
     * Need for update values for consumers
     */
    fun update() {
        this.postValue(value)
    }

    fun reset() {
        this.postValue(startValue)
    }

    override fun getValue(): T? {
        return super.getValue()
    }

    override fun setValue(value: T?) {
        if (Looper.myLooper() == Looper.getMainLooper())
            super.setValue(value)
        else
            super.postValue(value)
    }

    override fun postValue(value: T?) {
        super.postValue(value)
    }
}
