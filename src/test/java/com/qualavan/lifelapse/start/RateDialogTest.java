/*
 * Checks the rating prompt that follows a video share: setting up ShareActivity with a video type
 * counts as the share, and the next driver start shows "Are you enjoying LifeLapse?". Its negative
 * button opens a second dialog, whose positive button opens the feedback page and clears the
 * stored prompt flag.
 */
package com.qualavan.lifelapse.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import com.qualavan.lifelapse.LaunchApp;
import com.qualavan.lifelapse.model.store.AppStore;
import com.qualavan.lifelapse.view.activities.ShareActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** After a video was shared, the next start asks for a rating; "not enjoying" leads to the feedback page and ends the prompt. */
@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {
    @Test
    public void afterAVideoShareTheNextStartAsksAndNotEnjoyingOpensFeedbackPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(ShareActivity.class, new Intent(app, ShareActivity.class).setType("video/*")).setup();
        new LaunchApp.Driver().start();
        AlertDialog first = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Are you enjoying LifeLapse?", shadowOf(first).getMessage().toString());
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The second dialog is shown through the main looper, so the looper is idled before
        // getLatestDialog.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog feedback = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button of the follow-up dialog starts an ACTION_VIEW intent for the
        // feedback URL.
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.photo-studio.example/feedback", opened.getDataString());
        // getShowRatingDialog false means later starts will not ask again.
        assertFalse(AppStore.INSTANCE.getShowRatingDialog());
    }
}
