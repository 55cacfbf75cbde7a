/*
 * Checks asynchronously whether the store is unlocked and records the result in LastProjectLog.
 * Work runs on the computation scheduler, and results arrive on the main thread.
 */
package com.qualavan.lifelapse.presenter.shop

import com.qualavan.lifelapse.base.mvp.BaseActivityPresenterImpl
import com.qualavan.lifelapse.model.entities.StoreStatus
import com.qualavan.lifelapse.model.managers.StoreManager
import com.qualavan.lifelapse.model.store.AppStore
import com.qualavan.lifelapse.model.store.sp.LastProjectLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Date

class StorePresenterImpl(view: StorePresenter.ViewState) :
        BaseActivityPresenterImpl<StorePresenter.ViewState>(),
        StorePresenter {

    private var isPro = false
    /**
     * Set while a check is in flight, so repeated calls are ignored. Both callbacks clear it, so a
     * later call can start a new check.
     */
    private var isProUpdating = false

    init {
        this.view = view
    }

    override fun checkStoreIsUnlock() {
        if (isProUpdating) return
        isProUpdating = true


        var disposable: Disposable? = null
        disposable = StoreManager.checkStoreIsUnlocked()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ storeStatus ->
                    isPro = storeStatus != StoreStatus.LOCK || AppStore.refTrailActivated
                    LastProjectLog.isAvailableLastProStatus = isPro

                    // The check time is stored only on success, so a failed check leaves the
                    // previous status and time unchanged.
                    LastProjectLog.timeLastChecking = Date().time
                    isProUpdating = false
                    // The lambda reads the variable, which holds the subscription by the time the
                    // main-thread callback runs.
                    disposable?.dispose()
                }, { throwable ->
                    isProUpdating = false
                    disposable?.dispose()
                })

    }


}
