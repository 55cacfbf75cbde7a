/*
 * Covers the app start through the driver, using the activity declared in the manifest. A first
 * start shows the welcome pages and adds the example project. A second start shows What's New,
 * whose skip leads to Home. Selecting the last welcome page opens the store, and any store result
 * sent back to welcome ends on Home. A separate test starts the local file server by reflection
 * and reads a file over HTTP.
 */
package com.qualavan.lifelapse.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import com.google.android.material.tabs.TabLayout;
import com.qualavan.lifelapse.LaunchApp;
import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.model.store.AppStore;
import com.qualavan.lifelapse.view.activities.store.StoreActivity;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start from the manifest: welcome pages first, What's New on the next start, then Home; the file server. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    /**
     * Package prefix of the activities, joined with class names that the tests in this package
     * compare against.
     */
    static final String SCREENS = "com.qualavan.lifelapse.view.activities.";

    @Test
    public void firstStartWelcomesSecondShowsWhatsNewWhoseSkipGoesHome() throws Exception {
        LaunchApp.Driver driver = new LaunchApp.Driver();
        // Each driver.start() is a fresh app start, so the second call below sees the state the
        // first one saved.
        Activity welcome = driver.start();
        assertEquals(SCREENS + "welcome.WelcomeActivity", welcome.getClass().getName());
        assertTrue(LaunchApp.texts(welcome.getWindow().getDecorView()).contains(welcome.getString(R.string.onboarding_title_1)));
        // The example project is added during the first start.
        assertTrue(AppStore.INSTANCE.getExampleProjectAdded());

        Activity whatsNew = driver.start();
        assertEquals(SCREENS + "whatsnew.WhatsNewActivity", whatsNew.getClass().getName());
        whatsNew.findViewById(R.id.btn_skip_whatsnew).performClick();
        // Skip goes straight to Home and marks the What's New step done.
        assertEquals(SCREENS + "academy.HomeActivity", driver.settle().getClass().getName());
        assertTrue(AppStore.INSTANCE.isWhatsnewStepProceeded());
    }

    @Test
    public void lastWelcomePageOpensStoreAndAnyResultGoesHome() throws Exception {
        LaunchApp.Driver driver = new LaunchApp.Driver();
        Activity welcome = driver.start();
        ((TabLayout) welcome.findViewById(R.id.dots)).getTabAt(3).select();
        // Selecting dot 3, the last welcome page, opens the store and marks the welcome step done.
        Activity store = driver.settle();
        assertEquals(SCREENS + "store.StoreActivity", store.getClass().getName());
        assertTrue(AppStore.INSTANCE.isWelcomeStepProceeded());

        store.onBackPressed();
        // The store's result is delivered to welcome by hand with RESULT_CANCELED and no data; the
        // test asserts that Home follows even from this result.
        shadowOf(welcome).callOnActivityResult(StoreActivity.REQUEST_CODE_FOR_OPEN_STORE, Activity.RESULT_CANCELED, null);
        Activity home = driver.settle();
        assertEquals(SCREENS + "academy.HomeActivity", home.getClass().getName());
        assertTrue(LaunchApp.texts(home.getWindow().getDecorView()).contains(home.getString(R.string.tab_academy)));
    }

    /** The local file server serves the app's files folder over HTTP. */
    @Test
    public void fileServerServesFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Files.write(new File(app.getFilesDir(), "hello.txt").toPath(), "frame".getBytes());
        // The class is loaded by name and its first declared constructor is made accessible, then
        // called with the application.
        Constructor<?> constructor = Class.forName("com.qualavan.lifelapse.JettyServerRunnable").getDeclaredConstructors()[0];
        constructor.setAccessible(true);
        ((Runnable) constructor.newInstance(app)).run();
        // The server answers on port 8080, and /data/ maps to the files folder where hello.txt was
        // just written.
        try (InputStream in = new URL("http://127.0.0.1:8080/data/hello.txt").openStream()) {
            assertEquals("frame", new String(in.readAllBytes()));
        }
    }
}
