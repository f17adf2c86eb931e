/*
 * Serves the chat room fragment's pages list to a ViewPager. Both the count and each item are read
 * directly from that list, so it must be filled before the pager asks for pages.
 */
package com.lorrono.baodiantvhd.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 聊天室内部的页面适配器
 */
class ChatRoomPagerAdapter extends FragmentPagerAdapter {
    final ChatRoomFragment fragment;

    ChatRoomPagerAdapter(ChatRoomFragment f, FragmentManager fm) {
        super(fm);
        fragment = f;
    }

    @Override
    public int getCount() {
        return fragment.pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragment.pages.get(position);
    }
}
