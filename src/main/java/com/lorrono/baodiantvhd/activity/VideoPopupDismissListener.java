/*
 * Clears VideoActivity's reference to the apply-manager popup once the popup is dismissed, so the
 * activity no longer holds a closed popup.
 */
package com.lorrono.baodiantvhd.activity;

import android.widget.PopupWindow;

class VideoPopupDismissListener implements PopupWindow.OnDismissListener {

    final VideoActivity videoActivity;

    VideoPopupDismissListener(VideoActivity videoActivity) {
        this.videoActivity = videoActivity;
    }

    @Override
    public void onDismiss() {
        videoActivity.applyManagerPopup = null;
    }

}
