/*
 * Covers the web sheets that the Learn carousel opens on Home. openSheet lays out the carousel,
 * taps a card and returns the fragment tagged "showModal". The tests then call the sheet's
 * WebViewClient and WebChromeClient directly to check link filtering, check that load callbacks
 * arriving after the sheet is closed do not crash, and check that recreating Home drops the sheet.
 */
package com.qualavan.lifelapse.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.view.activities.academy.fragments.LightingModalFragment;
import java.util.Collections;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The Academy's tripod card opens its sheet, which follows only https links and blocks links to this app's own download pages; a sheet that the system restores closes. */
@RunWith(RobolectricTestRunner.class)
public class AcademyWebModalTest {
    /**
     * A minimal request for the client's shouldOverrideUrlLoading: only the URL varies, and every
     * other field is fixed to a main-frame GET from a user gesture with no headers.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** Taps a card of the Learn carousel on Home (the tripod card is the third) and returns the sheet it opens. */
    private static Fragment openSheet(Activity home, int card) {
        RecyclerView learn = home.findViewById(R.id.listLearnItems);
        // Without a measure and layout pass the RecyclerView has no view holders, and
        // findViewHolderForAdapterPosition returns null.
        learn.measure(0, 0);
        // A 4000-pixel-wide area is used so the third card (position 2) is laid out too, not only
        // the first.
        learn.layout(0, 0, 4000, 1000);
        learn.findViewHolderForAdapterPosition(card).itemView.performClick();
        // The click commits the sheet's fragment through the main looper, so the looper is idled
        // before the tag lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("showModal");
    }

    @Test
    public void tripodCardOpensItsSheetWhichFiltersLinks() throws Exception {
        Activity home = SettingsFragmentTest.home().get();
        Fragment sheet = openSheet(home, 2);
        WebView webView = sheet.requireView().findViewById(R.id.web_modal_web_view);
        // Opening the tripod card loads the tripod_hacks_url string resource.
        assertEquals(home.getString(R.string.tripod_hacks_url), shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // false means the WebView loads the link itself; true means the client takes over and the
        // page does not follow it.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://www.lifelapse.example/tripod-hacks/part-2")));
        assertTrue(client.shouldOverrideUrlLoading(webView, request("http://www.lifelapse.example/plain")));
        // The app's own download link is intercepted, and the client shows the
        // app_already_installed toast instead.
        assertTrue(client.shouldOverrideUrlLoading(webView, request(home.getString(R.string.download_app_link_on_web_1))));
        assertEquals(home.getString(R.string.app_already_installed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadCallbacksAfterTheSheetIsClosedDoNotCrash() throws Exception {
        // A page still loading when the sheet is closed reports its progress and end to a fragment without a view: no crash.
        Activity home = SettingsFragmentTest.home().get();
        Fragment sheet = openSheet(home, 2);
        WebView webView = sheet.requireView().findViewById(R.id.web_modal_web_view);
        // Closing and idling destroys the sheet's view, while the webView reference stays usable
        // for the callbacks below.
        sheet.requireView().findViewById(R.id.close_web_modal_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(sheet.getView());
        String url = home.getString(R.string.tripod_hacks_url);
        // The callbacks run with the view gone; the test passes if neither throws.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 80);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    @Test
    public void theLightingSheetClosesWhenHomeIsRecreatedAroundIt() throws Exception {
        ActivityController<? extends Activity> home = SettingsFragmentTest.home();
        // Position 0 is the lighting card, which opens a LightingModalFragment.
        assertTrue(openSheet(home.get(), 0) instanceof LightingModalFragment);
        home.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation the fragment manager holds nothing under "showModal", so the restored
        // sheet has closed.
        assertNull(((FragmentActivity) home.get()).getSupportFragmentManager().findFragmentByTag("showModal"));
    }
}
