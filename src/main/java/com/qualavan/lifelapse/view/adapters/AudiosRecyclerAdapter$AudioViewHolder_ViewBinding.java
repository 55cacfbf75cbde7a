/*
 * Connects AudiosRecyclerAdapter.AudioViewHolder to its row layout. It assigns the holder's five
 * view fields from the row, and routes clicks on the row layout to itemClicked through Butter
 * Knife's debouncing listener. It also keeps that clicked view so unbind can detach the listener.
 */
package com.qualavan.lifelapse.view.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qualavan.lifelapse.R;

public class AudiosRecyclerAdapter$AudioViewHolder_ViewBinding implements Unbinder {
  private AudiosRecyclerAdapter.AudioViewHolder target;

  /**
   * Held apart from the holder's field so the click listener can still be removed after the
   * holder's fields are nulled.
   */
  private View llLayoutView;

  public AudiosRecyclerAdapter$AudioViewHolder_ViewBinding(
      final AudiosRecyclerAdapter.AudioViewHolder target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.audioElementLayout, "field 'llLayout' and method 'itemClicked'");
    target.llLayout = Utils.castView(view, R.id.audioElementLayout, "field 'llLayout'", LinearLayout.class);
    llLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.itemClicked();
      }
    });
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.audioElementImage, "field 'ivImage'", ImageView.class);
    target.ivImageAddPay = Utils.findRequiredViewAsType(source, R.id.audioElementImageAddPay, "field 'ivImageAddPay'", ImageView.class);
    target.ivImagePay = Utils.findRequiredViewAsType(source, R.id.audioElementImagePay, "field 'ivImagePay'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.audioElementName, "field 'tvName'", TextView.class);
  }

  @Override
  public void unbind() {
    AudiosRecyclerAdapter.AudioViewHolder target = this.target;
    // Calling unbind twice throws. The first call nulls target, every bound field and the click
    // listener.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llLayout = null;
    target.ivImage = null;
    target.ivImageAddPay = null;
    target.ivImagePay = null;
    target.tvName = null;

    llLayoutView.setOnClickListener(null);
    llLayoutView = null;
  }
}
