/*
 * Drives Home and the referral start through LaunchApp.Driver, which launches an activity or opens
 * a link and settle() returns the activity that ends up on top. The referral path selects the last
 * welcome page and presses continue. It then checks the stored referrer and the Firestore
 * documents the app wrote to firestore-documents.json in the files folder. Other tests check
 * Home's pager tabs and back handling, the new-project button, and the Academy grid built from
 * seeded Firestore data.
 */
package com.qualavan.lifelapse.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import com.qualavan.lifelapse.LaunchApp;
import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.model.store.AppStore;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The referral welcome page, Home's tabs and new-project button, the Academy GIF grid. */
@RunWith(RobolectricTestRunner.class)
public class HomeFlowTest {
    /**
     * Named by class string and loaded with Class.forName, like the other screens in these tests.
     */
    private static final String HOME = StartFlowTest.SCREENS + "academy.HomeActivity";

    /**
     * projects is passed as the ProjectsFragmentOpening extra; with true, the pager below starts
     * on page 2.
     */
    private static Activity home(LaunchApp.Driver driver, boolean projects) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        driver.launch(Class.forName(HOME).asSubclass(Activity.class),
                new Intent().setClassName(app, HOME).putExtra("ProjectsFragmentOpening", projects));
        return driver.settle();
    }

    /** A referred user's first start, from the friend's referral link: the referral welcome page's "continue" is pressed. */
    public static Activity continueReferral(LaunchApp.Driver driver) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID makes the user document name predictable, giving
        // user_android/device-1 as checked in the test.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // The welcome screen opened from this link is the referral welcome.
        Activity welcome = driver.open("https://friends.app.link/friend42?isRefferal14=1");
        ((TabLayout) welcome.findViewById(R.id.dots)).getTabAt(3).select();
        // Selecting tab 3 of the dots is the last welcome page, where the continue button is
        // pressed.
        driver.settle();
        welcome.findViewById(R.id.buttonContinue).performClick();
        return driver.settle();
    }

    @Test
    public void referralContinueCountsTheReferralAndStartsTheTrial() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(HOME, continueReferral(new LaunchApp.Driver()).getClass().getName());
        // The referrer is stored without the query string, while the link's last path segment,
        // friend42, names the links_android document.
        assertEquals("https://friends.app.link/friend42", AppStore.INSTANCE.getReferrerLinkId());
        assertTrue(AppStore.INSTANCE.getRefTrailActivated());
        assertTrue(AppStore.INSTANCE.isWelcomeStepProceeded());
        // The test reads back the documents the app wrote; the assertion message is the whole
        // file, so a failure shows what was written.
        String documents = new String(Files.readAllBytes(new File(app.getFilesDir(), "firestore-documents.json").toPath()));
        assertTrue(documents, documents.contains("links_android/friend42") && documents.contains("user_android/device-1"));
    }

    @Test
    public void tabsSwitchAndNewProjectOpensItsItems() throws Exception {
        LaunchApp.Driver driver = new LaunchApp.Driver();
        Activity home = home(driver, true);
        ViewPager pager = home.findViewById(R.id.fragmentHolder);
        // Four pages: with the projects extra set Home opens on page 2, the settings icon moves to
        // page 3, and back from there returns to page 0 rather than to 2.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        home.findViewById(R.id.iconSettings).performClick();
        assertEquals(3, pager.getCurrentItem());
        home.onBackPressed();
        assertEquals(0, pager.getCurrentItem());

        home.findViewById(R.id.fabAddNewProject).performClick();
        Activity items = driver.settle();
        assertEquals(StartFlowTest.SCREENS + "ProjectItemsActivity", items.getClass().getName());
        // -1 is the default when the extra is missing, so a positive value means a new project id
        // was passed.
        assertTrue(items.getIntent().getLongExtra("BaseActivityProjectId", -1) > 0);
    }

    @Test
    public void academyShowsGifsFromFirestoreAndOpensTheirVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The key prefix is the collection path the Academy grid reads its videos from.
        String videos = "Academy/main/Main_Videos/Main_Videos/Videos/";
        // Two videos are written in reverse order, b with order 2 and a with order 1, so position
        // 0 must be a if the grid sorts by order.
        Files.write(new File(app.getFilesDir(), "firestore-documents.json").toPath(), ("{\"" + videos + "b\":{\"placeholder_url\":\"file:///b.gif\",\"order\":2,\"youtube_id\":\"yt2\"},"
                + "\"" + videos + "a\":{\"placeholder_url\":\"file:///a.gif\",\"order\":1,\"youtube_id\":\"yt1\",\"is_new\":true}}").getBytes());
        LaunchApp.Driver driver = new LaunchApp.Driver();
        Activity home = home(driver, false);
        RecyclerView gifs = home.findViewById(R.id.listAcademyGifs);
        assertEquals(2, gifs.getAdapter().getItemCount());

        gifs.measure(0, 0);
        // Layout creates the view holders that findViewHolderForAdapterPosition needs.
        gifs.layout(0, 0, 1080, 4000);
        gifs.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping a, whose youtube_id is yt1, opens a vnd.youtube: URI.
        assertEquals("vnd.youtube:yt1", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
