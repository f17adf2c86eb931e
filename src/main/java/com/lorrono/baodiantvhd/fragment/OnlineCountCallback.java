/*
 * Takes the list from AsyncDataLoader and writes its first element after the 当前在线 label into
 * HomeFragment.onlineCount; a null or empty list leaves the text unchanged.
 */
package com.lorrono.baodiantvhd.fragment;

import com.lorrono.baodiantvhd.net.AsyncDataLoader;

import java.util.ArrayList;

/**
 * 在线人数数据的回调，第一个元素显示为当前在线人数
 */
class OnlineCountCallback implements AsyncDataLoader.ListCallback {
    final HomeFragment homeFragment;

    OnlineCountCallback(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public void dataBack(ArrayList<?> list) {
        if (list != null && list.size() != 0) {
            // The element is concatenated through its toString, so a first element of 1234 shows
            // as 当前在线1234.
            homeFragment.onlineCount.setText("当前在线" + list.get(0));
        }
    }
}
