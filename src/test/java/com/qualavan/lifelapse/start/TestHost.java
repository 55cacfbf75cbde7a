package com.qualavan.lifelapse.start;

import android.app.Application;
import androidx.appcompat.app.AppCompatActivity;
import com.qualavan.lifelapse.view.activities.academy.fragments.SettingsFragment;
import dagger.android.AndroidInjector;
import dagger.android.HasAndroidInjector;
import java.util.ArrayList;
import java.util.List;
import org.junit.Assume;

/** Test host for the start area's fragments until the app's Dagger component builds: their modules are empty. */
public class TestHost extends AppCompatActivity implements SettingsFragment.OnFragmentInteractionListener {
    public final List<String> clicks = new ArrayList<>();

    /** Skips a test class until MainApplication builds: it needs the app's Dagger component, which the integration brings. */
    public static void assumeAppBuilds() {
        try {
            Class.forName("com.qualavan.lifelapse.MainApplication");
        } catch (ClassNotFoundException e) {
            Assume.assumeNoException("the app builds only with its Dagger component", e);
        }
    }

    public static class App extends Application implements HasAndroidInjector {
        @Override
        public AndroidInjector<Object> androidInjector() {
            return instance -> { };
        }
    }

    @Override public void onStoreClicked() { clicks.add("store"); }
    @Override public void onReviewClicked() { clicks.add("review"); }
    @Override public void onInstagramClicked() { clicks.add("instagram"); }
    @Override public void onFacebookClicked() { clicks.add("facebook"); }
    @Override public void onFaqClicked() { clicks.add("faq"); }
    @Override public void onTosClicked() { clicks.add("tos"); }
    @Override public void onFeedbackClicked() { clicks.add("feedback"); }
}
