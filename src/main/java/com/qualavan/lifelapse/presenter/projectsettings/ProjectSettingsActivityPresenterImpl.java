/*
 * Backs the project settings screen: getProject reads a project and fills the view, and the loaded
 * project is kept in a field. createTimePickerDialog, saveProject, positiveClicked and
 * closeActivity all read that field, so getProject must have succeeded first. saveProject re-reads
 * the project, applies the edits, writes it and then sets or cancels its reminder to match the
 * notification type. Deletion goes through a confirmation dialog and then returns to HomeActivity.
 * Closing reports the project name to the caller only for a real, non-default name.
 */
package com.qualavan.lifelapse.presenter.projectsettings;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.base.mvp.BaseActivityPresenterImpl;
import com.qualavan.lifelapse.model.entities.DialogType;
import com.qualavan.lifelapse.model.entities.Project;
import com.qualavan.lifelapse.model.entities.ProjectNotificationType;
import com.qualavan.lifelapse.model.managers.DialogManager;
import com.qualavan.lifelapse.model.notification.NotificationHelper;
import com.qualavan.lifelapse.model.store.db.dao.ProjectDao;
import com.qualavan.lifelapse.view.activities.academy.HomeActivity;

import io.reactivex.disposables.Disposable;

import java.util.Calendar;

public class ProjectSettingsActivityPresenterImpl extends BaseActivityPresenterImpl<ProjectSettingsActivityPresenter.View> implements ProjectSettingsActivityPresenter, TimePickerDialog.OnTimeSetListener, DialogInterface.OnDismissListener {
    private Disposable disposableGetProjectById;
    private Disposable disposableUpdateProject;
    /**
     * Loaded project; replaced by each successful save, so closeActivity reports the saved name.
     */
    private Project project;
    /**
     * Whether the open time picker edits the start time (true) or the end time (false).
     */
    private boolean updateStart;
    /**
     * Non-null while a picker exists; onDismiss resets it so a new one can be built.
     */
    private TimePickerDialog timePickerDialog = null;

    public ProjectSettingsActivityPresenterImpl(ProjectSettingsActivityPresenter.View view) {
        setView(view);
    }

    @Override
    public void getProject(Context context, long id) {
        disposableGetProjectById = ProjectDao.getProjectById(id).subscribe(project -> {
            if (getView() != null && project != null) {
                this.project = project;

                // The default name "Project Grid" is shown as an empty field.
                getView().setName((project.getName().equals("Project Grid")) ? "" : project.getName());
                getView().setNotificationType(project.getNotificationType().ordinal());

                String startTime = project.getNotificationStartTime();
                if (!startTime.isEmpty()) {
                    getView().setHourlyTime(startTime, true);
                }

                String endTime = project.getNotificationEndTime();
                if (!endTime.isEmpty()) {
                    getView().setHourlyTime(endTime, false);
                }

                String[] dayTime = project.getNotificationDayTime();
                // Index 0 is the hour and index 1 the minute, so {"08","30"} becomes
                // setDailyTime(8, 30).
                if (dayTime.length > 0) {
                    getView().setDailyTime(Integer.valueOf(dayTime[0]), Integer.valueOf(dayTime[1]));
                }

                for (int dayId : project.getNotificationDaysId()) {
                    getView().setSelectedDay(dayId);
                }
            } else {
                showProjectError(context);
            }
            // One-shot read: the subscription is disposed after its first result or error.
            disposableGetProjectById.dispose();
        }, throwable -> {
            showProjectError(context);
            disposableGetProjectById.dispose();
        });
    }

    @Override
    public void showToast(Context context, int messageId, int duration) {
        // Uses the view's toast when attached and falls back to the base presenter's toast with
        // the given context.
        if (getView() != null) {
            getView().showToast(messageId, duration);
        } else {
            super.showToast(context, messageId, duration);
        }
    }

    private void showProjectError(Context context) {
        showToast(context, R.string.error_project_not_found, Toast.LENGTH_SHORT);
        if (getView() != null) {
            getView().closeActivityForResult(Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void saveProject(Context context, String name, int notificationType, String startTime, String endTime, Integer[] daysId, String dayTime) {
        try {
            // Re-reads the stored project by the loaded id before applying edits; if no project
            // was loaded, project.getId() throws and the catch below reports it as not found.
            disposableGetProjectById = ProjectDao.getProjectById(project.getId()).subscribe(project -> {
                this.project = project;
                disposableGetProjectById.dispose();

                this.project.setName(name);
                this.project.setNotificationType(ProjectNotificationType.getProjectNotificationType(notificationType));
                // The picker buttons' placeholder labels mean no time was chosen, so they are
                // stored as empty strings.
                this.project.setNotificationStartTime(startTime.equals(context.getString(R.string.project_settings_screen_choose_start_time)) ? "" : startTime);
                this.project.setNotificationEndTime(endTime.equals(context.getString(R.string.project_settings_screen_choose_end_time)) ? "" : endTime);
                this.project.setNotificationDaysId(daysId);
                // Day time is overwritten only for DAILY; other types keep the stored value.
                if (this.project.getNotificationType() == ProjectNotificationType.DAILY) {
                    this.project.setNotificationDayTime(dayTime);
                }

                disposableUpdateProject = ProjectDao.updateProject(this.project).subscribe(savedProject -> {
                    showToast(context, R.string.project_settings_screen_msg_save_successfully, Toast.LENGTH_SHORT);

                    this.project = savedProject;

                    // DAILY reminders use the selected days and day time, HOURLY ones use the
                    // start and end window, and any other type cancels the project's reminder.
                    if (savedProject.getNotificationType() == ProjectNotificationType.DAILY) {
                        NotificationHelper.setReminder(context, savedProject.getId(), savedProject.getNotificationDaysId(), savedProject.getNotificationDayTime(), false);
                    } else if (savedProject.getNotificationType() == ProjectNotificationType.HOURLY) {
                        NotificationHelper.setReminder(context, savedProject.getId(), savedProject.getNotificationStartTime(), savedProject.getNotificationEndTime(), false);
                    } else {
                        NotificationHelper.cancelReminder(context, savedProject.getId());
                    }

                    disposableUpdateProject.dispose();
                }, throwable -> {
                    showToast(context, R.string.project_settings_screen_msg_fail_save, Toast.LENGTH_SHORT);
                    disposableUpdateProject.dispose();
                });
            }, throwable -> {
                showToast(context, R.string.project_settings_screen_msg_fail_save, Toast.LENGTH_SHORT);
                disposableGetProjectById.dispose();
            });
        } catch (NullPointerException e) {
            showProjectError(context);
        }
    }

    @Override
    public void createTimePickerDialog(Context context, boolean updateStart) {
        // Only one picker at a time; a second call while one exists does nothing.
        if (timePickerDialog == null) {
            try {
                this.updateStart = updateStart;

                // Defaults to the current hour and minute when the project has no stored time for
                // this field.
                int hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                int minutes = Calendar.getInstance().get(Calendar.MINUTE);

                String time;
                if (updateStart) {
                    time = project.getNotificationStartTime();
                } else {
                    time = project.getNotificationEndTime();
                }

                // Parses the stored "HH:mm" value, so "07:45" opens at 7 and 45. It reads the
                // saved project, not unsaved edits in the view.
                if (!time.isEmpty()) {
                    String[] timeArray = time.split(":");
                    hours = Integer.valueOf(timeArray[0]);
                    minutes = Integer.valueOf(timeArray[1]);
                }

                // Built here in 24-hour mode and shown later from showDialog.
                timePickerDialog = new TimePickerDialog(context, R.style.AppTheme_TimePicker, this, hours, minutes, true);
                timePickerDialog.setOnDismissListener(this);
            } catch (NullPointerException e) {
                // A missing project leaves no picker and closes the screen through
                // showProjectError.
                timePickerDialog = null;
                showProjectError(context);
            }
        }
    }

    @Override
    public void showDialog() {
        super.showDialog();
        // The picker opens only while no DialogManager is set.
        if (timePickerDialog != null && getDialogManager() == null) {
            timePickerDialog.show();
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hours, int minutes) {
        if (getView() != null) {
            // Zero-pads both parts, so 9 and 5 become "09:05".
            getView().setHourlyTime(String.format("%02d", hours) + ":" + String.format("%02d", minutes), updateStart);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        timePickerDialog = null;
    }

    @Override
    public void createDeleteDialog(Context context) {
        // Ignored while a DialogManager is already set.
        if (getDialogManager() == null) {
            setDialogManager(new DialogManager());
            getDialogManager().createDialog(context, DialogType.DELETE, this, context.getString(R.string.project_delete_dialog_title), context.getString(R.string.project_delete_dialog_msg),
                    R.string.project_delete_dialog_positive, R.string.dialog_btn_cancel_text, -1);
        }
    }

    @Override
    public void positiveClicked(Context context, DialogType type) {
        super.positiveClicked(context, type);
        if (type == DialogType.DELETE && project != null) {
            // On success the reminder is cancelled, HomeActivity is started with CLEAR_TOP and
            // flag extras, and Glide's memory cache is cleared. On failure only an error toast is
            // shown.
            ProjectDao.removeProject(project.getId()).subscribe(() -> {
                NotificationHelper.cancelReminder(context, project.getId());
                Intent intent = new Intent(context, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("BaseActivityClearGlideCache", true);
                intent.putExtra("ProjectsFragmentOpening", true);

                showToast(context, R.string.project_msg_delete_successfully, Toast.LENGTH_SHORT);

                if (getView() != null) {
                    getView().baseViewStartActivity(intent, -1);
                }

                Glide.get(context.getApplicationContext()).clearMemory();
            }, throwable -> {
                if (getView() != null) {
                    getView().showToast(R.string.project_msg_delete_error, Toast.LENGTH_SHORT);
                }
            });
        }
    }

    @Override
    public void closeActivity() {
        // Uses the stored project's name, not the text field.
        String name = (project != null) ? project.getName() : "";
        Bundle extras = null;
        int result = Activity.RESULT_CANCELED;

        // Only a non-empty name other than the default returns RESULT_OK; "Garden" sends RESULT_OK
        // with that name, while "Project Grid" or no project sends RESULT_CANCELED and null
        // extras.
        if (!name.isEmpty() && !name.equals("Project Grid")) {
            extras = new Bundle();
            extras.putString("BaseActivityProjectName", name);
            result = Activity.RESULT_OK;
        }

        if (getView() != null) {
            getView().closeActivityForResult(result, extras);
        }
    }
}
