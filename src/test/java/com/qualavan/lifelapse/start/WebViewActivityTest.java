package com.qualavan.lifelapse.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.view.activities.WebViewActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A9: the in-app web page loads its URL under its title, and a load error closes it with a message. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebViewActivityTest {
    private WebViewActivity open(String url) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, WebViewActivity.class)
                .putExtra(WebViewActivity.PARAM_OPENING_URL, url)
                .putExtra(WebViewActivity.PARAM_SCREEN_TITLE_RES, R.string.web_view_screen_name_faq);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void loadsTheUrlUnderItsTitle() {
        String faq = RuntimeEnvironment.getApplication().getString(R.string.chrome_tab_faq_url);
        WebViewActivity activity = open(faq);
        assertEquals("FAQ", activity.getSupportActionBar().getTitle());
        WebView webView = activity.findViewById(R.id.webViewScreenWebView);
        assertEquals(faq, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void loadErrorClosesWithMessage() {
        WebViewActivity activity = open("https://www.lifelapse.example/terms");
        WebView webView = activity.findViewById(R.id.webViewScreenWebView);
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", "https://www.lifelapse.example/terms");
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.web_view_screen_connection_error), ShadowToast.getTextOfLatestToast());
    }
}
