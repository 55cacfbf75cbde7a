/*
 * Wires an ImageViewHolder to its inflated row. The constructor looks up the required icon view,
 * stores it in the holder's ivImage field and routes its debounced clicks to itemClicked. unbind
 * reverses this, and it may run only once: it clears the field and the listener.
 */
package com.qualavan.lifelapse.view.adapters.controlbar;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qualavan.lifelapse.R;

public class CameraControlbarMenuRecyclerAdapter$ImageViewHolder_ViewBinding implements Unbinder {
  private CameraControlbarMenuRecyclerAdapter.ImageViewHolder target;

  /**
   * Keeps the clicked icon view so that unbind can still remove its listener after the holder's
   * ivImage field has been cleared.
   */
  private View view7f0a0304;

  public CameraControlbarMenuRecyclerAdapter$ImageViewHolder_ViewBinding(
      final CameraControlbarMenuRecyclerAdapter.ImageViewHolder target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.recycler_view_camera_icon, "field 'ivImage' and method 'itemClicked'");
    target.ivImage = Utils.castView(view, R.id.recycler_view_camera_icon, "field 'ivImage'", ImageView.class);
    view7f0a0304 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.itemClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CameraControlbarMenuRecyclerAdapter.ImageViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivImage = null;

    view7f0a0304.setOnClickListener(null);
    view7f0a0304 = null;
  }
}
