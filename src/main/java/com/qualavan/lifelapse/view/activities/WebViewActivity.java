/*
 * Shows a web page whose URL arrives in the launching intent, with a progress bar that tracks
 * loading, and closes itself with a toast when the main page fails to load. onCreate reads the URL
 * extra first; without it the screen finishes at once and no layout is inflated. Otherwise it
 * binds the views, attaches a chrome client that feeds progress to the bar and a view client that
 * shows or hides the bar and reacts to errors, applies the WebView settings, and loads the URL.
 * Finally it applies an optional title resource, and the Up arrow acts as back.
 */
package com.qualavan.lifelapse.view.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qualavan.lifelapse.R;

/**
 * WebView screen
 */

public class WebViewActivity extends AppCompatActivity {

    /**
     * Intent extra key for the URL string; when it is missing, onCreate finishes the activity.
     */
    public static final String PARAM_OPENING_URL = "WebViewActivityOpeningUrl";
    /**
     * Intent extra key for a string resource id used as the action bar title; when it is absent,
     * the title is left as is.
     */
    public static final String PARAM_SCREEN_TITLE_RES = "WebViewActivityScreenTitleRes";

    @BindView(R.id.webViewScreenProgressBar)
    protected ProgressBar pbLoad;

    @BindView(R.id.webViewScreenWebView)
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String openUrl = getIntent().getStringExtra(PARAM_OPENING_URL);
        if (openUrl != null) {
            setContentView(R.layout.activity_web_view);
            // Binding has to follow setContentView so that pbLoad and webView are found in the
            // inflated layout; the listeners below rely on both fields being set.
            ButterKnife.bind(this);

            // The Up arrow is enabled only when the URL exactly equals the FAQ URL resource;
            // onOptionsItemSelected then turns a tap on it into a back press.
            if (openUrl.equals(getString(R.string.chrome_tab_faq_url))) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // WebView reports newProgress from 0 to 100 as the page loads.
                    pbLoad.setProgress(newProgress);
                }
            });
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // The bar is shown again on every page start, so it also reappears for pages
                    // reached by following links.
                    pbLoad.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    pbLoad.setVisibility(View.GONE);
                }

                // Both overloads route to the same handler, so a main page load error shows a
                // toast and closes the screen. The request-based overload fires for failed
                // subresources as well, so it reacts only to the main frame.
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    if (request.isForMainFrame()) {
                        handlerInternetError();
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // This overload has no main-frame check, so any call to it ends the screen.
                    handlerInternetError();
                }
            });

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setNeedInitialFocus(false);

            // Content provider access and access to other origins from file URLs are turned off.
            webSettings.setAllowContentAccess(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(false);

            webSettings.setSupportMultipleWindows(false);

            // DOM storage is enabled for pages that use web storage.
            webSettings.setDomStorageEnabled(true);

            webSettings.setAllowFileAccess(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

            // Loading starts only after the clients and settings are in place, so the first page
            // gets the progress, error and settings handling.
            webView.loadUrl(openUrl);

            // A value of -1 marks a missing extra, for example no title extra gives -1, and the
            // title is left unchanged.
            int screenTitleRes = getIntent().getIntExtra(PARAM_SCREEN_TITLE_RES, -1);
            if (screenTitleRes != -1) {
                getSupportActionBar().setTitle(getString(screenTitleRes));
            }
        } else {
            finish();
        }
    }

    /**
     * Both error callbacks call this method: it shows a short toast through the application
     * context and then closes the screen.
     */
    private void handlerInternetError() {
        Toast.makeText(getApplicationContext(), R.string.web_view_screen_connection_error, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item runs the back action, and super is still called and its result returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
