/*
 * Wires an ImageWithDotViewHolder to its row view. The icon and dot views are only looked up and
 * cast into fields. The popup text and close button are stored and both send the tapped view to
 * itemClicked(View). The row container sends its clicks to the no-argument itemClicked. unbind
 * must run at most once; it nulls the four holder fields and detaches all three listeners.
 */
package com.qualavan.lifelapse.view.adapters.controlbar;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.view.custom.VerticalTextView;

public class CameraControlbarMenuRecyclerAdapter$ImageWithDotViewHolder_ViewBinding implements Unbinder {
  private CameraControlbarMenuRecyclerAdapter.ImageWithDotViewHolder target;

  private View view7f0a03da;

  private View view7f0a0087;

  private View view7f0a021e;

  public CameraControlbarMenuRecyclerAdapter$ImageWithDotViewHolder_ViewBinding(
      final CameraControlbarMenuRecyclerAdapter.ImageWithDotViewHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // class, so a layout change shows up here as soon as the holder is created.
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.recycler_view_camera_icon, "field 'ivImage'", ImageView.class);
    target.ivDot = Utils.findRequiredViewAsType(source, R.id.recycler_view_camera_dot, "field 'ivDot'", ImageView.class);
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
    // The container has no matching holder field, so it is kept only in view7f0a021e for listener
    // removal. This is the click that reaches the adapter's menu handling.
    view = Utils.findRequiredView(source, R.id.lot_recycler_view_camera_icon_with_dot, "method 'itemClicked'");
    view7f0a021e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.itemClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CameraControlbarMenuRecyclerAdapter.ImageWithDotViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivImage = null;
    target.ivDot = null;
    target.tvPopupText = null;
    target.btnPopup = null;

    view7f0a03da.setOnClickListener(null);
    view7f0a03da = null;
    view7f0a0087.setOnClickListener(null);
    view7f0a0087 = null;
    view7f0a021e.setOnClickListener(null);
    view7f0a021e = null;
  }
}
