/*
 * Pages a list of fragments in a ViewPager and titles each tab from
 * ApplicationContext.categoryTypeList at the same index, so that list needs at least as many
 * entries as there are fragments. Returning POSITION_NONE makes every notifyDataSetChanged remove
 * and recreate all pages rather than keep existing ones.
 */
package com.lorrono.baodiantvhd.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.lorrono.baodiantvhd.ApplicationContext;

import java.util.ArrayList;

public class CategoryPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Held by reference; its size is the page count.
     */
    ArrayList<Fragment> fragments;

    public CategoryPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ApplicationContext.categoryTypeList.get(position).getContent();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
}
