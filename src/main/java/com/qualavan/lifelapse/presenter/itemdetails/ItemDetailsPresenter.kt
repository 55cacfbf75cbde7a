/*
 * Defines the contract for the item details screen: the presenter decodes and releases the item's
 * image, and the view displays it or switches to a new video path.
 */
package com.qualavan.lifelapse.presenter.itemdetails

import android.graphics.Bitmap

import com.qualavan.lifelapse.base.mvp.BasePresenter
import com.qualavan.lifelapse.model.entities.ProjectItem

interface ItemDetailsPresenter : BasePresenter<ItemDetailsPresenter.ViewState> {
    fun clearBitmap(clearAll: Boolean)

    fun onCreateView()
    fun checkNewPath()

    interface ViewState : BasePresenter.View {
        fun initView(item: ProjectItem, bitmap: Bitmap?)

        fun updatePhotoView(bitmap: Bitmap?)
        fun updateVideoPath(path: String)
    }
}
