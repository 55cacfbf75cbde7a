package com.qualavan.lifelapse.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.orhanobut.hawk.Hawk;
import com.qualavan.lifelapse.model.entities.Project;
import com.qualavan.lifelapse.model.entities.ProjectNotificationType;
import com.qualavan.lifelapse.model.notification.AlarmReceiver;
import com.qualavan.lifelapse.model.notification.NotificationHelper;
import com.qualavan.lifelapse.model.store.db.dao.ProjectDao;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/** Project reminders: a daily reminder arms an alarm, and the alarm for today posts the notification titled with the project. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReminderTest {
    @Test
    public void dailyReminderIsScheduledAndItsAlarmPostsTheNotification() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setNewThreadSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        Context context = RuntimeEnvironment.getApplication();
        Realm.init(context);
        Hawk.init(context).build();
        Project project = ProjectDao.createProject().blockingGet();
        project.setName("Garden");
        project.setNotificationType(ProjectNotificationType.DAILY);
        project.setNotificationDaysId(new Integer[]{Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1});
        project.setNotificationDayTime("9:30");
        ProjectDao.updateProject(project).blockingGet();
        NotificationHelper.setReminder(context, project.getId(), project.getNotificationDaysId(), project.getNotificationDayTime(), false);
        assertNotNull(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        new AlarmReceiver().onReceive(context, new Intent().putExtra("BaseActivityProjectId", project.getId()));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertEquals("Garden", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle());
        ProjectDao.removeProject(project.getId()).blockingAwait();
    }
}
