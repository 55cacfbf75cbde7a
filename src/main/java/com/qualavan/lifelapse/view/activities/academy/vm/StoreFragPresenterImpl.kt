/*
 * Implements the store fragment presenter by binding the given view; everything else comes from
 * BasePresenterImpl.
 */
package com.qualavan.lifelapse.view.activities.academy.vm

import com.qualavan.lifelapse.base.mvp.BasePresenterImpl

class StoreFragPresenterImpl(view: StoreFragPresenter.ViewState) :
        BasePresenterImpl<StoreFragPresenter.ViewState>(),
        StoreFragPresenter {

    init {
        this.view = view
    }

}
