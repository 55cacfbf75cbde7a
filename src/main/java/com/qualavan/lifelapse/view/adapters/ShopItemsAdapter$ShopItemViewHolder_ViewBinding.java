/*
 * Connects a shop item row's views to the fields of ShopItemsAdapter.ShopItemViewHolder and routes
 * pay button clicks to its itemClicked method. The constructor looks up each view by id in source,
 * checks its type and stores it on target. unbind reverses this: it clears the fields and detaches
 * the click listener, and it may run only once.
 */
package com.qualavan.lifelapse.view.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qualavan.lifelapse.R;

public class ShopItemsAdapter$ShopItemViewHolder_ViewBinding implements Unbinder {
  private ShopItemsAdapter.ShopItemViewHolder target;

  /**
   * Holds the button as a plain View so that unbind can still remove its listener after
   * target.btnPay has been set to null.
   */
  private View btnPayView;

  @UiThread
  public ShopItemsAdapter$ShopItemViewHolder_ViewBinding(ShopItemsAdapter.ShopItemViewHolder target,
      View source) {
    this.target = target;

    target.ivItem = Utils.findRequiredViewAsType(source, R.id.recyclerShopItemImage, "field 'ivItem'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.recyclerShopItemTitle, "field 'tvTitle'", TextView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.recyclerShopItemDescription, "field 'tvDescription'", TextView.class);
    // Looked up once so that the same view instance serves as the btnPay field and carries the
    // click listener.
    View view = Utils.findRequiredView(source, R.id.recyclerShopItemBtn, "field 'btnPay' and method 'itemClicked'");
    target.btnPay = Utils.castView(view, R.id.recyclerShopItemBtn, "field 'btnPay'", Button.class);
    btnPayView = view;
    // A DebouncingOnClickListener ignores rapid repeat taps; itemClicked in the holder applies its
    // own single-click flag on top of this.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.itemClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShopItemsAdapter.ShopItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a second unbind call fails the null check instead of running
    // again.
    this.target = null;

    target.ivItem = null;
    target.tvTitle = null;
    target.tvDescription = null;
    target.btnPay = null;

    // Removing the listener drops the anonymous listener's reference to target.
    btnPayView.setOnClickListener(null);
    btnPayView = null;
  }
}
