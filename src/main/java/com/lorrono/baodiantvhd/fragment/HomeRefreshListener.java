/*
 * Pull-to-refresh handler for the home page: a pull reloads data through HomeFragment.loadData,
 * and whether a pull may start is left to the library's default content check.
 */
package com.lorrono.baodiantvhd.fragment;

import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

class HomeRefreshListener implements PtrHandler {
    final HomeFragment homeFragment;

    HomeRefreshListener(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        homeFragment.loadData();
        // refreshComplete runs as soon as loadData returns, without waiting on any reply that
        // loadData may start.
        homeFragment.ptrFrame.refreshComplete();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                     View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }
}
