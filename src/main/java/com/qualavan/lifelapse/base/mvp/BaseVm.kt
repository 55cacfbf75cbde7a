package com.qualavan.lifelapse.base.mvp

import android.content.Context

import androidx.lifecycle.ViewModel

import com.qualavan.lifelapse.MainApplication
import com.qualavan.lifelapse.base.AppMediator
import com.qualavan.lifelapse.base.MLiveData
import com.qualavan.lifelapse.base.SLiveData

/**
 * Presenters still inherit this, so its fields exist on every presenter.
 */
@Deprecated("Do not use this class. It will be removed soon. Stick to MVP")
open class BaseVm : ViewModel() {
    /**
     * Read from MainApplication.appComponent when the object is constructed, so the component must
     * already exist before any subclass is created.
     */
    val appManager: AppMediator = MainApplication.appComponent.appMediator
    val context: Context = MainApplication.appComponent.context
    /**
     * Starts as false, so observers see "not loading" until something sets it.
     */
    var loading: MLiveData<Boolean> =
        MLiveData(false)
    var errorChannel: SLiveData<Any> =
        SLiveData()
    val infoChannel: SLiveData<Any> =
        SLiveData()
}
