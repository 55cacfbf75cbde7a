/*
 * Declares the presenter contract for activities: lifecycle hooks, a flag for button presses,
 * runtime permission checking and an info dialog. The nested View lists what a presenter can ask
 * its activity to do, from requesting permissions and showing the info dialog to starting
 * activities, opening web pages or custom tabs, closing with a result and opening files.
 */
package com.qualavan.lifelapse.base.mvp

import android.content.Context
import android.content.Intent
import android.os.Bundle
import java.io.FileDescriptor
import java.util.ArrayList

interface BaseActivityPresenter<T> : BasePresenter<T> {

    fun onResume()
    fun onStart()
    fun onStop()

    fun setBtnNotClicked(isBtnPressed: Boolean)
    fun isBtnNotClicked(): Boolean
    fun resetBtnNotClickedFlag()
    /**
     * Permission checking
     */

    // Check permissions at runtime
    fun checkPermission(context: Context, permissions: Array<String>)

    fun getGrantedPermission(permissions: Array<out String>, grantResults: IntArray)

    fun permissionsWereGranted(permissions: Array<String>): Boolean

    /**
     * Info dialog
     */

    fun createInfoDialog(context: Context, titleRes: Int, msg: Any, positiveRes: Int)

    fun dismissDialog()

    fun showDialog()

    /**
     * Abstract view
     */
    interface View : BasePresenter.View {
        fun requestPermission(permissions: Array<out String>)
        // This receives both the requested and the granted permission lists, with untyped
        // elements.
        fun permissionsGranted(permissionsForRequest: ArrayList<*>, permissionsGranted: ArrayList<*>)

        // Info dialog
        fun showInfoDialog(titleRes: Int, msg: Any, positiveRes: Int)

        //OPEN NEW ACTIVITY OR WEBPAGE IN BROWSER OR CHROME TAB
        fun baseViewStartActivity(intent: Intent, requestCode: Int)
        fun openWebView(url: String, titleRes: Int)
        fun openChromeTab(url: String)
        fun closeActivityForResult(resultCode: Int, bundle: Bundle?)
        fun openFile(path: String): FileDescriptor?
    }
}
