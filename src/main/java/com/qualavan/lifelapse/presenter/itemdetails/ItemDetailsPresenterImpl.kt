/*
 * Drives the item details screen by decoding the item's photo or video preview off the main thread
 * and handing it to the view. The worker writes into newBitmap. Back on the main thread,
 * clearBitmap(false) recycles the shown bitmap and promotes the new one. onDestroy disposes any
 * pending decode and recycles both bitmaps. checkNewPath reloads the item to see whether its file
 * path changed.
 */
package com.qualavan.lifelapse.presenter.itemdetails

import android.graphics.Bitmap
import android.widget.Toast

import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.base.mvp.BasePresenterImpl
import com.qualavan.lifelapse.model.entities.ProjectItem
import com.qualavan.lifelapse.model.entities.ProjectItemsType
import com.qualavan.lifelapse.model.store.db.dao.ProjectItemsDao

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ItemDetailsPresenterImpl
constructor(view: ItemDetailsPresenter.ViewState, val item: ProjectItem)
    : BasePresenterImpl<ItemDetailsPresenter.ViewState>(), ItemDetailsPresenter {
    // This is the bitmap the view shows. While it is set, initData skips decoding, so a recreated
    // view reuses it.
    private var bitmap: Bitmap? = null
    private var newBitmap: Bitmap? = null
    private var decodeSubscription: Disposable? = null

    init {
        this.view = view
    }

    override fun onCreateView() {
        initData()
        // On the first call the decode is still running, so bitmap is null here and the image
        // arrives later through updatePhotoView.
        view?.initView(item, bitmap)
    }

    private fun initData() {
        if (bitmap != null)
            return

        var subscription: Disposable? = null
        subscription = Completable
                .create {
                    when {
                        item.type == ProjectItemsType.VIDEO -> {
                            setVideoPreview()
                        }
                        else -> {
                            setImageBitmap()
                        }
                    }
                    // If the subscription was disposed during decoding, nothing will show the
                    // result, so it is recycled here.
                    if (it.isDisposed) {
                        if (newBitmap?.isRecycled == false) newBitmap?.recycle()
                        newBitmap = null
                    }
                    it.onComplete()
                }
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    clearBitmap(false)
                    view?.updatePhotoView(bitmap)
                    subscription?.dispose()
                }, {
                    subscription?.dispose()
                })
        decodeSubscription = subscription
    }

    private fun setVideoPreview() {
        item.getPreview(true, -1, -1, false)?.let {
            // The copy is taken before item.clear(), so the presenter holds its own bitmap.
            this.newBitmap = it.copy(it.config, it.isMutable)
            item.clear()
        }
    }

    private fun setImageBitmap() {
        item.getCroppedImage(true, -1, -1)?.let {
            this.newBitmap = it.copy(it.config, it.isMutable)
            item.clear()
        }
    }

    override fun clearBitmap(clearAll: Boolean) {
        // The view is cleared before recycling so it never draws a recycled bitmap. Example: with
        // bitmap A, newBitmap B and clearAll false, A is recycled, bitmap becomes B, and newBitmap
        // becomes null.
        if (bitmap != null) {
            view?.updatePhotoView(null)
            if (bitmap?.isRecycled == false) bitmap?.recycle()
            bitmap = null
        }
        if (newBitmap != null) {
            if (!clearAll)
                bitmap = newBitmap
            else if (newBitmap?.isRecycled == false) newBitmap?.recycle()
            newBitmap = null
        }
    }

    override fun onDestroy() {
        decodeSubscription?.dispose()
        clearBitmap(true)
        super.onDestroy()
    }

    override fun checkNewPath() {
        var subscription: Disposable? = null
        subscription = ProjectItemsDao
                .getProjectItemById(item.id)
                .subscribe({
                    // An unchanged path gets the same not-found toast as a failed lookup.
                    if (it.filePath != item.filePath)
                        view?.updateVideoPath(it.filePath)
                    else
                        view?.showToast(R.string.item_details_screen_error_item_not_found, Toast.LENGTH_SHORT)
                    subscription?.dispose()
                }, {
                    view?.showToast(R.string.item_details_screen_error_item_not_found, Toast.LENGTH_SHORT)
                    subscription?.dispose()
                })
    }
}
