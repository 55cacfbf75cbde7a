/*
 * Base activity that ties an injected presenter to the screen lifecycle and gives subclasses
 * shared screen actions: permission requests, dialogs and toasts, starting or finishing screens
 * for results, opening links in a custom tab or an in-app web view, sharing files through a
 * chooser with an extra save-to-gallery entry, and picking images or audio.
 * DaggerAppCompatActivity injects the presenter in onCreate, so it is set before onStart first
 * forwards to it, and each later lifecycle callback forwards to it as well. isActivityRunning is
 * true only while the screen is resumed, and showInfoDialog relies on it. The companion holds
 * request codes and extra keys shared between screens.
 */
package com.qualavan.lifelapse.base.mvp

import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.LabeledIntent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.system.Os
import android.view.MenuItem
import android.widget.Toast

import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.model.analytics.ApplicationSelectorReceiver
import com.qualavan.lifelapse.view.activities.ShareActivity
import com.qualavan.lifelapse.view.activities.WebViewActivity
import com.qualavan.lifelapse.view.activities.store.StoreActivity

import dagger.android.support.DaggerAppCompatActivity

import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream

import javax.inject.Inject

abstract class BaseMvpActivity<T : BaseActivityPresenter<*>> : DaggerAppCompatActivity(),
    BaseActivityPresenter.View {

    /**
     * Results are routed only by request code, so each code must stay distinct from every other
     * code this activity or its subclasses use with startActivityForResult or requestPermissions.
     */
    companion object {
        const val REQUEST_CODE_REQUEST_PERMISSIONS = 123
        const val REQUEST_CODE_REQUEST_PICK_IMAGE = 124
        const val REQUEST_CODE_REQUEST_OPEN_CAMERA = 125
        const val REQUEST_CODE_REQUEST_OPEN_DETAILS = 126
        const val REQUEST_CODE_REQUEST_OPEN_EDIT = 127
        const val REQUEST_CODE_REQUEST_OPEN_PROJECT_SETTINGS = 128
        const val REQUEST_CODE_REQUEST_OPEN_PROJECT_ITEMS = 129

        @Deprecated(
            "Use StoreActivity.REQUEST_CODE_FOR_OPEN_STORE instead it",
            ReplaceWith("REQUEST_CODE_FOR_OPEN_STORE")
        )
        const val REQUEST_CODE_REQUEST_OPEN_STORE = 130
        const val REQUEST_CODE_REQUEST_OPEN_OPTIONS = 131
        const val REQUEST_CODE_REQUEST_OPEN_EDITOR = 132
        const val REQUEST_CODE_REQUEST_OPEN_EDITOR_PHOTO = 133
        const val REQUEST_CODE_REQUEST_PICK_MUSIC = 134
        const val REQUEST_CODE_REQUEST_OPEN_PROJECTS_PAGE = 7122

        /**
         * Keys for intent extras and result bundles; the sending and the receiving screen must use
         * the same constant for a value to arrive.
         */
        const val PARAM_PROJECT_ITEM = "BaseActivityProjectItem"
        const val PARAM_PROJECT_PREVIOUS_ITEM = "BaseActivityProjectPreviousItem"
        const val PARAM_PROJECT_ITEM_INDEX = "BaseActivityProjectItemIndex"
        const val PARAM_PROJECT_ITEM_MAX_ID = "BaseActivityProjectItemMaxId"
        const val PARAM_PROJECT_ITEM_MIN_ID = "BaseActivityProjectItemMinId"
        const val PARAM_PROJECT_ITEM_UPDATED_IDS = "BaseActivityProjectItemUpdatedIds"
        const val PARAM_PROJECT_ITEM_REMOVED_ITEMS = "BaseActivityProjectItemRemovedItems"
        const val PARAM_PROJECT_ITEM_IS_READY = "BaseActivityProjectItemIsReady"
        const val PARAM_PROJECT_FIRST_ITEM = "BaseActivityProjectFirstItem"
        const val PARAM_PROJECT_NAME = "BaseActivityProjectName"
        const val PARAM_PROJECT_ID = "BaseActivityProjectId"
        const val PARAM_PROJECT_IS_NEW = "BaseActivityProjectIsNew"
        const val PARAM_PROJECT_WAS_UPDATED = "BaseActivityProjectWasUpdated"
        const val PARAM_AUDIO_STORE_ID = "BaseActivityAudioStoreId"
        const val PARAM_SHARE_PATH = "BaseActivitySharePath"
        const val PARAM_SHARE_FILENAME = "BaseActivityShareFilename"
        const val PARAM_CLEAR_GLIDE_CACHE = "BaseActivityClearGlideCache"
        const val PARAM_IS_FROM_NOTIFICATION = "BaseActivityIsFromNotification"
        const val PARAM_VIDEO_SOURCE = "PARAM_VIDEO_SOURCE"
        const val PARAM_FROM_TIMELINE = "PARAM_FROM_TIMELINE"
        const val PARAM_FROM_GRID = "PARAM_FROM_GRID"

    }

    @set:Inject
    lateinit var presenter: T

    /**
     * Set in onResume and cleared in onPause, so it is true only while the activity is in the
     * foreground.
     */
    protected var isActivityRunning = false

    override fun onStart() {
        super.onStart()
        presenter.onStart()
    }

    override fun onResume() {
        super.onResume()
        isActivityRunning = true
        presenter.onResume()
    }

    override fun onPause() {
        // Cleared before super.onPause, so a dialog requested while pausing is created but not
        // shown.
        isActivityRunning = false
        super.onPause()
    }

    override fun onStop() {
        // On the way down the presenter is notified before super, the reverse of onStart and
        // onResume, which call super first.
        presenter.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar Up arrow is treated as Back; super is still called and its result returned
        // for every item, including this one.
        if (item.itemId == android.R.id.home)
            onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only results for this class's own permission code reach the presenter; results for other
        // codes are ignored here.
        if (requestCode == REQUEST_CODE_REQUEST_PERMISSIONS) {
            presenter.getGrantedPermission(permissions, grantResults)
        }
    }

    override fun permissionsGranted(
        permissionsForRequest: ArrayList<*>,
        permissionsGranted: ArrayList<*>
    ) {
        // Stub <-- For Inheritance
    }

    /**
     * Opens the file, duplicates its descriptor with Os.dup so the copy stays valid after the
     * stream is closed in finally, and returns the copy. If opening or dup fails, the exception
     * goes to Crashlytics and null is returned. The caller is responsible for closing the returned
     * descriptor.
     */
    override fun openFile(path: String): FileDescriptor? {
        var fd: FileDescriptor? = null
        var inputStream: FileInputStream? = null
        try {
            inputStream = FileInputStream(File(path))
            fd = Os.dup(inputStream.fd)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        } finally {
            try {
                // Closing the stream releases only its own descriptor; the duplicate stays open.
                inputStream?.close()
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
        return fd
    }

    /**
     * The dialog is always built through the presenter, but shown only while the activity is
     * resumed; otherwise it is left created and unshown.
     */
    override fun showInfoDialog(titleRes: Int, msg: Any, positiveRes: Int) {
        presenter.createInfoDialog(this, titleRes, msg, positiveRes)
        if (isActivityRunning) {
            presenter.showDialog()
        }
    }

    override fun showToast(stringResId: Int, duration: Int) {
        Toast.makeText(this, getString(stringResId), duration).show()
        // Every toast shown through this method also resets the presenter's not-clicked flag.
        presenter.resetBtnNotClickedFlag()
    }

    override fun requestPermission(permissions: Array<out String>) {
        ActivityCompat.requestPermissions(
            this,
            permissions,
            REQUEST_CODE_REQUEST_PERMISSIONS
        )
    }

    /**
     * -1 means no result is wanted and plain startActivity is used; any other value, for example
     * REQUEST_CODE_REQUEST_OPEN_DETAILS (126), starts for result and comes back to
     * onActivityResult with 126.
     */
    override fun baseViewStartActivity(intent: Intent, requestCode: Int) {
        if (requestCode == -1) {
            startActivity(intent)
        } else {
            startActivityForResult(intent, requestCode)
        }
    }

    /**
     * A result Intent is always set, even when bundle is null, so the caller receives non-null
     * data; the activity then finishes.
     */
    override fun closeActivityForResult(resultCode: Int, bundle: Bundle?) {
        val intent = Intent()
        bundle?.let {
            intent.putExtras(bundle)
        }
        setResult(resultCode, intent)
        finish()
    }

    /**
     * With no connection a toast is shown and nothing launches. The tab toolbar uses the app's
     * primary color, and if no app can handle the custom tab intent the ActivityNotFoundException
     * is caught and reported with a toast.
     */
    override fun openChromeTab(url: String) {
        if (isConnected()) {
            val builder = CustomTabsIntent.Builder()
            builder.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary))
            val customTabsIntent = builder.build()
            try {
                customTabsIntent.launchUrl(this, Uri.parse(url))
            } catch (e: ActivityNotFoundException) {
                showToast(R.string.error_open_chrome_tabs, Toast.LENGTH_SHORT)
            }
        } else {
            showToast(R.string.web_view_screen_connection_error, Toast.LENGTH_SHORT)
        }
    }

    override fun openWebView(url: String, titleRes: Int) {
        if (isConnected()) {
            // The url and title resource go under literal string keys, which must match the keys
            // WebViewActivity reads.
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("WebViewActivityOpeningUrl", url)
            intent.putExtra("WebViewActivityScreenTitleRes", titleRes)
            startActivity(intent)
        } else {
            showToast(R.string.web_view_screen_connection_error, Toast.LENGTH_SHORT)
        }
    }

    /**
     * Subclasses may override this. The default request code is StoreActivity's.
     */
    protected open fun openStoreActivityForResult(requestCode: Int = StoreActivity.REQUEST_CODE_FOR_OPEN_STORE) {
        // The result returns to onActivityResult with the given requestCode.
        val intent = Intent(this, StoreActivity::class.java)
        startActivityForResult(intent, requestCode)
    }

    /**
     * Permission checking is delegated to the presenter with this activity as context.
     */
    protected fun checkPermission(permissions: Array<String>) {
        presenter.checkPermission(this, permissions)
    }

    /**
     * Shares one file through the system chooser, with read access granted on the intent so the
     * chosen app can open the content URI.
     */
    protected fun shareFile(path: String, type: String, fileName: String) {
        val file = File(path)
        // The authority must match a FileProvider declared in the manifest, and the file must lie
        // under one of its configured paths, or getUriForFile throws IllegalArgumentException.
        val fileUri = FileProvider.getUriForFile(this, "com.lifelapse.fileprovider", file)
        val share = Intent(Intent.ACTION_SEND)
        share.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        share.type = type
        share.putExtra(Intent.EXTRA_STREAM, fileUri)

        // The save-to-gallery entry is passed as an initial intent, so it appears in the chooser
        // beside the apps that handle ACTION_SEND.
        val intents = ArrayList<LabeledIntent>()
        intents.add(getSaveToGalleryIntent(path, type, fileName))

        // From API 22 createChooser takes an IntentSender, and the system broadcasts the chosen
        // component to ApplicationSelectorReceiver through it; older versions get a plain chooser
        // titled Share via with no callback.
        val chooserIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

            val receiver =
                Intent(this, ApplicationSelectorReceiver::class.java)
            // FLAG_MUTABLE lets the system add the chosen-component extra when it fires; request
            // code 0 with FLAG_UPDATE_CURRENT means shareFile and shareFiles reuse and update the
            // same PendingIntent.
            val pendingIntent = PendingIntent.getBroadcast(
                this,
                0,
                receiver,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
            Intent.createChooser(share, null, pendingIntent.intentSender)
        } else {
            Intent.createChooser(share, "Share via")
        }
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toTypedArray())

        startActivity(chooserIntent)
    }

    /**
     * Multi-file variant: each path becomes a content URI, all are sent together with
     * ACTION_SEND_MULTIPLE as a list under EXTRA_STREAM, and one MIME type covers every file.
     * pathList and fileNames are handed to the gallery entry as two separate lists in the order
     * given.
     */
    protected fun shareFiles(
        pathList: ArrayList<String>,
        type: String,
        fileNames: ArrayList<String>
    ) {
        val fileUriList = ArrayList<Uri>()
        for (path in pathList) {
            val file = File(path)
            val fileUri = FileProvider.getUriForFile(this, "com.lifelapse.fileprovider", file)
            fileUriList.add(fileUri)
        }
        val share = Intent(Intent.ACTION_SEND_MULTIPLE)
        share.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        share.type = type
        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUriList)

        val intents = ArrayList<LabeledIntent>()
        intents.add(getSaveToGalleryIntent(pathList, type, fileNames))

        val chooserIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

            val receiver =
                Intent(this, ApplicationSelectorReceiver::class.java)
            val pendingIntent = PendingIntent.getBroadcast(
                this,
                0,
                receiver,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
            Intent.createChooser(share, null, pendingIntent.intentSender)
        } else {
            Intent.createChooser(share, "Share via")
        }
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toTypedArray())

        startActivity(chooserIntent)
    }

    /**
     * Builds the chooser entry that targets ShareActivity directly, passing the raw path and file
     * name as extras instead of a content URI. LabeledIntent shows it with the save-to-gallery
     * label and launcher icon, and the given package name is where those resource ids are looked
     * up.
     */
    private fun getSaveToGalleryIntent(path: String, type: String, filename: String): LabeledIntent {
        val intent = Intent(this, ShareActivity::class.java)
        intent.action = Intent.ACTION_SEND
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        intent.type = type
        intent.putExtra(PARAM_SHARE_PATH, path)
        intent.putExtra(PARAM_SHARE_FILENAME, filename)
        return LabeledIntent(intent, "com.lifelapse", R.string.save_to_gallery, R.mipmap.ic_launcher)
    }
    /**
     * Several-file form of the entry above: paths and names go as string array lists under the
     * same keys as the single-file form, and the action tells the two forms apart.
     */
    private fun getSaveToGalleryIntent(
        pathList: ArrayList<String>,
        type: String,
        fileNames: ArrayList<String>
    ): LabeledIntent {
        val intent = Intent(this, ShareActivity::class.java)
        intent.action = Intent.ACTION_SEND_MULTIPLE
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        intent.type = type
        intent.putStringArrayListExtra(PARAM_SHARE_PATH, pathList)
        intent.putStringArrayListExtra(PARAM_SHARE_FILENAME, fileNames)
        return LabeledIntent(intent, "com.lifelapse", R.string.save_to_gallery, R.mipmap.ic_launcher)
    }

    /**
     * A null active network means no network at all, so the result is false; otherwise it follows
     * isConnected.
     */
    private fun isConnected(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = cm.activeNetworkInfo
        return netInfo != null && netInfo.isConnected
    }

    /**
     * Lets the user pick images through a chooser with multiple selection allowed, so the result
     * may carry several URIs in clipData or one in data; it returns with
     * REQUEST_CODE_REQUEST_PICK_IMAGE.
     */
    protected fun openGallery() {
        val intent = Intent()
        intent.type = "image/*"
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(
            Intent.createChooser(intent, "Select Picture"),
            REQUEST_CODE_REQUEST_PICK_IMAGE
        )
    }

    /**
     * Picks one audio file with ACTION_GET_CONTENT and no chooser; the result returns with
     * REQUEST_CODE_REQUEST_PICK_MUSIC.
     */
    protected fun openMusicList() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "audio/*"
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivityForResult(
            intent,
            REQUEST_CODE_REQUEST_PICK_MUSIC
        )
    }
}
