/*
 * Links ProjectSettingsActivity's eight view fields and three click targets to its layout through
 * ButterKnife. The start and end time labels both forward to setTimeClicked with the clicked view,
 * and the delete button forwards to deleteClicked, each through a debouncing listener. unbind
 * clears every field and listener and throws if called again.
 */
package com.qualavan.lifelapse.view.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.view.widgets.SegmentControlView;

public class ProjectSettingsActivity_ViewBinding implements Unbinder {
  private ProjectSettingsActivity target;

  /**
   * Holds the start time label; it and the next two fields exist only so that unbind can detach
   * their listeners.
   */
  private View view7f0a02e3;

  private View view7f0a02e2;

  private View view7f0a02e7;

  public ProjectSettingsActivity_ViewBinding(ProjectSettingsActivity target) {
    // Looks up views under the decor view, so the layout must already be set or the required
    // lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  public ProjectSettingsActivity_ViewBinding(final ProjectSettingsActivity target, View source) {
    this.target = target;

    View view;
    target.etName = Utils.findRequiredViewAsType(source, R.id.projectSettingsNameEdit, "field 'etName'", EditText.class);
    target.scvNotification = Utils.findRequiredViewAsType(source, R.id.projectSettingsNotificationControl, "field 'scvNotification'", SegmentControlView.class);
    target.scvDays = Utils.findRequiredViewAsType(source, R.id.projectSettingsDaysControl, "field 'scvDays'", SegmentControlView.class);
    target.llHourlySettings = Utils.findRequiredViewAsType(source, R.id.projectSettingsHourlySettings, "field 'llHourlySettings'", LinearLayout.class);
    target.llDailySettings = Utils.findRequiredViewAsType(source, R.id.projectSettingsDailySettings, "field 'llDailySettings'", LinearLayout.class);
    // The start label is both a field and a click target, so it is found once as a plain View and
    // then cast for the field.
    view = Utils.findRequiredView(source, R.id.projectSettingsChooseStartTime, "field 'tvStart' and method 'setTimeClicked'");
    target.tvStart = Utils.castView(view, R.id.projectSettingsChooseStartTime, "field 'tvStart'", TextView.class);
    view7f0a02e3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Passes the clicked view on, so setTimeClicked can tell start from end by id.
        target.setTimeClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.projectSettingsChooseEndTime, "field 'tvEnd' and method 'setTimeClicked'");
    target.tvEnd = Utils.castView(view, R.id.projectSettingsChooseEndTime, "field 'tvEnd'", TextView.class);
    view7f0a02e2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setTimeClicked(v);
      }
    });
    target.tpTime = Utils.findRequiredViewAsType(source, R.id.projectSettingsDailyTimePicker, "field 'tpTime'", TimePicker.class);
    // The delete button is only a click target and gets no field on the activity.
    view = Utils.findRequiredView(source, R.id.projectSettingsDeleteBtn, "method 'deleteClicked'");
    view7f0a02e7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.deleteClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ProjectSettingsActivity target = this.target;
    // target is cleared below, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Sets every bound field to null so the activity no longer holds views after unbinding.
    target.etName = null;
    target.scvNotification = null;
    target.scvDays = null;
    target.llHourlySettings = null;
    target.llDailySettings = null;
    target.tvStart = null;
    target.tvEnd = null;
    target.tpTime = null;

    // Detaches each stored listener before dropping the view reference.
    view7f0a02e3.setOnClickListener(null);
    view7f0a02e3 = null;
    view7f0a02e2.setOnClickListener(null);
    view7f0a02e2 = null;
    view7f0a02e7.setOnClickListener(null);
    view7f0a02e7 = null;
  }
}
