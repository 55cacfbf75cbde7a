/*
 * Binds AudioPlayerView's five view fields to views found by id, and wires four click targets
 * (remove, action, close and done) to the widget's handler methods. The one-argument constructor
 * searches the widget itself for those ids. unbind may run only once: it nulls the fields,
 * detaches each stored click listener and drops the stored views.
 */
package com.qualavan.lifelapse.view.widgets;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qualavan.lifelapse.R;

public class AudioPlayerView_ViewBinding implements Unbinder {
  private AudioPlayerView target;

  /**
   * This field and the next three hold the views that carry click listeners, in this order: remove
   * button, action button, close, done. They are kept so unbind can detach the listeners.
   */
  private View view2131361889;

  private View view2131361891;

  private View view2131361892;

  private View view2131361893;

  public AudioPlayerView_ViewBinding(AudioPlayerView target) {
    this(target, target);
  }

  public AudioPlayerView_ViewBinding(final AudioPlayerView target, View source) {
    this.target = target;

    View view;
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.audioPlayerViewImage, "field 'ivImage'", AppCompatImageView.class);
    // The remove and action views are both a field and a click target, so each is looked up once
    // and then cast. The description string names both uses in the error raised if the id is
    // absent.
    view = Utils.findRequiredView(source, R.id.audioPlayerRemoveButton, "field 'ivRemove' and method 'removeClicked'");
    target.ivRemove = Utils.castView(view, R.id.audioPlayerRemoveButton, "field 'ivRemove'", AppCompatImageView.class);
    view2131361889 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.removeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.audioPlayerViewAction, "field 'ivAction' and method 'actionClicked'");
    target.ivAction = Utils.castView(view, R.id.audioPlayerViewAction, "field 'ivAction'", ImageView.class);
    view2131361891 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.actionClicked();
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.audioPlayerViewName, "field 'tvTitle'", TextView.class);
    target.tvRemove = Utils.findRequiredViewAsType(source, R.id.audioPlayerRemoveText, "field 'tvRemove'", TextView.class);
    // Close and done have no field; they are looked up only to attach click handlers.
    view = Utils.findRequiredView(source, R.id.audioPlayerViewClose, "method 'closeClicked'");
    view2131361892 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.audioPlayerViewDone, "method 'doneClicked'");
    view2131361893 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doneClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AudioPlayerView target = this.target;
    // A second call throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivImage = null;
    target.ivRemove = null;
    target.ivAction = null;
    target.tvTitle = null;
    target.tvRemove = null;

    // Detaching each listener stops later taps from calling into the widget after unbinding.
    view2131361889.setOnClickListener(null);
    view2131361889 = null;
    view2131361891.setOnClickListener(null);
    view2131361891 = null;
    view2131361892.setOnClickListener(null);
    view2131361892 = null;
    view2131361893.setOnClickListener(null);
    view2131361893 = null;
  }
}
