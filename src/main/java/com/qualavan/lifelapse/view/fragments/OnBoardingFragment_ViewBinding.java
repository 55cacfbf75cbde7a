/*
 * Connects OnBoardingFragment's three view fields to views found by id in the inflated layout, and
 * sends clicks on the access button to the fragment's accessClicked. The constructor does all the
 * binding; unbind reverses it exactly once.
 */
package com.qualavan.lifelapse.view.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qualavan.lifelapse.R;

public class OnBoardingFragment_ViewBinding implements Unbinder {
  private OnBoardingFragment target;

  /**
   * The access button, kept so unbind can detach its click listener.
   */
  private View view2131362434;

  public OnBoardingFragment_ViewBinding(final OnBoardingFragment target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.onBoardingFragmentTitle, "field 'tvTitle'", TextView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.onBoardingFragmentDescription, "field 'tvDescription'", TextView.class);
    // The button is looked up once and serves as both the field and the click target. The
    // description string names both uses in the error raised if the id is absent.
    view = Utils.findRequiredView(source, R.id.onBoardingFragmentAccessBtn, "field 'btnAccess' and method 'accessClicked'");
    target.btnAccess = Utils.castView(view, R.id.onBoardingFragmentAccessBtn, "field 'btnAccess'", Button.class);
    view2131362434 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.accessClicked();
      }
    });
  }

  @Override
  public void unbind() {
    OnBoardingFragment target = this.target;
    // A second call throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvDescription = null;
    target.btnAccess = null;

    // Detaching the listener stops later taps from calling into the fragment after unbinding.
    view2131362434.setOnClickListener(null);
    view2131362434 = null;
  }
}
