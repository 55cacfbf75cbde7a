/*
 * Decides, whenever a project's alarm arrives, whether a reminder is due now, and books the next
 * alarm. A boot broadcast instead makes NotificationHelper rebuild every project's alarm. For a
 * project alarm, the project is loaded by the id in the extras, and its DAILY day list or HOURLY
 * window is checked against the current local time. A match posts the notification through
 * NotificationHelper.
 */
package com.qualavan.lifelapse.model.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.qualavan.lifelapse.model.entities.ProjectNotificationType;
import com.qualavan.lifelapse.model.store.db.dao.ProjectDao;
import com.qualavan.lifelapse.tools.heavy_tools.DateAndTimeUtils;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null && context != null && intent.getAction()
                .equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {
            NotificationHelper.restartAllReminders(context);
            return;
        }
        // Alarms built by NotificationHelper carry the project id under this key. An intent
        // without it yields -1 and is dropped.
        long projectId = intent.getLongExtra("BaseActivityProjectId", -1);
        if (projectId != -1) {
            // A load error is swallowed, and so is a null project, so neither a notification nor a
            // new alarm follows.
            ProjectDao.getProjectById(projectId).subscribe(
                    project -> {
                        if (project != null) {
                            Calendar calendar =
                                    Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
                            int[] startTimeValues = DateAndTimeUtils.getHoursAndMinutesFromString(project.getNotificationStartTime());
                            int[] endTimeValues = DateAndTimeUtils.getHoursAndMinutesFromString(project.getNotificationEndTime());
                            int hour = calendar.get(Calendar.HOUR_OF_DAY);
                            int minutes = calendar.get(Calendar.MINUTE);
                            // DAILY: DAY_OF_WEEK runs from 1 (Sunday) to 7, so day ids are 0-based
                            // with Sunday as 0. HOURLY: the hour must fall inside the window,
                            // which may wrap past midnight, and the minute must equal the start
                            // minute. In the end hour the minute must also not pass the end
                            // minute. For example, window 22:15–02:30 fires at 23:15, 01:15 and
                            // 02:15.
                            if ((project.getNotificationType() == ProjectNotificationType.DAILY &&
                                    project.getNotificationDaysId().contains(calendar.get(Calendar.DAY_OF_WEEK) - 1)) ||
                                    (project.getNotificationType() == ProjectNotificationType.HOURLY && startTimeValues[0] != -1 &&
                                            startTimeValues[1] != -1 && endTimeValues[0] != -1 && endTimeValues[1] != -1 &&
                                            (
                                                    (startTimeValues[0] == endTimeValues[0] && (hour == startTimeValues[0])) ||
                                                    (startTimeValues[0] < endTimeValues[0] && (hour >= startTimeValues[0] && hour <= endTimeValues[0])) ||
                                                    (startTimeValues[0] > endTimeValues[0] && ((hour < startTimeValues[0] && hour <= endTimeValues[0]) || (hour >= startTimeValues[0] && hour <= 24)))
                                            ) &&
                                            minutes == startTimeValues[1] && (hour != endTimeValues[0] || minutes <= endTimeValues[1])))
                                NotificationHelper.showNotification(context, project.getId(), project.getName(),project.getType());
                            // From API 23 each alarm is one-shot, so the next one is booked after
                            // every fire, even when nothing was shown.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                NotificationHelper.restartReminder(context, project);
                        }
                    },
                    throwable -> {
                    }
            );
        }
    }
}
