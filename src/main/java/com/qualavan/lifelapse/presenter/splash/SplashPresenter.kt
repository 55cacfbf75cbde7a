/*
 * Splash screen presenter that stores its view and gets its dependencies from the application
 * component. It adds no behaviour of its own.
 */
package com.qualavan.lifelapse.presenter.splash

import com.qualavan.lifelapse.MainApplication
import com.qualavan.lifelapse.base.mvp.BaseActivityPresenter
import com.qualavan.lifelapse.base.mvp.BaseActivityPresenterImpl

class SplashPresenter(view: SplashPresenter.View) :
        BaseActivityPresenterImpl<SplashPresenter.View>(),
        BaseActivityPresenter<SplashPresenter.View> {

    interface View : BaseActivityPresenter.View

    init {
        this.view = view
        // The view is assigned before injection runs.
        MainApplication.appComponent.inject(this)
    }

}
