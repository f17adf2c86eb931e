/*
 * Connects a pull-to-refresh frame to the category fragment. A pull starts only when the content
 * view can be pulled down, and a refresh reloads the fragment's current category.
 */
package com.lorrono.baodiantvhd.fragment;

import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 下拉刷新处理器
 */
class CategoryRefreshHandler implements PtrHandler {
    final CategoryTypeFragment fragment;

    CategoryRefreshHandler(CategoryTypeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                     View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(
                frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // refreshComplete is called as soon as loadPage returns, not from any load result, so the
        // header is released at once.
        fragment.loadPage(true, fragment.categoryId);
        fragment.ptrFrame.refreshComplete();
    }
}
