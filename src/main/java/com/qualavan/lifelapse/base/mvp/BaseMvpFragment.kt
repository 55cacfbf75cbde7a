/*
 * Base fragment holding a Dagger-injected presenter; it forwards onDestroy to the presenter before
 * the framework's own teardown, and shows toasts with the host activity as context.
 */
package com.qualavan.lifelapse.base.mvp

import android.widget.Toast

import dagger.android.support.DaggerFragment

import javax.inject.Inject

abstract class BaseMvpFragment<T: BasePresenter<*>> : DaggerFragment(),
    BasePresenter.View {

    @set:Inject
    lateinit var presenter: T

    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }

    override fun showToast(stringResId: Int, duration: Int) {
        Toast.makeText(activity, getString(stringResId), duration).show()
    }
}
