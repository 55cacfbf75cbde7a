package com.qualavan.lifelapse.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.appcompat.widget.SwitchCompat;
import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.model.store.sp.OptionsSharedPreferences;
import com.qualavan.lifelapse.view.activities.academy.fragments.SettingsFragment;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A8: the settings switches are kept in the options preferences, and the links go to the host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestHost.App.class)
public class SettingsFragmentTest {
    @Test
    public void switchesAreSavedOnPauseAndFeedbackGoesToHost() {
        ActivityController<TestHost> controller = Robolectric.buildActivity(TestHost.class).setup();
        TestHost host = controller.get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, SettingsFragment.Companion.newInstance()).commitNow();
        SwitchCompat loop = host.findViewById(R.id.optionsScreenLoopSwitch);
        SwitchCompat photos = host.findViewById(R.id.optionsScreenSavePhotosSwitch);
        boolean loopBefore = loop.isChecked();
        boolean photosBefore = photos.isChecked();
        loop.setChecked(!loopBefore);
        photos.setChecked(!photosBefore);

        host.findViewById(R.id.optionsScreenSendFeedback).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("feedback"), host.clicks);

        controller.pause();
        assertEquals(!loopBefore, OptionsSharedPreferences.getLoopOption(host));
        assertEquals(!photosBefore, OptionsSharedPreferences.getSaveToCameraSettings(host, true));
    }
}
