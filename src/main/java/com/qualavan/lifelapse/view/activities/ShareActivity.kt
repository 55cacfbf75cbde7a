/*
 * Receives share intents, requests storage permissions, then hands the shared file names and paths
 * to SharePresenter for saving. onCreate validates the intent, and onStart asks for permissions.
 * The permission callback then either starts the save or closes the screen. The presenter reports
 * back through closeScreen, which shows its result string and leaves.
 */
package com.qualavan.lifelapse.view.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.base.mvp.BaseMvpActivity
import com.qualavan.lifelapse.model.store.AppStore
import com.qualavan.lifelapse.presenter.share.SharePresenter

class ShareActivity : BaseMvpActivity<SharePresenter>(), SharePresenter.View {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        checkShareIntent()
    }

    private fun checkShareIntent() {
        val action = intent.action
        val type = intent.type
        // A shared video marks the rating dialog to be shown, but only when no value was stored
        // yet, so an earlier false is kept.
        if("video/*".equals(type, true)) {
            if(AppStore.showRatingDialog == null)
            AppStore.showRatingDialog = true
        }
        // Evaluates as (not SEND and not SEND_MULTIPLE) or type is null. For example, action VIEW
        // with type image/png is rejected, and so is SEND with no type.
        if (action != Intent.ACTION_SEND && action != Intent.ACTION_SEND_MULTIPLE||type==null) {
            showToast(R.string.save_item_error, Toast.LENGTH_SHORT)
            onBackPressed()
            return
        }
    }

    override fun onStart() {
        super.onStart()
        requestStoragePermissions()
    }

    private fun requestStoragePermissions() {
        checkPermission(
            arrayOf(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE
            )
        )
    }

    override fun permissionsGranted(
        permissionsForRequest: ArrayList<*>,
        permissionsGranted: ArrayList<*>
    ) {
        super.permissionsGranted(permissionsForRequest, permissionsGranted)
        // Both storage permissions must be in the granted list; granting only one counts as a
        // failure and closes the screen.
        if (permissionsGranted.size > 0 && permissionsGranted.contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            && permissionsGranted.contains(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        ) {
            onPermissionsGranted()
        } else {
            showToast(R.string.permission_granted_error_external_memory_save, Toast.LENGTH_SHORT)
            onBackPressed()
        }
    }

    private fun onPermissionsGranted() {
        val type = intent.type
        val action = intent.action
        var iPaths: ArrayList<String>? = null

        // A single share is wrapped into one-element lists so the presenter gets lists for both
        // actions; a missing extra gives an empty list here but null for SEND_MULTIPLE.
        if (action == Intent.ACTION_SEND) {
            iPaths = arrayListOf()
            val iPaths1 = arrayListOf<String>()
            val path =
                intent.getStringExtra("BaseActivityShareFilename")
            val fullPath =
                intent.getStringExtra("BaseActivitySharePath")
            path?.let { iPaths?.add(it) }
            fullPath?.let { iPaths1.add(it) }
            presenter.saveItems(this, type, iPaths, iPaths1)
        } else if (action == Intent.ACTION_SEND_MULTIPLE) {
            iPaths =
                intent.getStringArrayListExtra("BaseActivityShareFilename")
            val iPaths1 =
                intent.getStringArrayListExtra("BaseActivitySharePath")
            presenter.saveItems(this, type, iPaths, iPaths1)
        } else {
            presenter.saveItems(this, type, iPaths, null)
        }
    }

    override fun closeScreen(resultStringRes: Int) {
        showToast(resultStringRes, Toast.LENGTH_SHORT)
        onBackPressed()
    }
}
