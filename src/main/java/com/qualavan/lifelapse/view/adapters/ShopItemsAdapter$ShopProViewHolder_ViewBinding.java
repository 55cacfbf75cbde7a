/*
 * Connects the pro header row's root frame, content column, background and logo images, and pay
 * button to the fields of ShopItemsAdapter.ShopProViewHolder. It routes taps on the pay button to
 * payBtnClicked. The constructor must finish before the holder's own constructor reads these
 * fields. unbind clears every binding and the listener, and a second call throws.
 */
package com.qualavan.lifelapse.view.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qualavan.lifelapse.R;

public class ShopItemsAdapter$ShopProViewHolder_ViewBinding implements Unbinder {
  private ShopItemsAdapter.ShopProViewHolder target;

  /**
   * Keeps the pay button as a View so unbind can detach its listener independently of
   * target.btnPay.
   */
  private View btnPayView;

  @UiThread
  public ShopItemsAdapter$ShopProViewHolder_ViewBinding(ShopItemsAdapter.ShopProViewHolder target,
      View source) {
    this.target = target;

    target.flRoot = Utils.findRequiredViewAsType(source, R.id.recyclerShopProLayout, "field 'flRoot'", FrameLayout.class);
    target.llContent = Utils.findRequiredViewAsType(source, R.id.recyclerShopProContentLayout, "field 'llContent'", LinearLayout.class);
    target.ivBg = Utils.findRequiredViewAsType(source, R.id.recyclerShopProBgImg, "field 'ivBg'", ImageView.class);
    target.ivLogo = Utils.findRequiredViewAsType(source, R.id.recyclerShopProLogoImg, "field 'ivLogo'", ImageView.class);
    // One lookup supplies both the btnPay field and the view that receives the debounced click
    // listener.
    View view = Utils.findRequiredView(source, R.id.recyclerShopProPayBtn, "field 'btnPay' and method 'payBtnClicked'");
    target.btnPay = Utils.castView(view, R.id.recyclerShopProPayBtn, "field 'btnPay'", Button.class);
    btnPayView = view;
    // The debouncing listener suppresses rapid repeat taps before payBtnClicked applies the
    // adapter's single-click flag.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.payBtnClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShopItemsAdapter.ShopProViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any later unbind hit the IllegalStateException guard.
    this.target = null;

    target.flRoot = null;
    target.llContent = null;
    target.ivBg = null;
    target.ivLogo = null;
    target.btnPay = null;

    // Detaching the listener releases the anonymous listener's reference to the holder.
    btnPayView.setOnClickListener(null);
    btnPayView = null;
  }
}
