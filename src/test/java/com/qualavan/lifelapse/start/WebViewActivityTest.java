/*
 * Checks the in-app web page opened from Home's settings tab. openFromSettings taps a settings
 * link and builds WebViewActivity from the intent recorded for it. The FAQ link shows the title
 * "FAQ" and loads the FAQ URL resource. For the terms page, a host-lookup error passed to the
 * WebViewClient finishes the activity with a connection-error toast.
 */
package com.qualavan.lifelapse.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.view.activities.WebViewActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Settings' FAQ and terms open the in-app web page, which loads its URL under its title; a load error closes it with a message. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * Robolectric only records the intent the tap starts, so the activity is built and set up from
     * that intent.
     */
    private WebViewActivity openFromSettings(int link) throws Exception {
        Activity home = SettingsFragmentTest.home().get();
        home.findViewById(R.id.iconSettings).performClick();
        // Idling after each tap lets the tab switch and the link's start run before the next step.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(link).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
    }

    @Test
    public void faqLoadsItsUrlUnderItsTitle() throws Exception {
        WebViewActivity activity = openFromSettings(R.id.optionsScreenTutorialsFaq);
        assertEquals("FAQ", activity.getSupportActionBar().getTitle());
        WebView webView = activity.findViewById(R.id.webViewScreenWebView);
        assertEquals(activity.getString(R.string.chrome_tab_faq_url), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void loadErrorClosesWithMessage() throws Exception {
        WebViewActivity activity = openFromSettings(R.id.optionsScreenTos);
        WebView webView = activity.findViewById(R.id.webViewScreenWebView);
        String terms = activity.getString(R.string.chrome_tab_tos_url);
        assertEquals(terms, shadowOf(webView).getLastLoadedUrl());
        // The older four-argument onReceivedError is called directly with the error code, a
        // description and the failing URL.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", terms);
        // The error finishes the page and shows the web_view_screen_connection_error text as a
        // toast.
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.web_view_screen_connection_error), ShadowToast.getTextOfLatestToast());
    }
}
