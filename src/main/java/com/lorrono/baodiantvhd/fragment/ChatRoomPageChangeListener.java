/*
 * On each page selection, calls resetTabColors first and then paints the tab at the selected
 * position with selectedColor. tabViews needs an entry for every pager position. Scroll events are
 * ignored.
 */
package com.lorrono.baodiantvhd.fragment;

import android.graphics.Color;
import android.support.v4.view.ViewPager;

class ChatRoomPageChangeListener implements ViewPager.OnPageChangeListener {
    final ChatRoomFragment fragment;

    ChatRoomPageChangeListener(ChatRoomFragment f) {
        fragment = f;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageSelected(int position) {
        fragment.resetTabColors();
        // 设置tab选中状态
        fragment.tabViews.get(position).setTextColor(Color.parseColor(fragment.selectedColor));
    }

    @Override
    public void onPageScrollStateChanged(int state) { }
}
