/*
 * Feeds the video right-hand fragment's pages list to a ViewPager. getItem and getCount read that
 * list directly, so each position is a list index and the list must be filled before paging
 * starts.
 */
package com.lorrono.baodiantvhd.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * pager适配器
 */
class RightPagerAdapter extends FragmentPagerAdapter {
    final VideoRightFragment fragment;

    RightPagerAdapter(VideoRightFragment fragment, FragmentManager fm) {
        super(fm);
        this.fragment = fragment;
    }

    @Override
    public Fragment getItem(int position) {
        return fragment.pages.get(position);
    }

    @Override
    public int getCount() {
        return fragment.pages.size();
    }
}
