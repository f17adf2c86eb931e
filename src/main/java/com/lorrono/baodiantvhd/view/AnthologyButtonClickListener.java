/*
 * Closes the episode-selection popup when a button inside it is tapped, refreshing the anthology
 * view's text colour first; if the popup is null or already hidden, the tap does nothing.
 */
package com.lorrono.baodiantvhd.view;

import android.view.View;

/**
 * 选集弹窗里按钮的点击事件
 */
class AnthologyButtonClickListener implements View.OnClickListener {
    final AnthologyPopupWindow popup;

    AnthologyButtonClickListener(AnthologyPopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        if (popup.popupWindow != null && popup.popupWindow.isShowing()) {
            this.popup.anthologyView.updateAnthologyTextColor();
            this.popup.popupWindow.dismiss();
        }
    }
}
