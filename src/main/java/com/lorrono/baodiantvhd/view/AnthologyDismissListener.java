/*
 * Reacts to the episode-selection popup closing by refreshing the anthology view's text colour and
 * clearing the popup reference, so later null checks on popupWindow treat the popup as gone.
 */
package com.lorrono.baodiantvhd.view;

import android.widget.PopupWindow;

/**
 * 选集弹窗退出时的重置
 */
class AnthologyDismissListener implements PopupWindow.OnDismissListener {
    final AnthologyPopupWindow popup;

    AnthologyDismissListener(AnthologyPopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void onDismiss() {
        this.popup.anthologyView.updateAnthologyTextColor();
        this.popup.popupWindow = null;
    }
}
