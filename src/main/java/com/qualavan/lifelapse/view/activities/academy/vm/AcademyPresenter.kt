/*
 * Declares the academy screen's presenter contract, which reports whether the user is pro and
 * pushes that flag to its view.
 */
package com.qualavan.lifelapse.view.activities.academy.vm

import com.qualavan.lifelapse.base.mvp.BasePresenter

interface AcademyPresenter : BasePresenter<AcademyPresenter.ViewState> {

    interface ViewState : BasePresenter.View {
        fun updateIsPro(isPro: Boolean)
    }

    fun checkIsPro(): Boolean
    fun updateIsPro()

}
