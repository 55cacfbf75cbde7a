/*
 * Presenter for the home screen that caches whether pro features are available and creates new
 * projects. checkStoreIsUnlock queries StoreManager on a computation thread, handles the answer on
 * the main thread, and stores the flag in memory and in LastProjectLog with a timestamp.
 * checkIsPro only reads that cached flag, so it stays false until a check has succeeded.
 * createNewProject inserts a project through ProjectDao and asks the view to open it as a new,
 * non-photo project.
 */
package com.qualavan.lifelapse.view.activities.academy

import android.content.Context
import com.qualavan.lifelapse.base.mvp.BaseActivityPresenterImpl
import com.qualavan.lifelapse.model.entities.StoreStatus
import com.qualavan.lifelapse.model.managers.StoreManager
import com.qualavan.lifelapse.model.store.AppStore
import com.qualavan.lifelapse.model.store.db.dao.ProjectDao
import com.qualavan.lifelapse.model.store.sp.LastProjectLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Date

class HomePresenterImpl(view: HomePresenter.View) : BaseActivityPresenterImpl<HomePresenter.View>(), HomePresenter {

    /**
     * Set for the duration of one store check so overlapping calls return early.
     */
    private var isProUpdating = false
    private var isPro = false

    init {
        this.view = view
    }

    override fun checkStoreIsUnlock() {
        // Cleared in both the success and the error handler, so a failed check does not block
        // later retries.
        if (isProUpdating) return
        isProUpdating = true

        var disposable: Disposable? = null
        disposable = StoreManager.checkStoreIsUnlocked()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ status ->
                    isPro = status != StoreStatus.LOCK || AppStore.refTrailActivated

                    LastProjectLog.isAvailableLastProStatus = isPro
                    // Milliseconds since the epoch, saved at the same moment as the status.
                    LastProjectLog.timeLastChecking = Date().time

                    isProUpdating = false
                    disposable?.dispose()
                }) { _ ->
                    isProUpdating = false
                    disposable?.dispose()
                }

    }

    override fun createNewProject(context: Context) {
        var disposable: Disposable? = null
        // No schedulers are set here, so openProject runs on whichever thread the DAO stream emits
        // on; it is skipped if the view is null, and on error nothing opens.
        disposable = ProjectDao.createProject()
                .subscribe({ projectEntity ->
                    view?.openProject(context, projectEntity.id, projectEntity.name, true, false)
                    disposable?.dispose()
                }) { _ ->
                    disposable?.dispose()
                }
    }

    /**
     * Returns the cached value without querying the store.
     */
    override fun checkIsPro(): Boolean {
        return isPro
    }

}
