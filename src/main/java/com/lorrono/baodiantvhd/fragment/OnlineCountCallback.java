package com.lorrono.baodiantvhd.fragment;

import com.lorrono.baodiantvhd.net.AsyncDataLoader;

import java.util.ArrayList;

/**
 * 在线人数数据的回调，第一个元素显示为当前在线人数
 */
class OnlineCountCallback implements AsyncDataLoader.ListCallback {
    final HomeFragment homeFragment;

    OnlineCountCallback(HomeFragment paramHomeFragment) {
        homeFragment = paramHomeFragment;
    }

    /**
     * Only the first element is shown; a null or empty list leaves the current text unchanged.
     */
    @Override
    public void dataBack(ArrayList<?> paramArrayList) {
        if (paramArrayList != null && paramArrayList.size() != 0) {
            String onlineCountStr = "当前在线" + paramArrayList.get(0);
            homeFragment.onlineCount.setText(onlineCountStr);
        }
    }
}
