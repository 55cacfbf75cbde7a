/*
 * Decides whether the academy screen shows pro content. It asks StoreManager for the store unlock
 * status on a computation thread and delivers the answer to the view on the main thread. Each
 * updateIsPro call adds its subscription to one CompositeDisposable. onDestroy disposes that
 * container, so results that arrive after destruction are not delivered.
 */
package com.qualavan.lifelapse.view.activities.academy.vm

import com.qualavan.lifelapse.base.mvp.BasePresenterImpl
import com.qualavan.lifelapse.model.entities.StoreStatus
import com.qualavan.lifelapse.model.managers.StoreManager
import com.qualavan.lifelapse.model.store.AppStore

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class AcademyPresenterImpl(view: AcademyPresenter.ViewState) : BasePresenterImpl<AcademyPresenter.ViewState>(),
        AcademyPresenter {

    init {
        this.view = view
    }

    private var storeStatus: StoreStatus = StoreStatus.LOCK
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    override fun checkIsPro(): Boolean {
        return storeStatus == StoreStatus.UNLOCK
    }

    override fun updateIsPro() {
        val disposable = StoreManager.checkStoreIsUnlocked()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The view counts as pro when the status is anything other than LOCK, or when
                    // AppStore.refTrailActivated is true even though the store is locked.
                    view?.updateIsPro(it != StoreStatus.LOCK || AppStore.refTrailActivated)
                }, {
                    // On any error the view is told the user is not pro, and the error is logged.
                    view?.updateIsPro(false)
                    Timber.e(it)
                })
        compositeDisposable.add(disposable)
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
    }

}
