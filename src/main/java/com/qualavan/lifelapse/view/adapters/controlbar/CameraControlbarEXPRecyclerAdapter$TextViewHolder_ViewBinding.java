/*
 * Connects a CameraControlbarEXPRecyclerAdapter.TextViewHolder to its row view. The constructor
 * finds the text view, stores it in the holder's tvText and sends its clicks to itemClicked.
 * unbind undoes both, using the holder and view kept in fields.
 */
package com.qualavan.lifelapse.view.adapters.controlbar;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qualavan.lifelapse.R;

public class CameraControlbarEXPRecyclerAdapter$TextViewHolder_ViewBinding implements Unbinder {
  private CameraControlbarEXPRecyclerAdapter.TextViewHolder target;

  private View view7f0a0301;

  @UiThread
  public CameraControlbarEXPRecyclerAdapter$TextViewHolder_ViewBinding(final CameraControlbarEXPRecyclerAdapter.TextViewHolder target,
      View source) {
    this.target = target;

    View view;
    // Throws if the row layout has no view with this id; the message names the field and method
    // that need it.
    view = Utils.findRequiredView(source, R.id.recyclerViewCameraText, "field 'tvText' and method 'itemClicked'");
    target.tvText = Utils.castView(view, R.id.recyclerViewCameraText, "field 'tvText'", TextView.class);
    // Kept so unbind can remove the click listener from the same view.
    view7f0a0301 = view;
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
    CameraControlbarEXPRecyclerAdapter.TextViewHolder target = this.target;
    // target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvText = null;

    view7f0a0301.setOnClickListener(null);
    view7f0a0301 = null;
  }
}
