/*
 * Links ProjectItemDetailsActivity to its layout through ButterKnife. The constructor stores the
 * pager and the edit image in the activity's fields. It then wires the edit, share and delete
 * images to editClicked, shareClicked and deleteClicked through debouncing click listeners. unbind
 * undoes both steps and can run only once.
 */
package com.qualavan.lifelapse.view.activities;

import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qualavan.lifelapse.R;

public class ProjectItemDetailsActivity_ViewBinding implements Unbinder {
  private ProjectItemDetailsActivity target;

  /**
   * Holds the edit image so that unbind can remove its listener. The next two fields hold the
   * share and delete images for the same purpose.
   */
  private View view7f0a01c1;

  private View view7f0a01c6;

  private View view7f0a01c0;

  public ProjectItemDetailsActivity_ViewBinding(ProjectItemDetailsActivity target) {
    // Uses the window's decor view as the lookup root, so the content view must already be set.
    // Otherwise the required lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  public ProjectItemDetailsActivity_ViewBinding(final ProjectItemDetailsActivity target,
      View source) {
    this.target = target;

    View view;
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.itemDetailsScreenPager, "field 'viewPager'", ViewPager.class);
    // The edit image is both a field and a click target. It is found once as a plain View, cast
    // for the field, and kept uncast for listener removal.
    view = Utils.findRequiredView(source, R.id.itemDetailsScreenEditImage, "field 'ivEdit' and method 'editClicked'");
    target.ivEdit = Utils.castView(view, R.id.itemDetailsScreenEditImage, "field 'ivEdit'", ImageView.class);
    view7f0a01c1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.editClicked();
      }
    });
    // The share image is not stored on the activity; only its click is bound.
    view = Utils.findRequiredView(source, R.id.itemDetailsScreenShareImage, "method 'shareClicked'");
    view7f0a01c6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.shareClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.itemDetailsScreenDeleteImage, "method 'deleteClicked'");
    view7f0a01c0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.deleteClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ProjectItemDetailsActivity target = this.target;
    // The first unbind sets target to null, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the activity's view fields so the activity stops holding views after unbinding.
    target.viewPager = null;
    target.ivEdit = null;

    view7f0a01c1.setOnClickListener(null);
    view7f0a01c1 = null;
    view7f0a01c6.setOnClickListener(null);
    view7f0a01c6 = null;
    view7f0a01c0.setOnClickListener(null);
    view7f0a01c0 = null;
  }
}
