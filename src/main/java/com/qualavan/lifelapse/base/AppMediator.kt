/*
 * Fetches an activity-scoped view model through ViewModelProvider, so repeated calls with one
 * class return the same instance.
 */
package com.qualavan.lifelapse.base

import androidx.lifecycle.ViewModelProvider
import com.qualavan.lifelapse.base.mvp.BaseActivity2
import com.qualavan.lifelapse.base.mvp.BaseVm

class AppMediator {
    fun <T : BaseVm> interceptVm(activity: BaseActivity2, clazz: Class<T>): BaseVm {
        return ViewModelProvider(activity).get(clazz)
    }

}
