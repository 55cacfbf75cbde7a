/*
 * Wires a TimerViewHolder to its row view. The image, text and progress bar are only looked up and
 * cast into fields that onBind updates. The popup text and close button are stored and pass the
 * tapped view to itemClicked(View), and the row container passes its clicks to the no-argument
 * itemClicked. Views that get a listener are also kept in fields here so that unbind can detach
 * them after nulling the holder's five fields. Calling unbind twice throws IllegalStateException.
 */
package com.qualavan.lifelapse.view.adapters.controlbar;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.view.custom.VerticalTextView;

public class CameraControlbarMenuRecyclerAdapter$TimerViewHolder_ViewBinding implements Unbinder {
  private CameraControlbarMenuRecyclerAdapter.TimerViewHolder target;

  private View view7f0a03da;

  private View view7f0a0087;

  private View view7f0a0217;

  public CameraControlbarMenuRecyclerAdapter$TimerViewHolder_ViewBinding(
      final CameraControlbarMenuRecyclerAdapter.TimerViewHolder target, View source) {
    this.target = target;

    View view;
    // These three views get no listener, so no reference to them is kept apart from the holder
    // fields.
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.recycler_view_camera_image, "field 'ivImage'", ImageView.class);
    target.tvText = Utils.findRequiredViewAsType(source, R.id.recycler_view_camera_image_text, "field 'tvText'", TextView.class);
    target.pbWait = Utils.findRequiredViewAsType(source, R.id.recycler_view_camera_image_progress, "field 'pbWait'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.tv_popup_text, "field 'tvPopupText' and method 'itemClicked'");
    target.tvPopupText = Utils.castView(view, R.id.tv_popup_text, "field 'tvPopupText'", VerticalTextView.class);
    view7f0a03da = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.itemClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_close_popup, "field 'btnPopup' and method 'itemClicked'");
    target.btnPopup = Utils.castView(view, R.id.btn_close_popup, "field 'btnPopup'", ImageView.class);
    view7f0a0087 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.itemClicked(p0);
      }
    });
    // Only the container reaches the adapter's menu click handling; the popup views go to the
    // listener's popup callback instead.
    view = Utils.findRequiredView(source, R.id.lot_camera_timer_layout, "method 'itemClicked'");
    view7f0a0217 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.itemClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CameraControlbarMenuRecyclerAdapter.TimerViewHolder target = this.target;
    // target doubles as the bound flag. It is null only after unbind, so a second call fails here
    // instead of touching views that have already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivImage = null;
    target.tvText = null;
    target.pbWait = null;
    target.tvPopupText = null;
    target.btnPopup = null;

    view7f0a03da.setOnClickListener(null);
    view7f0a03da = null;
    view7f0a0087.setOnClickListener(null);
    view7f0a0087 = null;
    view7f0a0217.setOnClickListener(null);
    view7f0a0217 = null;
  }
}
