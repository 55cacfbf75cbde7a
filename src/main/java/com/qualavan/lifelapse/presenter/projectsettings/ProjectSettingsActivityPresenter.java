/*
 * Contract for the project settings screen: the presenter loads a project and pushes its name,
 * notification type, hourly times, daily time and selected days into the View, then saves edited
 * values through saveProject, and drives the time picker, delete confirmation and closing.
 */
package com.qualavan.lifelapse.presenter.projectsettings;

import android.content.Context;

import com.qualavan.lifelapse.base.mvp.BaseActivityPresenter;

public interface ProjectSettingsActivityPresenter extends BaseActivityPresenter<ProjectSettingsActivityPresenter.View> {
    void getProject(Context context, long id);

    void saveProject(Context context, String name, int notificationType, String startTime, String endTime, Integer[] daysId, String dailyTime);

    void createTimePickerDialog(Context context, boolean updateStart);

    void createDeleteDialog(Context context);

    void closeActivity();

    /**
     * setHourlyTime fills the start field when updateStart is true, else the end field.
     */
    interface View extends BaseActivityPresenter.View {
        void setName(String name);

        void setNotificationType(int notificationType);

        void setHourlyTime(String time, boolean updateStart);

        void setDailyTime(int hour, int minute);

        void setSelectedDay(int day);
    }
}
