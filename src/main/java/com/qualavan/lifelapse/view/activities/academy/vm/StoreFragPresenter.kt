/*
 * Declares the store fragment's presenter contract; its view adds nothing beyond the base view.
 */
package com.qualavan.lifelapse.view.activities.academy.vm

import com.qualavan.lifelapse.base.mvp.BasePresenter

interface StoreFragPresenter : BasePresenter<StoreFragPresenter.ViewState> {

    interface ViewState : BasePresenter.View {

    }
}
