package com.qualavan.lifelapse.start;

import android.app.Application;
import androidx.appcompat.app.AppCompatActivity;
import com.qualavan.lifelapse.view.activities.academy.fragments.SettingsFragment;
import dagger.android.AndroidInjector;
import dagger.android.HasAndroidInjector;
import java.util.ArrayList;
import java.util.List;

/** Test host for the start area's fragments until the app's Dagger component builds: their modules are empty. */
public class TestHost extends AppCompatActivity implements SettingsFragment.OnFragmentInteractionListener {
    public final List<String> clicks = new ArrayList<>();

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
