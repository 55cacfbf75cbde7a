/*
 * Presenter base holding a nullable view reference; onDestroy clears it, so the presenter no
 * longer refers to the destroyed screen.
 */
package com.qualavan.lifelapse.base.mvp

import android.content.Context
import android.widget.Toast

abstract class BasePresenterImpl<T: BasePresenter.View> : BaseVm(),
    BasePresenter<T> {

    open var view: T? = null

    override fun showToast(context: Context, stringResId: Int, duration : Int) {
        Toast.makeText(context, context.getString(stringResId), duration).show()
    }

    override fun onDestroy() {
        view = null
    }
}
