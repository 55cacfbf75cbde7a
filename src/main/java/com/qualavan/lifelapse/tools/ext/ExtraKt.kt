/*
 * Extension helpers for background and delayed work, zipping Rx or LiveData sources, throttled
 * clicks, margin layout params and rounding doubles. The functions share no state. The click
 * helpers tie each subscription to the CompositeDisposable the caller passes in.
 */
package com.qualavan.lifelapse.tools.ext

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Launches on GlobalScope, so the work is bound to no lifecycle, and only the returned Job can
 * cancel it.
 */
@Deprecated(message = "do not use it")
fun Any.runAsync(func: () -> Unit): Job =
    GlobalScope.launch(Dispatchers.Default) { func() }

@Deprecated(message = "do not use it")
fun Any.postDelay(delay: Int, func: () -> Unit) {
    // Handler() binds to the calling thread's looper, so off the main thread the delayed post is
    // first moved onto the main thread.
    if(Looper.myLooper() != Looper.getMainLooper()) { //if current thread is not UI thread, choose UI thread
        Handler(Looper.getMainLooper()).post {
            Handler().postDelayed({
                func()
            }, delay.toLong())
        }
    } else {
        Handler().postDelayed({
            func()
        }, delay.toLong())
    }
}

@Deprecated(message = "do not use it")
fun zip(vararg obs: ObservableSource<*>):  Observable<Array<out Any>>{
    val list = mutableListOf<ObservableSource<*>>()
    obs.forEach {
        list.add(it)
    }
    // The identity zipper emits an array holding the nth item of every source once each source has
    // produced its nth item.
    return Observable.zip(list)
        {it}
}

@Deprecated(message = "Do not use it")
fun zip(vararg liveItems: LiveData<*>): LiveData<List<Any?>> =
    MediatorLiveData<List<Any?>>().apply {
        // Holds the latest value per source, keyed by the LiveData instance.
        val zippedObjects = hashMapOf<LiveData<*>, Any?>()

        for (liveItem in liveItems)
            addSource(liveItem) { zipItem ->
                zippedObjects[liveItem] = zipItem
                // Nothing is emitted until every source has delivered once; after that each change
                // emits all latest values in argument order.
                if (zippedObjects.size < liveItems.size) return@addSource
                value = liveItems.map { zippedObjects[it] }
            }
    }


/**
 * throttleFirst passes the first click and drops others within the next second; the result is what
 * CompositeDisposable.add returns.
 */
fun View.safeClick(compositeDisposable: CompositeDisposable, invoke: () -> Unit) : Boolean {
    return compositeDisposable.add(
        RxView.clicks(this)
            .throttleFirst(1000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe({ invoke() }, Throwable::printStackTrace))
}

fun View.safeClickShort(compositeDisposable: CompositeDisposable, invoke: () -> Unit) : Boolean {
    return compositeDisposable.add(
        RxView.clicks(this)
            .throttleFirst(100, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe({ invoke() }, Throwable::printStackTrace))
}

@Deprecated(message = "do not use it")
fun View.setHeight(h: Int) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
        height = h
        // Reassigning the params makes the view request a new layout; views without
        // MarginLayoutParams stay unchanged.
        layoutParams = this
    }
}

@Deprecated(message = "do not use it")
fun View.setMargins(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
        // A null argument keeps that side's current margin.
        setMargins(
            left ?: leftMargin,
            top ?: topMargin,
            right ?: rightMargin,
            bottom ?: bottomMargin
            )
        layoutParams = this
    }
}

@Deprecated(message = "do not use it")
fun Double.round(decimals: Int): Double {
    // multiplier becomes 10^decimals: 3.14159.round(2) scales to 314.159, rounds to 314.0 and
    // divides back to 3.14.
    var multiplier = 1.0
    repeat(decimals) { multiplier *= 10 }
    return kotlin.math.round(this * multiplier) / multiplier
}
