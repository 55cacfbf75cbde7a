/*
 * Connects the song row's root layout, image, title and pay button to the fields of
 * ShopItemsAdapter.ShopSongViewHolder and sends button taps to itemClicked. The holder's
 * constructor reads llRoot right after this binding runs, so the lookup must succeed first. unbind
 * nulls every field and removes the listener, and it throws if called twice.
 */
package com.qualavan.lifelapse.view.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qualavan.lifelapse.R;

public class ShopItemsAdapter$ShopSongViewHolder_ViewBinding implements Unbinder {
  private ShopItemsAdapter.ShopSongViewHolder target;

  /**
   * Stored separately so that unbind can clear the listener even though target.btnPay is nulled
   * first.
   */
  private View btnPayView;

  @UiThread
  public ShopItemsAdapter$ShopSongViewHolder_ViewBinding(ShopItemsAdapter.ShopSongViewHolder target,
      View source) {
    this.target = target;

    target.llRoot = Utils.findRequiredViewAsType(source, R.id.recyclerShopSongLayout, "field 'llRoot'", LinearLayout.class);
    target.ivItem = Utils.findRequiredViewAsType(source, R.id.recyclerShopSongImage, "field 'ivItem'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.recyclerShopSongTitle, "field 'tvTitle'", TextView.class);
    // The single lookup provides both the btnPay field and the click target.
    View view = Utils.findRequiredView(source, R.id.recyclerShopSongBtn, "field 'btnPay' and method 'itemClicked'");
    target.btnPay = Utils.castView(view, R.id.recyclerShopSongBtn, "field 'btnPay'", Button.class);
    btnPayView = view;
    // Debouncing filters fast repeat taps, and itemClicked adds the adapter's shared single-click
    // flag.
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
    ShopItemsAdapter.ShopSongViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared up front so a repeated unbind fails the guard rather than touching fields again.
    this.target = null;

    target.llRoot = null;
    target.ivItem = null;
    target.tvTitle = null;
    target.btnPay = null;

    // Removing the listener drops the anonymous listener's hold on the holder.
    btnPayView.setOnClickListener(null);
    btnPayView = null;
  }
}
