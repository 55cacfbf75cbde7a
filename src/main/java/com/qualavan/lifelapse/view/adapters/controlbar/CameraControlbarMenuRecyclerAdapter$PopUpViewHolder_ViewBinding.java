/*
 * Wires a PopUpViewHolder to its row view. The icon sends clicks to the no-argument itemClicked,
 * while the popup text and close button send the tapped view to itemClicked(View) so the holder
 * can tell which one was pressed. Each of the three views is stored in a holder field and also
 * kept in a view field here, because unbind clears the holder fields and must still reach each
 * view to drop its listener. A second unbind throws.
 */
package com.qualavan.lifelapse.view.adapters.controlbar;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.view.custom.VerticalTextView;

public class CameraControlbarMenuRecyclerAdapter$PopUpViewHolder_ViewBinding implements Unbinder {
  private CameraControlbarMenuRecyclerAdapter.PopUpViewHolder target;

  /**
   * Unlike the other row bindings, the icon itself carries the main click here, since no separate
   * container view is bound for this holder.
   */
  private View view7f0a01d8;

  private View view7f0a03da;

  private View view7f0a0087;

  public CameraControlbarMenuRecyclerAdapter$PopUpViewHolder_ViewBinding(
      final CameraControlbarMenuRecyclerAdapter.PopUpViewHolder target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the method, so the error for a missing id reports
    // everything that depends on it.
    view = Utils.findRequiredView(source, R.id.iv_recycler_view_camera_with_popup_icon, "field 'ivImage' and method 'itemClicked'");
    target.ivImage = Utils.castView(view, R.id.iv_recycler_view_camera_with_popup_icon, "field 'ivImage'", ImageView.class);
    view7f0a01d8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.itemClicked();
      }
    });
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
  }

  @Override
  public void unbind() {
    CameraControlbarMenuRecyclerAdapter.PopUpViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivImage = null;
    target.tvPopupText = null;
    target.btnPopup = null;

    view7f0a01d8.setOnClickListener(null);
    view7f0a01d8 = null;
    view7f0a03da.setOnClickListener(null);
    view7f0a03da = null;
    view7f0a0087.setOnClickListener(null);
    view7f0a0087 = null;
  }
}
