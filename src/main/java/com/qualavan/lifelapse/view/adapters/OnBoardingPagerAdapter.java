/*
 * Supplies a two-page onboarding pager; each page is a new OnBoardingFragment that receives its
 * position, 0 or 1, under the "OnBoardingFragmentNumber" argument.
 */
package com.qualavan.lifelapse.view.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.qualavan.lifelapse.view.fragments.OnBoardingFragment;

public class OnBoardingPagerAdapter extends FragmentPagerAdapter {

    /**
     * Fixed page count that getCount returns.
     */
    private final int TUTORIAL_VIEWS_COUNT = 2;

    public OnBoardingPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new OnBoardingFragment();
        Bundle args = new Bundle();
        args.putInt("OnBoardingFragmentNumber", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return TUTORIAL_VIEWS_COUNT;
    }
}
