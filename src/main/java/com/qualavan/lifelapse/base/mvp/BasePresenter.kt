/*
 * Smallest presenter contract: a view that can show toasts, plus teardown and a toast that takes a
 * context.
 */
package com.qualavan.lifelapse.base.mvp

import android.content.Context

interface BasePresenter<T> {
    interface View {
        fun showToast(stringResId: Int, duration: Int)
    }
    fun onDestroy()
    fun showToast(context: Context, stringResId: Int, duration: Int)
}
