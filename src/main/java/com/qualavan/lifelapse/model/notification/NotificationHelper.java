/*
 * Schedules per-project reminder alarms with AlarmManager and posts the reminder notification once
 * AlarmReceiver finds one due. Each setReminder variant works out the next trigger time, cancels
 * the project's previous alarm, enables AlarmReceiver and registers a broadcast PendingIntent
 * keyed by the project id. The daily variant takes week-day ids plus an hour and minute; the
 * hourly one takes a start and an end time. From API 23 alarms are one-shot and AlarmReceiver
 * calls restartReminder after each fire, while older versions use repeating alarms.
 * restartAllReminders reschedules every project and uses a static flag to mute showNotification
 * until it finishes.
 */
package com.qualavan.lifelapse.model.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.model.entities.Project;
import com.qualavan.lifelapse.model.entities.ProjectItemsType;
import com.qualavan.lifelapse.model.entities.ProjectNotificationType;
import com.qualavan.lifelapse.model.store.db.dao.ProjectDao;
import com.qualavan.lifelapse.tools.heavy_tools.DateAndTimeUtils;
import com.qualavan.lifelapse.tools.heavy_tools.EmojiHelper;
import com.qualavan.lifelapse.view.activities.ProjectItemsActivity;

import java.util.ArrayList;
import java.util.Calendar;

public class NotificationHelper {

    /**
     * Shared with restartAllReminders, and false only while that method is rescheduling. While it
     * is false, showNotification posts nothing.
     */
    private static boolean remindersAreNotRestarting = true;

    private static final String NOTIFICATION_GENERAL_CHANNEL = "General notifications";

    /**
     * Method shows notification with this parameters.
     * @param context - Context
     * @param projectId - Information about which project current notification belongs to.
     * @param projectName - Name of the project to which current notification belongs.
     * @param type - Information whether the current project is photo or video.
     */
    protected static void showNotification(Context context, long projectId, String projectName, ProjectItemsType type) {
        // Returns silently while reminders are being rebuilt or when the app's notifications are
        // turned off.
        if (remindersAreNotRestarting) {
            NotificationManagerCompat notificationCompat = NotificationManagerCompat.from(context);
            boolean areNotificationsEnabled = notificationCompat.areNotificationsEnabled();
            if (areNotificationsEnabled) {
                Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Intent intent = new Intent(context, ProjectItemsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    // установка флага
                intent.putExtra("BaseActivityProjectId", projectId);
                intent.putExtra("BaseActivityProjectName", projectName);
                intent.putExtra("BaseActivityProjectIsNew", false);
                intent.putExtra("BaseActivityIsFromNotification", true);
                // Serves as both the PendingIntent request code and the notification id, so each
                // project keeps one notification that a later reminder replaces. The value is the
                // low 32 bits of the id.
                int intentCode = (int) projectId;
                PendingIntent resultPendingIntent = PendingIntent.getActivity(context, intentCode,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                //In this case, we specify that tapping on the notification
                // will open up current project.

                String notificationText = EmojiHelper.getEmojiByUnicode(EmojiHelper.EMOJI_PARTY_POPPER) + context.getString(R.string.notification_msg_text);
                // The message string holds a ::projecttype:: placeholder. PHOTO fills it with
                // photo text and a camera emoji; every other type, null included, gets video text.
                if(type == ProjectItemsType.PHOTO)
                    //noinspection ConstantConditions
                    notificationText = notificationText.replace("::projecttype::",
                        context.getString(R.string.notification_msg_photo_type_text) + EmojiHelper.getEmojiByUnicode(EmojiHelper.EMOJI_CAMERA));
                else
                    //noinspection ConstantConditions
                    notificationText = notificationText.replace("::projecttype::",
                            context.getString(R.string.notification_msg_video_type_text) + EmojiHelper.getEmojiByUnicode(EmojiHelper.EMOJI_VIDEO_CAMERA));

                NotificationManager notificationManager = (NotificationManager)
                        context.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification notification = null;

                // Before API 26 the sound is set on the notification itself. From API 26 it must
                // come from a channel, so the else branch builds one.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    // A name that is empty or equals "Project Grid" is replaced by the app name as
                    // the title.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                            .setContentTitle(projectName.isEmpty() || projectName.equals("Project Grid") ? context.getString(R.string.app_name) : projectName)
                            .setContentText(notificationText)
                            .setAutoCancel(true)
                            .setSound(defaultSound)
                            .setSmallIcon(R.drawable.ic_notification)
                            .setColor(ContextCompat.getColor(context, R.color.notification_icon_color))
                            .setShowWhen(true)
                            .setContentIntent(resultPendingIntent);
                    notification = builder.build();
                } else {
                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build();
                    String channelId = "com.lifelapse" + NOTIFICATION_GENERAL_CHANNEL;
                    NotificationChannel channel =
                            new NotificationChannel(channelId, NOTIFICATION_GENERAL_CHANNEL, NotificationManager.IMPORTANCE_DEFAULT);
                    channel.enableLights(true);
                    channel.enableVibration(true);
                    channel.setSound(defaultSound, audioAttributes);
                    // Registering an existing channel id again does not change its sound or
                    // importance, so these settings only take effect the first time.
                    notificationManager.createNotificationChannel(channel);
                    Notification.Builder builder = new Notification.Builder(context)
                            .setContentTitle(projectName.isEmpty() || projectName.equals("Project Grid") ? context.getString(R.string.app_name) : projectName)
                            .setContentText(notificationText)
                            .setAutoCancel(true)
                            .setSmallIcon(R.drawable.ic_notification)
                            .setContentIntent(resultPendingIntent)
                            .setShowWhen(true)
                            .setColor(ContextCompat.getColor(context, R.color.notification_icon_color))
                            .setChannelId(channelId);
                    notification = builder.build();
                }
                notificationManager.notify(intentCode, notification);
            }
        }
    }

    /**
     * Method sets reminder for notification with this parameters.
     * @param context - Context
     * @param projectId - Information about which project current notification belongs to.
     * @param notificationDaysId - Information about which day/days current project has notification.
     * @param timeValues - Information about hours & minutes.
     * @param isRestart - Whether the reminder is rescheduled right after it fired.
     */
    public static void setReminder(Context context, long projectId, ArrayList<Integer> notificationDaysId,
                                    String[] timeValues, boolean isRestart) {
        // Does nothing unless there is at least one day id and exactly two non-empty strings, read
        // as hour then minute. Strings that are not integers make Integer.valueOf throw.
        if (notificationDaysId.size() > 0 && timeValues.length == 2 &&
                !timeValues[0].isEmpty() && !timeValues[1].isEmpty()) {
            // Drops any alarm already set for this project before booking the new one.
            cancelReminder(context, projectId);
            Calendar calendar = Calendar.getInstance();
            Calendar setCalendar = Calendar.getInstance();

            // Calendar counts Sunday as 1, while day ids count Sunday as 0, hence the -1 and +1
            // adjustments below.
            int currentDay = calendar.get(Calendar.DAY_OF_WEEK);

            // Find the next notification day, wrapping to the next week if none is left in this one
            if (notificationDaysId.get(notificationDaysId.size() - 1) >= (currentDay - 1)) {
                // The last id is treated as the latest day and the first as the earliest, so ids
                // are expected in ascending order. For example, on Wednesday (currentDay 4) with
                // ids [1, 5] the loop stops at 5 and adds 2 days, giving Friday. With [1, 2] no id
                // is left this week, so the else branch adds 1 + 8 - 4 = 5 days, giving next
                // Monday.
                for (int dayId : notificationDaysId) {
                    if (dayId + 1 >= currentDay) {
                        setCalendar.add(Calendar.DAY_OF_WEEK, (dayId + 1) - currentDay);
                        break;
                    }
                }
            } else
                setCalendar.add(Calendar.DAY_OF_WEEK, notificationDaysId.get(0) + 8 - currentDay);

            setCalendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timeValues[0]));
            setCalendar.set(Calendar.MINUTE, Integer.valueOf(timeValues[1]));
            setCalendar.set(Calendar.SECOND, 0);
            // If the chosen day is today and its time has passed, the alarm moves one calendar day
            // ahead, even when that day is not in the list. AlarmReceiver checks the day before
            // posting.
            if (setCalendar.before(calendar))
                setCalendar.add(Calendar.DATE, 1);

            // Enable {@code AlarmReceiver} to automatically restart the alarm when
            // the device is rebooted.
            ComponentName receiver = new ComponentName(context, AlarmReceiver.class);
            PackageManager pm = context.getPackageManager();

            // Pairs with cancelReminder, which disables the receiver once no project has
            // notifications left.
            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);

            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.putExtra("BaseActivityProjectId", projectId);
            // PendingIntent identity depends on the request code and target, not on extras. So
            // this matches, and updates, the intent built for the same project id in earlier calls
            // and in cancelReminder.
            PendingIntent pendingIntent =  PendingIntent.getBroadcast(context,
                    (int) projectId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if(pendingIntent != null) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // Below API 23, a repeating daily alarm is set once and AlarmReceiver filters out
                // days not in the list.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        long setTime = setCalendar.getTimeInMillis();
                        long nowTime = System.currentTimeMillis();
                        // The exact one-shot alarm also fires in Doze. With isRestart, a target
                        // within a minute of now is the alarm that just fired, so it is pushed a
                        // day ahead. For example, a 09:00 alarm handled at 09:00:00.300 recomputes
                        // to 09:00:00.300, because milliseconds are not cleared. That time is not
                        // before now, so it becomes 09:00 tomorrow.
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                                (isRestart && nowTime - 60000 < setTime && nowTime + 60000 > setTime) ?
                                        setTime + AlarmManager.INTERVAL_DAY : setTime,
                                pendingIntent);
                } else {
                    //noinspection ConstantConditions
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, setCalendar.getTimeInMillis(),
                            AlarmManager.INTERVAL_DAY, pendingIntent);
                }
            }
        }
    }

    /**
     * Method sets reminder for notification with this parameters.
     * @param context - Context
     * @param projectId - Information about which project current notification belongs to.
     * @param notificationStartTime - Information about start time
     * @param notificationEndTime - Information about finish time
     * @param isRestart - Whether the reminder is rescheduled right after it fired.
     */
    public static void setReminder(Context context, long projectId, String notificationStartTime,
                                   String notificationEndTime, boolean isRestart) {
        // Unparsable times come back as -1 entries. In that case nothing is scheduled and the
        // previous alarm stays in place.
        int[] notificationStartTimeValues = DateAndTimeUtils.getHoursAndMinutesFromString(notificationStartTime);
        int[] notificationEndTimeValues = DateAndTimeUtils.getHoursAndMinutesFromString(notificationEndTime);
        if (notificationStartTimeValues[0] != -1 && notificationStartTimeValues[1] != -1 &&
                notificationEndTimeValues[0] != -1 && notificationEndTimeValues[1] != -1) {

            Calendar calendar = Calendar.getInstance();
            Calendar setCalendar = Calendar.getInstance();

            // Starts from today at the window's start time; the steps below move it to the next
            // start-minute slot inside the window.
            setCalendar.set(Calendar.HOUR_OF_DAY, notificationStartTimeValues[0]);
            setCalendar.set(Calendar.MINUTE, notificationStartTimeValues[1]);
            setCalendar.set(Calendar.SECOND, 0);

            cancelReminder(context, projectId);

            // A window that crosses midnight and began yesterday is still open in the morning, so
            // before noon the start moves back a day. For example, window 22:00–02:00 checked at
            // 01:20 starts from yesterday at 22:00.
            if (notificationEndTimeValues[0] < notificationStartTimeValues[0] &&
                    calendar.get(Calendar.HOUR_OF_DAY) < 12 &&
                    notificationStartTimeValues[0] >= 12 && notificationEndTimeValues[0] < 12) {
                setCalendar.add(Calendar.DATE, -1);
            }

            // If the start has passed and the window is still open, the next slot is the current
            // hour at the start minute, or the next hour if that minute is gone. Once the window
            // has closed, tomorrow's start is used instead. For example, window 09:15–17:30 gives
            // 11:15 at 10:40, 10:15 at 10:10, and 09:15 tomorrow at 18:00.
            if (setCalendar.before(calendar)) {
                Calendar endCalendar = (Calendar) setCalendar.clone();
                endCalendar.set(Calendar.HOUR_OF_DAY, notificationEndTimeValues[0]);
                endCalendar.set(Calendar.MINUTE, notificationEndTimeValues[1]);
                endCalendar.set(Calendar.SECOND, 0);

                // An end hour below the start hour means the window ends on the following day.
                if (notificationEndTimeValues[0] < notificationStartTimeValues[0])
                    endCalendar.add(Calendar.DATE, 1);

                if (calendar.before(endCalendar)) {
                    // Moves back to today's date, which matters when the start was shifted to
                    // yesterday. In the 22:00–02:00 example at 01:20, this gives 01:00 and then
                    // 02:00.
                    setCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DATE));
                    setCalendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
                    if (calendar.get(Calendar.MINUTE) > notificationStartTimeValues[1])
                        setCalendar.add(Calendar.HOUR_OF_DAY, 1);
                } else
                    setCalendar.add(Calendar.DATE, 1);
            }

            // Enable {@code AlarmReceiver} to automatically restart the alarm when
            // the device is rebooted.
            ComponentName receiver = new ComponentName(context, AlarmReceiver.class);
            PackageManager pm = context.getPackageManager();

            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);

            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.putExtra("BaseActivityProjectId", projectId);
            PendingIntent pendingIntent =  PendingIntent.getBroadcast(context,
                    (int) projectId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if(pendingIntent != null) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    long setTime = setCalendar.getTimeInMillis();
                    long nowTime = System.currentTimeMillis();
                    // Uses the same one-minute guard as the daily variant but pushes the target
                    // one hour ahead. Below API 23, a repeating hourly alarm starts at the
                    // computed time and AlarmReceiver skips hours outside the window.
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                            (isRestart && nowTime - 60000 < setTime && nowTime + 60000 > setTime) ?
                                    setTime + AlarmManager.INTERVAL_HOUR : setTime,
                            pendingIntent);
                } else {
                    //noinspection ConstantConditions
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, setCalendar.getTimeInMillis(),
                            AlarmManager.INTERVAL_HOUR, pendingIntent);
                }
            }
        }
    }

    /**
     * Method cancel reminder for notification with this parameters
     * @param context - Context
     * @param projectId - Information about which project current notification belongs to.
     */
    public static void cancelReminder(Context context, long projectId) {
        // The count arrives through a subscription, and errors are ignored. When no project has
        // notifications, the receiver is disabled so that alarms and boot broadcasts no longer
        // reach it.
        ProjectDao.getProjectsWithNotificationCount().subscribe(
                count -> {
                    if (count == 0) {
                        ComponentName receiver = new ComponentName(context, AlarmReceiver.class);
                        PackageManager pm = context.getPackageManager();

                        pm.setComponentEnabledSetting(receiver,
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                PackageManager.DONT_KILL_APP);
                    }
                }, throwable -> {
                });
        // Extras do not count when matching a PendingIntent, so this finds the alarm booked under
        // the same request code. Both the alarm and the PendingIntent itself are then cancelled.
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("BaseActivityProjectId", projectId);
        PendingIntent pendingIntent =  PendingIntent.getBroadcast(context,
                (int) projectId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if(pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    /**
     * Method restart all reminders.
     * @param context - Context.
     */
    public static void restartAllReminders(Context context) {
        // Mutes showNotification until the reload succeeds or fails; both callbacks reset the
        // flag.
        remindersAreNotRestarting = false;
        ProjectDao.getAllProjects().subscribe(
                projects -> {
                    // Every HOURLY or DAILY project is rescheduled with isRestart false, so the
                    // one-minute guard never applies here. Other types get no alarm.
                    for (Project project : projects) {
                        if (project.getNotificationType() == ProjectNotificationType.HOURLY)
                            setReminder(context, project.getId(), project.getNotificationStartTime(),
                                    project.getNotificationEndTime(), false);
                        else if (project.getNotificationType() == ProjectNotificationType.DAILY)
                            setReminder(context, project.getId(), project.getNotificationDaysId(),
                                    project.getNotificationDayTime(), false);
                    }
                    remindersAreNotRestarting = true;
                }, throwable -> remindersAreNotRestarting = true);
    }

    /**
     * Method restart one reminder.
     * @param context - Context.
     * @param project - information about project to which reminder restart
     */
    public static void restartReminder(Context context, Project project) {
        // AlarmReceiver calls this after each fire on API 23 and later. Passing isRestart true
        // makes setReminder skip the slot that just fired. Types other than HOURLY and DAILY get
        // no new alarm.
        if (project.getNotificationType() == ProjectNotificationType.HOURLY)
            setReminder(context, project.getId(), project.getNotificationStartTime(),
                    project.getNotificationEndTime(), true);
        else if (project.getNotificationType() == ProjectNotificationType.DAILY)
            setReminder(context, project.getId(), project.getNotificationDaysId(),
                    project.getNotificationDayTime(), true);
    }
}
