/*
 * Shows shop products in a RecyclerView with three row kinds: a pro header, ordinary items and a
 * song row. setItems picks the layout. With exactly two products, the screen height minus the
 * action and status bars is split between a song row at position 0 and a pro row at position 1;
 * otherwise position 0 is the pro header and the rest are item rows. onBindViewHolder fills each
 * row and styles its pay button from the product's StoreStatus, and updateItems recomputes those
 * statuses from StoreSharedPreferences and refreshes only the rows that changed. One flag shared
 * by all rows lets just one click reach the listener until resetClickedFlag is called.
 */
package com.qualavan.lifelapse.view.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.model.entities.ShopItem;
import com.qualavan.lifelapse.model.entities.StoreStatus;
import com.qualavan.lifelapse.model.managers.StoreManager;
import com.qualavan.lifelapse.model.store.sp.StoreSharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ShopItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes that getItemViewType returns and onCreateViewHolder maps back to holder
     * classes.
     */
    private final int SHOP_LIST_PRO = 0;
    private final int SHOP_LIST_ITEM = 1;
    private final int SHOP_LIST_SONG = 2;

    private Context context;
    private OnShopItemClickListener listener;
    private ArrayList<ShopItem> items = new ArrayList<>();
    /**
     * -1 means no split layout; a value other than -1 in songItemHeight also switches
     * getItemViewType to the two-product order.
     */
    private int songItemHeight = -1;
    private int proItemHeight = -1;
    /**
     * Decoded once here and shared by every pro header row; clearData recycles it.
     */
    private Bitmap headerBg = null;

    private Drawable btnBgDrawable;
    private Drawable btnHeaderBgDrawable;
    private int btnBgColor;
    private int btnTextColor;

    /**
     * Shared by all rows: true while a click may still be forwarded to the listener.
     */
    private boolean btnNotClicked = true;

    public ShopItemsAdapter(Context context, OnShopItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        //cache resources
        headerBg = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_bg_shop_header);
        btnBgDrawable = ContextCompat.getDrawable(context, R.drawable.bg_segment_control_btns);
        btnHeaderBgDrawable = ContextCompat.getDrawable(context, R.drawable.bg_base_gradient);
        btnBgColor = ContextCompat.getColor(context, R.color.shop_recycler_item_btn_bg_color);
        btnTextColor = ContextCompat.getColor(context, R.color.shop_recycler_item_btn_text_color);
    }

    public void setItems(ArrayList<ShopItem> items) {
        this.items.clear();
        // Heights are computed only for exactly two items; any other count resets them to -1.
        if (items.size() == 2) {
            // Heights are set before the list is filled and notified, because holder constructors
            // read them when rows are created.
            proItemHeight = Resources.getSystem().getDisplayMetrics().heightPixels - getBarsHeight();
            // Example: a 1721 px screen minus 200 px of bars gives 1521; the song row gets
            // (int)760.5 = 760.
            songItemHeight = (int) (proItemHeight / 2f);
            // Subtracting rather than halving again gives the pro row the remainder, here 761 px,
            // so the two heights add up to the full space.
            proItemHeight -= songItemHeight;
        } else {
            songItemHeight = -1;
            proItemHeight = -1;
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Adds the theme's action bar size to the system status bar height; either part counts as 0
     * when it cannot be resolved.
     */
    public int getBarsHeight() {
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int actionBarSize = (int) styledAttributes.getDimension(0, 0);
        // The TypedArray is returned to the framework right after the single value is read.
        styledAttributes.recycle();
        int statusBarHeight = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the dimen is not found, which leaves the status bar height
        // at 0.
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return actionBarSize + statusBarHeight;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // Any type other than pro or song falls through to the ordinary item row.
        if (viewType == SHOP_LIST_PRO) {
            viewHolder = new ShopProViewHolder(parent);
        } else if (viewType == SHOP_LIST_SONG) {
            viewHolder = new ShopSongViewHolder(parent);
        } else {
            viewHolder = new ShopItemViewHolder(parent);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Dispatches on the holder class. Pro rows bind only the button because their images are
        // set in the holder constructor.
        if (holder instanceof ShopItemViewHolder) {
            ShopItemViewHolder shopItemViewHolder = (ShopItemViewHolder) holder;
            ShopItem item = items.get(position);
            shopItemViewHolder.tvTitle.setText(item.getTitle());
            shopItemViewHolder.tvDescription.setText(item.getDescription());
            Glide.with(context).load(item.getImgRes()).into(shopItemViewHolder.ivItem);
            bindPayBtn(item, shopItemViewHolder.btnPay, true);
        } else if (holder instanceof ShopProViewHolder) {
            ShopItem item = items.get(position);
            ShopProViewHolder shopProViewHolder = (ShopProViewHolder) holder;
            bindPayBtn(item, shopProViewHolder.btnPay, false);
        } else if (holder instanceof ShopSongViewHolder) {
            ShopItem item = items.get(position);
            ShopSongViewHolder shopSongViewHolder = (ShopSongViewHolder) holder;
            // The string resource contains the placeholder name_of_song, which is replaced with
            // the product title.
            shopSongViewHolder.tvTitle.setText(context.getString(R.string.recycler_shop_music_title_text)
                                                      .replace("name_of_song", item.getTitle()));
            Glide.with(context).load(item.getImgRes()).into(shopSongViewHolder.ivItem);
            bindPayBtn(item, shopSongViewHolder.btnPay, true);
        }
    }

    /**
     * Purchased and unlocked products both get a flat colour, white text and a non-clickable
     * button, differing only in label. Any other status shows the price on a clickable button,
     * styled for item rows when isItem is true and with the header gradient otherwise. Every
     * branch sets clickability, so a recycled holder does not keep the previous product's state.
     */
    private void bindPayBtn(ShopItem item, Button btn, boolean isItem) {
        if (item.getStatus() == StoreStatus.PURCHASED) {
            btn.setBackgroundColor(btnBgColor);
            btn.setClickable(false);
            btn.setTextColor(Color.WHITE);
            btn.setText(R.string.recycler_shop_item_btn_purchased_text);
        } else if (item.getStatus() == StoreStatus.UNLOCK) {
            btn.setBackgroundColor(btnBgColor);
            btn.setTextColor(Color.WHITE);
            btn.setClickable(false);
            btn.setText(R.string.recycler_shop_item_btn_unlocked_text);
        } else {
            if (isItem) {
                btn.setBackground(btnBgDrawable);
                btn.setTextColor(btnTextColor);
            } else {
                btn.setBackground(btnHeaderBgDrawable);
            }
            btn.setClickable(true);
            btn.setText(item.getPrice());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with two products, position 0 is the song row and position 1 the pro row; with
        // five, position 0 is pro and positions 1 to 4 are items.
        if (songItemHeight != -1) {
            if(position == 0){
                return SHOP_LIST_SONG;
            }
            return SHOP_LIST_PRO;
        }
        if (position == 0) {
            return SHOP_LIST_PRO;
        }
        return SHOP_LIST_ITEM;
    }

    public void clearData() {
        // The isRecycled check makes a repeated clearData call do nothing.
        if (headerBg != null && !headerBg.isRecycled()) {
            headerBg.recycle();
        }
    }

    /**
     * The base status is UNLOCK when purchase_all is owned and LOCK otherwise. Each product owned
     * on its own is upgraded to PURCHASED: the three named products by their preference flags and
     * all other ids by membership in the paid audio set. Example: if only purchase_all is owned,
     * it shows as PURCHASED and every other product as UNLOCK.
     */
    public void updateItems() {

        StoreStatus lockStatus = StoreStatus.LOCK;
        if (StoreSharedPreferences.getStoreIsUnlocked("purchase_all")) {
            lockStatus = StoreStatus.UNLOCK;
        }

        HashSet<String> paidAudios = StoreSharedPreferences.getStoreAudiosIsUnlocked();

        for (int i = 0; i < items.size(); i++) {
            StoreStatus status = lockStatus;
            if (items.get(i).getId().equals("purchase_all")) {
                if (StoreSharedPreferences.getStoreIsUnlocked("purchase_all")) {
                    status = StoreStatus.PURCHASED;
                }
            } else if (items.get(i).getId().equals("remove_watermark")) {
                if (StoreSharedPreferences.getStoreIsUnlocked("remove_watermark")) {
                    status = StoreStatus.PURCHASED;
                }
            } else if (items.get(i).getId().equals("purchase_import_photos")) {
                if (StoreSharedPreferences.getStoreIsUnlocked("purchase_import_photos")) {
                    status = StoreStatus.PURCHASED;
                }
            } else {
                if (paidAudios.contains(items.get(i).getId())) {
                    status = StoreStatus.PURCHASED;
                }
            }

            // Only rows whose status actually changed are notified, so unchanged rows are not
            // rebound.
            if (items.get(i).getStatus() != status) {
                items.get(i).setStatus(status);
                notifyItemChanged(i);
            }
        }
    }

    public void resetClickedFlag() {
        btnNotClicked = true;
    }

    /**
     * Returns false after a row has forwarded a click and until resetClickedFlag is called.
     */
    public boolean clickedFlagIsReset() {
        return btnNotClicked;
    }

    public interface OnShopItemClickListener {
        void shopItemClicked(String shopItemId,
                             String type);
    }

    /**
     * With exactly two products it returns their ids in list order; otherwise it returns
     * StoreManager's full product list, whatever is shown.
     */
    public List<String> getItemsSkuList() {
        List<String> skuList = new ArrayList<>();
        if (getItemCount() == 2) {
            skuList.add(items.get(0).getId());
            skuList.add(items.get(1).getId());
        } else {
            skuList.addAll(StoreManager.getAppProductsList());
        }

        return skuList;
    }

    class ShopItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.recyclerShopItemImage)
        protected ImageView ivItem;
        @BindView(R.id.recyclerShopItemTitle)
        protected TextView tvTitle;
        @BindView(R.id.recyclerShopItemDescription)
        protected TextView tvDescription;
        @BindView(R.id.recyclerShopItemBtn)
        protected Button btnPay;

        /**
         * Inflated without attaching to parent; RecyclerView adds the view itself, and ButterKnife
         * then fills the annotated fields.
         */
        ShopItemViewHolder(@NonNull ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(R.layout.recycler_element_shop_item, parent, false));
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.recyclerShopItemBtn)
        protected void itemClicked() {
            // The flag is cleared before the callback, so any further tap on this or any other row
            // is ignored until resetClickedFlag runs.
            if (listener != null && btnNotClicked) {
                btnNotClicked = false;
                listener.shopItemClicked(items.get(getAdapterPosition()).getId(),
                                         items.get(getAdapterPosition()).getType());
            }
        }
    }

    class ShopProViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.recyclerShopProLayout)
        protected FrameLayout flRoot;
        @BindView(R.id.recyclerShopProContentLayout)
        protected LinearLayout llContent;
        @BindView(R.id.recyclerShopProBgImg)
        protected ImageView ivBg;
        @BindView(R.id.recyclerShopProLogoImg)
        protected ImageView ivLogo;
        @BindView(R.id.recyclerShopProPayBtn)
        protected Button btnPay;

        ShopProViewHolder(@NonNull ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(R.layout.recycler_element_shop_pro, parent, false));
            ButterKnife.bind(this, itemView);

            // Applied only in the two-product layout: hides the logo, removes the content's top
            // margin and sizes the row to the computed height.
            if (proItemHeight != -1) {

                ivLogo.setVisibility(View.GONE);

                FrameLayout.LayoutParams contentLayoutParams = (FrameLayout.LayoutParams) llContent.getLayoutParams();
                contentLayoutParams.topMargin = 0;
                llContent.setLayoutParams(contentLayoutParams);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) flRoot.getLayoutParams();

                //min height from dimens
                int minHeight = (int) context.getResources().getDimension(R.dimen.recycler_shop_pro_short_layout_height);
                // Example: a computed height of 761 px with a 600 px minimum gives 761; 400 px
                // would be raised to 600.
                if (proItemHeight > minHeight) {
                    params.height = proItemHeight;
                } else {
                    params.height = minHeight;
                }
                params.bottomMargin = 0;
                flRoot.setLayoutParams(params);
            }

            // Every pro row reuses the one bitmap decoded in the adapter constructor.
            ivBg.setImageBitmap(headerBg);
        }

        @OnClick(R.id.recyclerShopProPayBtn)
        protected void payBtnClicked() {
            if (listener != null && btnNotClicked) {
                btnNotClicked = false;
                listener.shopItemClicked(items.get(getAdapterPosition()).getId(),
                                         items.get(getAdapterPosition()).getType());
            }
        }
    }

    class ShopSongViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.recyclerShopSongLayout)
        protected LinearLayout llRoot;
        @BindView(R.id.recyclerShopSongImage)
        protected ImageView ivItem;
        @BindView(R.id.recyclerShopSongTitle)
        protected TextView tvTitle;
        @BindView(R.id.recyclerShopSongBtn)
        protected Button btnPay;

        ShopSongViewHolder(@NonNull ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(R.layout.recycler_element_shop_song, parent, false));
            ButterKnife.bind(this, itemView);

            // Sized on every creation; when songItemHeight is -1, any non-negative minimum is
            // larger, so the minimum is used.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) llRoot.getLayoutParams();

            //min height from dimens
            int minHeight = (int) context.getResources().getDimension(R.dimen.recycler_shop_pro_short_layout_height);
            if (songItemHeight > minHeight) {
                params.height = songItemHeight;
            } else {
                params.height = minHeight;
            }
            params.bottomMargin = 0;
            llRoot.setLayoutParams(params);
        }

        @OnClick(R.id.recyclerShopSongBtn)
        protected void itemClicked() {
            // Uses the same shared flag as the other rows, so one click anywhere blocks the rest
            // until it is reset.
            if (listener != null && btnNotClicked) {
                btnNotClicked = false;
                listener.shopItemClicked(items.get(getAdapterPosition()).getId(),
                                         items.get(getAdapterPosition()).getType());
            }
        }
    }
}
