package com.qualavan.lifelapse.base.mvp

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Sets vm.loading true on subscribe and false on success, error or dispose. Work runs on io and
 * results arrive on the main thread.
 */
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
    var disposable: Disposable? = null
    // This internal subscription sends errors to errorChannel. The returned Single is still cold,
    // so each later subscribe runs it again.
    if (subscribe)
        disposable = res.subscribe({
            disposable?.dispose()
        }, { e ->
            vm.errorChannel.data = e
            disposable?.dispose()
        })
    return res
}
