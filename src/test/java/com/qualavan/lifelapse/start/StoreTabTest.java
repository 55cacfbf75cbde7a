/*
 * Covers the store tab inside Home. The test opens the tab with the store icon and finds the
 * StoreFragment among the fragments. Before any card is chosen, the button shows the free-version
 * text and the first feature is inactive. Choosing the yearly card switches the button to continue
 * and activates that feature. Pressing the button then leaves Home on top with no subscription.
 */
package com.qualavan.lifelapse.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.qualavan.lifelapse.LaunchApp;
import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.model.managers.StoreManager;
import com.qualavan.lifelapse.view.activities.academy.fragments.StoreFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Home's store tab: each card changes the feature list and the button; buying a year ends unbought. */
@RunWith(RobolectricTestRunner.class)
public class StoreTabTest {
    private static final String HOME = StartFlowTest.SCREENS + "academy.HomeActivity";

    @Test
    public void cardsChangeListAndButtonAndAYearStaysUnbought() throws Exception {
        LaunchApp.Driver driver = new LaunchApp.Driver();
        driver.launch(Class.forName(HOME).asSubclass(Activity.class), new Intent().setClassName(RuntimeEnvironment.getApplication(), HOME));
        Activity home = driver.settle();
        home.findViewById(R.id.iconStore).performClick();
        driver.settle();
        // Every fragment is checked, and the last StoreFragment found is used.
        StoreFragment tab = null;
        for (Fragment fragment : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StoreFragment) tab = (StoreFragment) fragment;
        }
        TextView button = tab.requireView().findViewById(R.id.buttonContinueFrag);
        assertEquals(home.getString(R.string.free_version_text), button.getText().toString());
        // onFeaturesRequested is read again after the card tap, so the list reflects the current
        // choice.
        assertFalse(tab.onFeaturesRequested().get(0).getActive());

        // Tapping the yearly card and settling updates both the button text and the feature list.
        tab.requireView().findViewById(R.id.layoutCardYearlyFrag).performClick();
        driver.settle();
        assertEquals(home.getString(R.string.continue_text), button.getText().toString());
        assertTrue(tab.onFeaturesRequested().get(0).getActive());

        button.performClick();
        // Home stays on top and getCurrentSubscription stays null, so the purchase ended unbought.
        assertEquals(HOME, driver.settle().getClass().getName());
        assertNull(StoreManager.getCurrentSubscription());
    }
}
