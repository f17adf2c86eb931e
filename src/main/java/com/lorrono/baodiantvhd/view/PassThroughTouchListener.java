/*
 * Touch listener for the category popup's content box that returns false for every event, so
 * touches inside the box are left for normal handling.
 */
package com.lorrono.baodiantvhd.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * 不拦截弹窗内容区域的触摸事件
 */
class PassThroughTouchListener implements View.OnTouchListener {
    final CategoryMorePopup popupController;

    PassThroughTouchListener(CategoryMorePopup popupController) {
        this.popupController = popupController;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
