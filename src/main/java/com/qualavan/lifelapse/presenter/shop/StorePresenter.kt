/*
 * Declares the store presenter contract: an unlock check, with a view that adds no members.
 */
package com.qualavan.lifelapse.presenter.shop

import com.qualavan.lifelapse.base.mvp.BaseActivityPresenter

interface StorePresenter : BaseActivityPresenter<StorePresenter.ViewState> {
    fun checkStoreIsUnlock()

    interface ViewState : BaseActivityPresenter.View {

    }
}
