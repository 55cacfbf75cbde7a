/*
 * Pairs the example presenter's single action with the view callback that shows its toast.
 */
package com.qualavan.lifelapse.base.example_mvp_usage

import com.qualavan.lifelapse.base.mvp.BaseActivityPresenter

interface ExampleMvpPresenter : BaseActivityPresenter<ExampleMvpPresenter.View> {
    fun setString()

    interface View : BaseActivityPresenter.View {
        fun showToast(text: String)
    }
}
