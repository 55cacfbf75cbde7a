/*
 * Connects a CameraControlbarWBRecyclerAdapter.ImageViewHolder to its row view. The constructor
 * finds the icon, stores it in ivImage and sends its clicks to itemClicked. unbind clears the
 * field and the listener, using the holder and view kept in fields.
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

public class CameraControlbarWBRecyclerAdapter$ImageViewHolder_ViewBinding implements Unbinder {
  private CameraControlbarWBRecyclerAdapter.ImageViewHolder target;

  private View view7f0a0304;

  @UiThread
  public CameraControlbarWBRecyclerAdapter$ImageViewHolder_ViewBinding(
      final CameraControlbarWBRecyclerAdapter.ImageViewHolder target, View source) {
    this.target = target;

    View view;
    // Throws if the row layout has no view with this id; the message names the field and method
    // that need it.
    view = Utils.findRequiredView(source, R.id.recycler_view_camera_icon, "field 'ivImage' and method 'itemClicked'");
    target.ivImage = Utils.castView(view, R.id.recycler_view_camera_icon, "field 'ivImage'", ImageView.class);
    // Kept so unbind can remove the click listener from the same view.
    view7f0a0304 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.itemClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraControlbarWBRecyclerAdapter.ImageViewHolder target = this.target;
    // target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivImage = null;

    view7f0a0304.setOnClickListener(null);
    view7f0a0304 = null;
  }
}
