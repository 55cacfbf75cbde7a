/*
 * Binds AspectRatioAdapter.ViewHolder's name, preview and previewContainer fields to the views
 * with those ids inside the row view. Butter Knife throws during construction if any view is
 * missing or has the wrong type, and unbind later clears the same three fields.
 */
package com.qualavan.lifelapse.view.adapters;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lifelapse.R;

public class AspectRatioAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AspectRatioAdapter.ViewHolder target;

  public AspectRatioAdapter$ViewHolder_ViewBinding(AspectRatioAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.preview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'preview'", AppCompatImageView.class);
    target.previewContainer = Utils.findRequiredViewAsType(source, com.qualavan.lifelapse.R.id.preview_container, "field 'previewContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    AspectRatioAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.preview = null;
    target.previewContainer = null;
  }
}
