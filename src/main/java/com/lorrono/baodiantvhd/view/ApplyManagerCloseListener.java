/*
 * Closes the apply-for-manager popup when its back button is tapped, by calling the popup's own
 * dismiss.
 */
package com.lorrono.baodiantvhd.view;

import android.view.View;

/**
 * 申请管理员弹窗的退出
 */
class ApplyManagerCloseListener implements View.OnClickListener {
    final ApplyManagerPopup popup;

    ApplyManagerCloseListener(ApplyManagerPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        popup.dismiss();
    }
}
