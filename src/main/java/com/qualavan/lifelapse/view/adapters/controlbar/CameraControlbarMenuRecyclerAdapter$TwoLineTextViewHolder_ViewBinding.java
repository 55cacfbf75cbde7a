/*
 * Wires a TwoLineTextViewHolder to its row view. The title and value text views are only looked up
 * into fields. The popup text and close button are stored and pass the tapped view to
 * itemClicked(View), and the two-line container passes its clicks to the no-argument itemClicked.
 * unbind clears the holder's four fields, then uses the kept view references to remove all three
 * click listeners, and it can run only once.
 */
package com.qualavan.lifelapse.view.adapters.controlbar;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.view.custom.VerticalTextView;

public class CameraControlbarMenuRecyclerAdapter$TwoLineTextViewHolder_ViewBinding implements Unbinder {
  private CameraControlbarMenuRecyclerAdapter.TwoLineTextViewHolder target;

  private View view7f0a03da;

  private View view7f0a0087;

  /**
   * Holds the container view, which has no holder field. This is the only reference unbind can use
   * to remove the container's listener.
   */
  private View view7f0a021f;

  public CameraControlbarMenuRecyclerAdapter$TwoLineTextViewHolder_ViewBinding(
      final CameraControlbarMenuRecyclerAdapter.TwoLineTextViewHolder target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.recycler_view_camera_text_title, "field 'tvTitle'", TextView.class);
    target.tvValue = Utils.findRequiredViewAsType(source, R.id.recycler_view_camera_text_value, "field 'tvValue'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_popup_text, "field 'tvPopupText' and method 'itemClicked'");
    target.tvPopupText = Utils.castView(view, R.id.tv_popup_text, "field 'tvPopupText'", VerticalTextView.class);
    view7f0a03da = view;
    // DebouncingOnClickListener drops a second click that arrives before the main thread has
    // finished handling the first, so a fast double tap calls itemClicked(View) only once.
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
    view = Utils.findRequiredView(source, R.id.lot_recycler_view_camera_text_two_line, "method 'itemClicked'");
    view7f0a021f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.itemClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CameraControlbarMenuRecyclerAdapter.TwoLineTextViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvValue = null;
    target.tvPopupText = null;
    target.btnPopup = null;

    view7f0a03da.setOnClickListener(null);
    view7f0a03da = null;
    view7f0a0087.setOnClickListener(null);
    view7f0a0087 = null;
    view7f0a021f.setOnClickListener(null);
    view7f0a021f = null;
  }
}
