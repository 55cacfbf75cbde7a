/*
 * Robolectric tests for ProjectSettingsActivity, opened from the grid's settings menu. Controls
 * are tapped by segment index, and save() presses Done and waits for the confirming toast. Each
 * test then checks the stored Project fields and the alarms held by the shadow AlarmManager, which
 * are found by a PendingIntent request code equal to the project id. The daily test also fires the
 * alarm by hand, opens the grid from the notification and replays a boot broadcast. Other tests
 * cover clearing the reminder, deleting the project, and an overnight window under a temporary
 * time zone.
 */
package com.qualavan.lifelapse.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.base.mvp.BaseMvpActivity;
import com.qualavan.lifelapse.model.entities.Project;
import com.qualavan.lifelapse.model.entities.ProjectNotificationType;
import com.qualavan.lifelapse.model.store.db.dao.ProjectDao;
import com.qualavan.lifelapse.view.activities.ProjectItemsActivity;
import com.qualavan.lifelapse.view.activities.ProjectSettingsActivity;
import com.qualavan.lifelapse.view.activities.academy.HomeActivity;

import io.realm.Realm;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Project settings from the grid's menu: name and reminders saved, alarms armed and cancelled, the alarm's notification opens the grid, boot re-arms, delete. */
@RunWith(RobolectricTestRunner.class)
public class ProjectSettingsTest {
    /**
     * Shared by all tests here: the alarm manager's shadow is queried after each save.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = app.getSystemService(AlarmManager.class);

    /**
     * Opens a one-item grid, picks Settings from its menu, and builds the settings screen from the
     * intent the grid started for a result. It also checks the request code that intent was
     * started with.
     */
    private ProjectSettingsActivity settings(Project project) {
        ProjectItemsActivity grid = Fixtures.grid(project, 1);
        shadowOf(grid).clickMenuItem(R.id.projectItemsMenuSettings);
        IntentForResult opened = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(BaseMvpActivity.REQUEST_CODE_REQUEST_OPEN_PROJECT_SETTINGS, opened.requestCode);
        ProjectSettingsActivity settings = Robolectric.buildActivity(ProjectSettingsActivity.class, opened.intent).setup().get();
        Fixtures.idle(200);
        return settings;
    }

    /**
     * Each control is a ViewGroup of segments, and segment picks a child by index; index 0 is the
     * first segment.
     */
    private static void tap(Activity screen, int control, int segment) {
        ((ViewGroup) screen.findViewById(control)).getChildAt(segment).performClick();
    }

    /**
     * Toasts are reset first, so the wait is satisfied only by the toast from this save.
     */
    private static void save(ProjectSettingsActivity settings) {
        ShadowToast.reset();
        shadowOf(settings).clickMenuItem(R.id.projectSettingsMenuDone);
        Fixtures.waitFor(() -> ShadowToast.getLatestToast() != null);
        Fixtures.idle(100);
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent request code equals the project id
     * cast to int, or null when none is armed.
     */
    private ScheduledAlarm alarm(long projectId) {
        return shadowOf(alarms).getScheduledAlarms().stream()
                .filter(alarm -> shadowOf(alarm.operation).getRequestCode() == (int) projectId).findFirst().orElse(null);
    }

    @Test
    public void dailyReminderFiresANotificationThatOpensTheGridAndIsArmedAgainAfterBoot() throws Exception {
        Project project = Fixtures.photoProject("Garden", 1);
        ProjectSettingsActivity settings = settings(project);
        ((EditText) settings.findViewById(R.id.projectSettingsNameEdit)).setText("Balcony");
        // Segment 2 of the notification control is the one the test expects to be stored as DAILY.
        tap(settings, R.id.projectSettingsNotificationControl, 2);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives the 0–6 segment index of
        // today's day button.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        // The day four days later is tapped before today. For today = 5 that is (5+4)%7 = 2, and
        // the stored days come back as [2, 5], in ascending order whatever the tap order.
        tap(settings, R.id.projectSettingsDaysControl, (today + 4) % 7);
        tap(settings, R.id.projectSettingsDaysControl, today);
        save(settings);
        Project saved = Fixtures.await(ProjectDao.getProjectById(project.getId()));
        assertEquals("Balcony", saved.getName());
        assertEquals(ProjectNotificationType.DAILY, saved.getNotificationType());
        assertEquals(List.of(Math.min(today, (today + 4) % 7), Math.max(today, (today + 4) % 7)), saved.getNotificationDaysId());
        // Leaving the screen returns the saved name under "BaseActivityProjectName".
        settings.onBackPressed();
        assertEquals("Balcony", shadowOf(settings).getResultIntent().getStringExtra("BaseActivityProjectName"));

        ScheduledAlarm alarm = alarm(project.getId());
        // The armed alarm is cancelled and its PendingIntent is sent by hand, which stands in for
        // the alarm firing.
        alarms.cancel(alarm.operation);
        alarm.operation.send();
        Fixtures.idle(300);
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // The latest notification is titled with the new project name, and its content intent is
        // used to open the grid.
        assertEquals("Balcony", shadowOf(posted.get(posted.size() - 1)).getContentTitle());
        Intent tapped = shadowOf(posted.get(posted.size() - 1).contentIntent).getSavedIntent();
        ProjectItemsActivity grid = Robolectric.buildActivity(ProjectItemsActivity.class, tapped).setup().get();
        RecyclerView cards = grid.findViewById(R.id.projectItemsScreenItems);
        Fixtures.waitFor(() -> cards.getAdapter().getItemCount() == 1);
        // After the firing and the grid opening, an alarm for the project exists again; it is
        // cancelled so that only the boot broadcast can arm the next one.
        alarms.cancel(alarm(project.getId()).operation);
        assertNull(alarm(project.getId()));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Fixtures.idle(300);
        assertNotNull(alarm(project.getId()));
    }

    @Test
    public void hourlyReminderIsArmedNoneCancelsItAndDeleteGoesHome() throws Exception {
        Project project = Fixtures.photoProject("Hours", 1);
        ProjectSettingsActivity settings = settings(project);
        // Segment 1 is stored as HOURLY and needs the start and end times picked in the two time
        // dialogs.
        tap(settings, R.id.projectSettingsNotificationControl, 1);
        settings.findViewById(R.id.projectSettingsChooseStartTime).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Fixtures.idle(100);
        settings.findViewById(R.id.projectSettingsChooseEndTime).performClick();
        picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(22, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Fixtures.idle(100);
        save(settings);
        Project saved = Fixtures.await(ProjectDao.getProjectById(project.getId()));
        // Picking 7:05 is stored zero-padded as "07:05".
        assertEquals("07:05", saved.getNotificationStartTime());
        assertEquals(ProjectNotificationType.HOURLY, saved.getNotificationType());
        assertNotNull(alarm(project.getId()));

        // Segment 0 stores no reminder, and saving it leaves no alarm for the project.
        tap(settings, R.id.projectSettingsNotificationControl, 0);
        save(settings);
        assertNull(alarm(project.getId()));

        // Activities started earlier are cleared, so the wait below only sees the navigation that
        // follows the delete.
        shadowOf(settings).clearNextStartedActivities();
        settings.findViewById(R.id.projectSettingsDeleteBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Fixtures.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent home = shadowOf(settings).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Deleting goes to HomeActivity with "ProjectsFragmentOpening" set, and Realm no longer
        // holds the project.
        assertTrue(home.getBooleanExtra("ProjectsFragmentOpening", false));
        assertFalse(Realm.getDefaultInstance().where(Project.class).findAll().contains(project));
    }

    @Test
    public void overnightHourlyReminderSetInTheMorningWaitsForTonightsStart() throws Exception {
        // A 22:00-06:00 hourly reminder saved at 10:00 local time is armed for tonight's 22:00, not for a time already past.
        TimeZone zone = TimeZone.getDefault();
        // Epoch millis modulo one day give the time since UTC midnight, here in minutes.
        long minutesSinceMidnightUtc = Calendar.getInstance().getTimeInMillis() % AlarmManager.INTERVAL_DAY / 60_000;
        // The offset makes local time 10:00: (600 − m) mod 1440 minutes. At 14:30 UTC, m = 870 and
        // floorMod(−270, 1440) = 1170, a +19:30 offset, and 14:30 + 19:30 is 10:00.
        TimeZone.setDefault(new SimpleTimeZone((int) Math.floorMod(10 * 60 - minutesSinceMidnightUtc, 24 * 60) * 60_000, "Ten"));
        // The default zone is restored in finally, so later tests in the same JVM keep the
        // original zone even if an assertion fails.
        try {
            Project project = Fixtures.photoProject("Nights", 1);
            ProjectSettingsActivity settings = settings(project);
            tap(settings, R.id.projectSettingsNotificationControl, 1);
            settings.findViewById(R.id.projectSettingsChooseStartTime).performClick();
            ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(22, 0);
            ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Fixtures.idle(100);
            settings.findViewById(R.id.projectSettingsChooseEndTime).performClick();
            ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(6, 0);
            ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Fixtures.idle(100);
            save(settings);

            // Today at 22:00 in the "Ten" zone is twelve hours after the save. Milliseconds are
            // left as they are, so both sides are compared in whole seconds.
            Calendar tonight = Calendar.getInstance();
            tonight.set(Calendar.HOUR_OF_DAY, 22);
            tonight.set(Calendar.MINUTE, 0);
            tonight.set(Calendar.SECOND, 0);
            assertEquals(tonight.getTimeInMillis() / 1000, alarm(project.getId()).triggerAtTime / 1000);
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
