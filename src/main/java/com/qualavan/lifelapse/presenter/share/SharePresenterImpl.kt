/*
 * Saves shared media into the device camera folder and then closes the screen with a result
 * message. It pairs each path with the file name at the same index and picks a saver from the MIME
 * type prefix.
 */
package com.qualavan.lifelapse.presenter.share

import android.content.Context
import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.base.mvp.BaseActivityPresenterImpl
import com.qualavan.lifelapse.model.store.files.MediaFiles
import java.io.File

class SharePresenterImpl(view: SharePresenter.View) :
        BaseActivityPresenterImpl<SharePresenter.View>(),
        SharePresenter {

    init {
        this.view = view
    }

    override fun saveItems(context: Context, type: String, fileNames: ArrayList<String>?,
                           filePathList: ArrayList<String>?) {
        // The lists must both be non-empty and the same length. Otherwise nothing is saved and the
        // view is never closed.
        if (filePathList != null && filePathList.size > 0 && fileNames != null && fileNames.size > 0
                && fileNames.size == filePathList.size) {
            val sizeFilePathList = filePathList.size
            for (j in 0 until sizeFilePathList) {
                val filePath = filePathList[j]
                val fileName = fileNames[j]
                val fileMedia = File(filePath)
                try {
                    // The first matching branch wins, so "image/gif" must be tested before the
                    // wider "image/" prefix. A type matching no branch (e.g. "audio/mpeg") skips
                    // the file without any error.
                    when {
                        type.startsWith("video/") -> MediaFiles.saveVideoToDCIMCamera(context,
                                fileMedia, fileName, true)
                        type.startsWith("image/gif") -> MediaFiles.saveGifToDCIMCamera(context,
                                fileMedia, fileName)
                        type.startsWith("image/") -> MediaFiles.savePhotoToDCIMCamera(context,
                                fileMedia, fileName)
                    }
                } catch (e: Exception) {
                    // The first failure stops the loop: files saved before it stay saved, and the
                    // remaining ones are not tried.
                    e.printStackTrace()
                    view?.closeScreen(R.string.error_save_media_enough_memory)
                    return
                }
            }
            // The success message is shown only after every pair was handled without an exception.
            view?.closeScreen(R.string.save_item_successful)
        }
    }
}
