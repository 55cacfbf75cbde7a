/*
 * Assigns WebViewActivity's progress bar and web view fields from views looked up by id, and
 * clears those fields again on unbind. The one-argument constructor searches the activity's decor
 * view, and the two-argument one searches a given root view. unbind works only once, because it
 * nulls the stored target first and a second call finds it null and throws.
 */
package com.qualavan.lifelapse.view.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualavan.lifelapse.R;

/**
 * initializes views
 */

public class WebViewActivity_ViewBinding implements Unbinder {
  private WebViewActivity target;

  public WebViewActivity_ViewBinding(WebViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
    this.target = target;

    target.pbLoad = Utils.findRequiredViewAsType(source, R.id.webViewScreenProgressBar, "field 'pbLoad'", ProgressBar.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webViewScreenWebView, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    WebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pbLoad = null;
    target.webView = null;
  }
}
