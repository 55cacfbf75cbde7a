/*
 * Implements the example presenter by holding the view it is given and answering setString with a
 * fixed toast text.
 */
package com.qualavan.lifelapse.base.example_mvp_usage

import com.qualavan.lifelapse.base.mvp.BaseActivityPresenterImpl

class ExampleMvpPresenterImpl constructor(
    activityView: ExampleMvpPresenter.View
) : BaseActivityPresenterImpl<ExampleMvpPresenter.View>(),
        ExampleMvpPresenter {

    init {
        view = activityView
    }

    override fun setString() {
        view?.showToast("test string")
    }
}
