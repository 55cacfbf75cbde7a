/*
 * Checks Home's settings tab: the loop and save-photos switches are written to the options
 * preferences when the activity pauses. Send Feedback first requests storage permissions and
 * starts a mail only once they are granted. home() builds and sets up Home directly and is shared
 * by the other tests in this package; the After hook clears file-provider roots through LaunchApp
 * after each test.
 */
package com.qualavan.lifelapse.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import androidx.appcompat.widget.SwitchCompat;
import com.qualavan.lifelapse.LaunchApp;
import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.model.store.sp.OptionsSharedPreferences;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Home's settings tab keeps its switches in the options preferences; feedback mails the log once storage is allowed. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    static final String HOME = StartFlowTest.SCREENS + "academy.HomeActivity";

    /**
     * setup() takes the activity through create, start and resume; the controller is returned so
     * callers can pause, resume or recreate it.
     */
    static ActivityController<? extends Activity> home() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(Class.forName(HOME).asSubclass(Activity.class), new Intent().setClassName(app, HOME)).setup();
    }

    @After
    public void forgetFileProviderRoots() throws Exception {
        LaunchApp.forgetFileProviderRoots();
    }

    @Test
    public void switchesAreSavedOnPauseAndFeedbackMailsTheLogOnlyWhenAllowed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<? extends Activity> controller = home();
        Activity home = controller.get();
        // The settings icon switches Home's pager to the settings tab; idling lets its views exist
        // before the lookups.
        home.findViewById(R.id.iconSettings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SwitchCompat loop = home.findViewById(R.id.optionsScreenLoopSwitch);
        SwitchCompat photos = home.findViewById(R.id.optionsScreenSavePhotosSwitch);
        // Each switch is flipped from whatever it starts as, so the test does not depend on the
        // stored defaults.
        boolean loopBefore = loop.isChecked();
        boolean photosBefore = photos.isChecked();
        loop.setChecked(!loopBefore);
        photos.setChecked(!photosBefore);

        home.findViewById(R.id.optionsScreenSendFeedback).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Two permissions are requested, so two denial codes are passed back in the same order.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        // The permission request is recorded as a started activity with this action, and the next
        // call returning null shows that no mail followed the denial.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Values are asserted only after pause, since pause is when they are written.
        controller.pause();
        assertEquals(!loopBefore, OptionsSharedPreferences.getLoopOption(home));
        // true is the default passed in, in case the setting was never stored.
        assertEquals(!photosBefore, OptionsSharedPreferences.getSaveToCameraSettings(home, true));

        controller.resume();
        // One second of looper time lets delayed work posted on resume run before the second tap.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        home.findViewById(R.id.optionsScreenSendFeedback).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The started intent wraps the mail in EXTRA_INTENT, as a chooser does.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        // The log travels as an EXTRA_STREAM URI.
        assertNotNull((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
