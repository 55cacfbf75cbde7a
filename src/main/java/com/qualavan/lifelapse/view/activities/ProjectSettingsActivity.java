/*
 * Screen for editing one project's settings: its name, notification type, repeat days, an hourly
 * start/end window and a daily time. onCreate binds the layout and asks the presenter to load the
 * project whose id came in the intent. The setName, setNotificationType, setSelectedDay,
 * setDailyTime and setHourlyTime callbacks fill the widgets. The Done menu item gathers the widget
 * values into saveProject, and delete, time selection and back are also handed to the presenter.
 */
package com.qualavan.lifelapse.view.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.base.mvp.BaseMvpActivity;
import com.qualavan.lifelapse.presenter.projectsettings.ProjectSettingsActivityPresenter;
import com.qualavan.lifelapse.view.widgets.SegmentControlView;

public class ProjectSettingsActivity extends BaseMvpActivity<ProjectSettingsActivityPresenter> implements ProjectSettingsActivityPresenter.View {

    @BindView(R.id.projectSettingsHourlySettings)
    protected LinearLayout llHourlySettings;

    @BindView(R.id.projectSettingsDailySettings)
    protected LinearLayout llDailySettings;

    @BindView(R.id.projectSettingsNameEdit)
    protected EditText etName;

    @BindView(R.id.projectSettingsDailyTimePicker)
    protected TimePicker tpTime;

    @BindView(R.id.projectSettingsDaysControl)
    protected SegmentControlView scvDays;

    @BindView(R.id.projectSettingsNotificationControl)
    protected SegmentControlView scvNotification;

    @BindView(R.id.projectSettingsChooseStartTime)
    protected TextView tvStart;

    @BindView(R.id.projectSettingsChooseEndTime)
    protected TextView tvEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_settings);
        // Binding has to come after setContentView because the views are looked up in the window's
        // decor view.
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // If the intent has no BaseActivityProjectId, -1 is passed to the presenter unchanged.
        getPresenter().getProject(this, getIntent().getLongExtra("BaseActivityProjectId", -1));
        scvDays.setContent(getLayoutInflater(), getResources().getStringArray(R.array.project_settings_screen_repeat_types));
        // Only the days control is switched to multiple selection.
        scvDays.setCanMultipleSelection(true);
        scvNotification.setContent(getLayoutInflater(), getResources().getStringArray(R.array.project_settings_screen_notification_types));
        // The selected segment's id decides which settings panel is shown. 0 hides both panels, 1
        // shows only the hourly one, and 2 shows only the daily one. Any other id leaves
        // visibility as it was.
        scvNotification.setOnSelectSegmentListener(view ->
        {
            switch (view.getId()) {
                case 0 -> {
                    llHourlySettings.setVisibility(View.GONE);
                    llDailySettings.setVisibility(View.GONE);
                }
                case 1 -> {
                    llHourlySettings.setVisibility(View.VISIBLE);
                    llDailySettings.setVisibility(View.GONE);
                }
                case 2 -> {
                    llHourlySettings.setVisibility(View.GONE);
                    llDailySettings.setVisibility(View.VISIBLE);
                }
            }
        });
        tpTime.setIs24HourView(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_project_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.projectSettingsMenuDone -> {
                // Only the first selected notification segment is sent. If none is selected,
                // nothing is saved, but the item still reaches super.
                Integer[] selectedItems = scvNotification.getSelectedItems();
                if (selectedItems.length > 0) {
                    // The daily time is joined without padding, so 9 hours and 5 minutes are sent
                    // as "9:5". Start and end are sent as the labels' current text.
                    getPresenter().saveProject(this, etName.getText().toString(), selectedItems[0], tvStart.getText().toString(), tvEnd.getText().toString(), scvDays.getSelectedItems(),
                            tpTime.getCurrentHour() + ":" + tpTime.getCurrentMinute()
                    );
                }
            }
        }
        // super is called for every item, including Done, so the base class still handles items
        // such as home/up.
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.projectSettingsDeleteBtn)
    protected void deleteClicked() {
        // The dialog is always created, but it is only shown while isActivityRunning is true.
        getPresenter().createDeleteDialog(this);
        if (isActivityRunning())
            getPresenter().showDialog();
    }

    @OnClick({R.id.projectSettingsChooseStartTime, R.id.projectSettingsChooseEndTime})
    protected void setTimeClicked(View view) {
        // One handler serves both time labels. The clicked view's id sets isStart, and
        // setHourlyTime later uses the same flag to write the result back to the matching label.
        boolean isStart = view.getId() == R.id.projectSettingsChooseStartTime;
        getPresenter().createTimePickerDialog(this, isStart);
        if (isActivityRunning())
            getPresenter().showDialog();
    }

    @Override
    public void setName(String name) {
        etName.setText(name);
        // Moves the cursor to the end of the new text. A null name would throw here.
        etName.setSelection(name.length());
    }

    @Override
    public void setNotificationType(int type) {
        scvNotification.setSelection(type);
    }

    @Override
    public void setSelectedDay(int day) {
        scvDays.setSelection(day);
    }

    @Override
    public void setDailyTime(int hour, int minute) {
        tpTime.setCurrentHour(hour);
        tpTime.setCurrentMinute(minute);
    }

    @Override
    public void setHourlyTime(String time, boolean isStart) {
        if (isStart) {
            tvStart.setText(time);
        } else {
            tvEnd.setText(time);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so closing the screen is left entirely to the presenter.
        getPresenter().closeActivity();
    }
}
