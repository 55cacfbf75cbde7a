/*
 * Pages through a list of project items with one detail fragment per item, and limits how many of
 * those fragments keep their bitmaps. Each fragment that instantiateItem returns is queued in
 * order of its last instantiation. Once eight are tracked, the oldest gives up its bitmap. The
 * same queue lets stopVideos reach every tracked fragment, and clearData empties both the items
 * and the queue.
 */
package com.qualavan.lifelapse.view.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.qualavan.lifelapse.model.entities.ProjectItem;
import com.qualavan.lifelapse.view.fragments.itemdetails.ItemDetailsFragment;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class ItemDetailsPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<ProjectItem> items = new ArrayList<>();
    /**
     * Tracked fragments, oldest at the head. The queue is unbounded, so put never blocks.
     */
    private LinkedBlockingQueue<ItemDetailsFragment> fragments = new LinkedBlockingQueue<>();

    public ItemDetailsPagerAdapter(FragmentManager fm, ArrayList<ProjectItem> items) {
        // Only the page on screen is resumed; neighbouring pages stay at most started.
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public Fragment getItem(int position) {
        return ItemDetailsFragment.newInstance(items.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        try {
            // Release the bitmap of the oldest tracked fragment once too many are kept
            if (fragments.size() > 7) {
                ItemDetailsFragment itemDetailsFragment = fragments.take();
                // The head may be the very fragment being returned. In that case its bitmap is
                // kept and it is queued again below.
                if (itemDetailsFragment != item) {
                    itemDetailsFragment.clearBitmap();
                }
            }
            if (item instanceof ItemDetailsFragment) {
                ItemDetailsFragment fragment = (ItemDetailsFragment) item;
                // Removing before put keeps each fragment in the queue once and moves it to the
                // tail.
                if (fragments.contains(fragment)) fragments.remove(fragment);
                fragments.put(fragment);

            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return item;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public ProjectItem getCurrentItem(int position) {
        if (position < items.size()) return items.get(position);
        return null;
    }

    public ArrayList<ProjectItem> getItems() {
        return items;
    }

    public ProjectItem getFirstItem() {
        // Returns the first item only when there are at least two; with zero or one item it gives
        // null.
        if (this.getCount() > 1) {
            return items.get(0);
        }
        return null;
    }

    public ProjectItem getPenultimateItem(ProjectItem item) {
        if (this.getCount() > 2) {
            int pos = this.items.indexOf(item);
            // Gives the item just before the given one only when that item sits at index two or
            // later. An item not in the list (index -1), or at index 0 or 1, yields null.
            if (pos > 1) {
                return this.items.get(pos - 1);
            }
        }
        return null;
    }

    public void stopVideos() {
        if (fragments.size() > 0) {
            for (ItemDetailsFragment fragment : fragments) {
                fragment.stopVideo();
            }
        }
    }

    public void clearData() {
        // Empties both lists without notifying the pager, so getCount reports zero from here on.
        items.clear();
        fragments.clear();
    }
}
