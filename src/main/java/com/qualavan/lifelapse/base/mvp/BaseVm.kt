/*
 * ViewModel base giving subclasses the app mediator and context from the application component,
 * plus live data for a loading flag, errors and info messages. withLoading wraps a Single so
 * loading is true from subscription until it succeeds, fails or is disposed, runs the work on the
 * IO scheduler and delivers on the main thread.
 */
package com.qualavan.lifelapse.base.mvp

import android.content.Context

import androidx.lifecycle.ViewModel

import com.qualavan.lifelapse.MainApplication
import com.qualavan.lifelapse.base.AppMediator
import com.qualavan.lifelapse.base.MLiveData
import com.qualavan.lifelapse.base.SLiveData

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

@Deprecated("Do not use this class. It will be removed soon. Stick to MVP")
open class BaseVm : ViewModel() {
    val appManager: AppMediator = MainApplication.appComponent.appMediator
    val context: Context = MainApplication.appComponent.context
    var loading: MLiveData<Boolean> =
        MLiveData(false)
    var errorChannel: SLiveData<Any> =
        SLiveData()
    val infoChannel: SLiveData<Any> =
        SLiveData()
}

fun <T> Single<T>.withLoading(vm: BaseVm, subscribe: Boolean = false): Single<T> {
    val res = this
            .doOnSubscribe {
                vm.loading.vl = true
            }
            .doFinally {
                vm.loading.vl = false
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    // With subscribe true the Single is also subscribed here and any error is posted to
    // errorChannel; the returned Single is cold, so subscribing to it again runs the work a second
    // time.
    var disposable: Disposable? = null
    if (subscribe)
        disposable = res.subscribe({
            disposable?.dispose()
        }, { e ->
            vm.errorChannel.data = e
            disposable?.dispose()
        })
    return res
}
