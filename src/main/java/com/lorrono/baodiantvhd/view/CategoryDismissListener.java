/*
 * Clears CategoryMorePopup's window reference when the window closes, so show and dismiss no
 * longer see an open popup.
 */
package com.lorrono.baodiantvhd.view;

import android.widget.PopupWindow;

/**
 * 弹窗退出时清除引用
 */
class CategoryDismissListener implements PopupWindow.OnDismissListener {
    final CategoryMorePopup popupController;

    CategoryDismissListener(CategoryMorePopup popupController) {
        this.popupController = popupController;
    }

    @Override
    public void onDismiss() {
        popupController.popup = null;
    }
}
