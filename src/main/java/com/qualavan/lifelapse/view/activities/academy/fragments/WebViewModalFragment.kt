/*
 * Abstract bottom sheet that shows one web page, with the URL supplied by subclasses through
 * getURL. onViewCreated wires the close button, the progress bar, a navigation filter and the
 * WebView settings, and loads the URL only when there is no saved state. When state is saved, the
 * WebView history goes into the bundle, and onViewStateRestored restores it into the new view.
 * onCreateDialog makes the sheet open at full display height on a transparent background. The
 * WebView is paused and resumed together with the fragment.
 */
package com.qualavan.lifelapse.view.activities.academy.fragments

import android.app.Dialog
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.qualavan.lifelapse.R

@Suppress("OverridingDeprecatedMember", "DEPRECATION")
abstract class WebViewModalFragment : BottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Works with the savedInstanceState check in onViewCreated so the page is not loaded again
        // on a configuration change.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_web_view_modal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageButton>(R.id.close_web_modal_button).setOnClickListener {
            dismiss()
        }

        // Passes loading progress (0 to 100) to the progress bar. It goes through the fragment's
        // nullable view, so a callback after the view is destroyed does nothing.
        requireView().findViewById<WebView>(R.id.web_modal_web_view).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                this@WebViewModalFragment.view?.findViewById<ProgressBar>(R.id.web_modal_progress_bar)?.progress = newProgress
            }
        }

        // Shows the progress bar when a page starts loading and hides it when the page finishes.
        requireView().findViewById<WebView>(R.id.web_modal_web_view).webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                this@WebViewModalFragment.view?.findViewById<ProgressBar>(R.id.web_modal_progress_bar)?.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                this@WebViewModalFragment.view?.findViewById<ProgressBar>(R.id.web_modal_progress_bar)?.visibility = View.GONE
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                if (request?.isForMainFrame != true) {
                    handlerInternetError()
                }
            }

            // This is the deprecated overload, which is why the class has @Suppress. Every error
            // reported through it shows the connection toast.
            override fun onReceivedError(
                    view: WebView,
                    errorCode: Int,
                    description: String,
                    failingUrl: String
            ) {
                handlerInternetError()
            }

            // Three store and download links from resources are blocked with an "already
            // installed" toast. Other https URLs use the default handling. Everything else, such
            // as an http link or a custom scheme, is blocked by returning true.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // When request is null the result is the string "null". It matches none of the
                // links and does not start with https, so it reaches the final return true.
                val url = request?.url.toString()
                if (url == resources.getString(R.string.download_app_link_on_web_1) || url == resources.getString(R.string.download_app_link_on_web_2) || url == resources.getString(R.string.store_link_on_web)) {
                    activity?.let {
                        Toast.makeText(it, resources.getString(R.string.app_already_installed), Toast.LENGTH_SHORT).show()
                    }

                    // Returning true keeps the WebView from loading the link.
                    return true
                } else if (url.startsWith("https://")) {
                    return super.shouldOverrideUrlLoading(view, request)
                }

                return true
            }
        }

        val webSettings = requireView().findViewById<WebView>(R.id.web_modal_web_view).settings
        webSettings.javaScriptEnabled = true
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webSettings.setNeedInitialFocus(false)
        webSettings.allowContentAccess = false
        webSettings.allowUniversalAccessFromFileURLs = false
        webSettings.allowFileAccessFromFileURLs = false
        webSettings.setSupportMultipleWindows(false)
        webSettings.domStorageEnabled = true
        webSettings.allowFileAccess = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true

        // With saved state, the page comes from restoreState in onViewStateRestored, so loading
        // here would replace the restored history.
        if (savedInstanceState == null) {
            requireView().findViewById<WebView>(R.id.web_modal_web_view).loadUrl(getURL())
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Inflates the same layout separately for use as the dialog's own content.
        val contentView = View.inflate(requireContext(), R.layout.fragment_web_view_modal, null)

        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setContentView(contentView)

        dialog.setOnShowListener {
            // Does nothing if the dialog is not a BottomSheetDialog.
            val bottomSheetDialog = it as? BottomSheetDialog ?: return@setOnShowListener
            val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)

            if (bottomSheet != null) {
                bottomSheet.setBackgroundColor(Color.TRANSPARENT)
                val layoutParams = bottomSheet.layoutParams
                // MATCH_PARENT height plus a peek height equal to the full display height in
                // pixels opens the sheet fully. For example, a 2000 px display gives a 2000 px
                // peek, not a partial sheet. The system metrics describe the whole display, not
                // the window.
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
                val displayHeight: Int = Resources.getSystem().displayMetrics.heightPixels

                BottomSheetBehavior.from(bottomSheet).peekHeight = displayHeight
            }
        }

        return dialog
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Writes the WebView back and forward list into the same bundle that onViewStateRestored
        // reads. requireView means this needs a live view.
        requireView().findViewById<WebView>(R.id.web_modal_web_view).saveState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState?.let {
            requireView().findViewById<WebView>(R.id.web_modal_web_view).restoreState(it)
        }
    }

    /**
     * Returns the page to load. It is called only when the view is created without saved state.
     */
    abstract fun getURL(): String

    override fun onPause() {
        // Pauses the WebView while the fragment is in the background, before super.onPause runs;
        // onResume undoes this.
        requireView().findViewById<WebView>(R.id.web_modal_web_view).onPause()
        super.onPause()
    }

    override fun onResume() {
        requireView().findViewById<WebView>(R.id.web_modal_web_view).onResume()
        super.onResume()
    }

    /**
     * Shows the connection error toast only while the fragment is attached to an activity.
     */
    private fun handlerInternetError() {
        activity?.let {
            Toast.makeText(it, resources.getString(R.string.web_view_screen_connection_error), Toast.LENGTH_SHORT).show()
        }
    }
}
