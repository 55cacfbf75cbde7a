/*
 * Connects a CameraControlbarGridAdapter.ImageViewHolder to its row view. The constructor finds
 * the icon and the dot, sends icon clicks to itemClicked, and unbind clears both fields and the
 * listener. The holder and clicked view are kept in fields for that.
 */
package com.qualavan.lifelapse.view.adapters.controlbar;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qualavan.lifelapse.R;

public class CameraControlbarGridAdapter$ImageViewHolder_ViewBinding implements Unbinder {
  private CameraControlbarGridAdapter.ImageViewHolder target;

  private View view7f0a0304;

  @UiThread
  public CameraControlbarGridAdapter$ImageViewHolder_ViewBinding(
      final CameraControlbarGridAdapter.ImageViewHolder target, View source) {
    this.target = target;

    View view;
    // Throws if the row layout lacks this id; the message names the field and method needing it.
    view = Utils.findRequiredView(source, R.id.recycler_view_camera_icon, "field 'ivImage' and method 'itemClicked'");
    target.ivImage = Utils.castView(view, R.id.recycler_view_camera_icon, "field 'ivImage'", ImageView.class);
    view7f0a0304 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.itemClicked();
      }
    });
    // The dot gets no click listener, so unbind only has to null it.
    target.ivDot = Utils.findRequiredViewAsType(source, R.id.recycler_view_camera_dot, "field 'ivDot'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraControlbarGridAdapter.ImageViewHolder target = this.target;
    // target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivImage = null;
    target.ivDot = null;

    view7f0a0304.setOnClickListener(null);
    view7f0a0304 = null;
  }
}
